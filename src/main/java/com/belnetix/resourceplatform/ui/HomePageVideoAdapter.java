/*
 * Feeds a PullToRefreshGridView with video cards built from a list of string-keyed maps, reading
 * "name", "speaker", "pv", "image" and, in edit mode, "checked" from each map. getView recycles
 * cells through the ViewHoder tag, fills the text, shows or hides the selection checkbox according
 * to isEditState, and starts an async thumbnail load whose callback finds its target cell by tag
 * in the grid. Checkbox clicks write back into the shared map and adjust the static
 * FavoritesActivity.favoriteSelectCount, so the context passed in must be a FavoritesActivity.
 */
package com.belnetix.resourceplatform.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.FavoritesActivity;
import com.belnetix.utils.AsyncImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.List;
import java.util.Map;

public class HomePageVideoAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<Map<String, Object>> data;
	private AsyncImageLoader asyncImageLoader;
	private PullToRefreshGridView gridView;
	private int type;
	private Context context;
	/**
	 * Toggled by setIsEditState, which does not call notifyDataSetChanged, so visible cells change
	 * only when the caller refreshes the grid.
	 */
	private boolean isEditState;
	
	public HomePageVideoAdapter(Context context, List<Map<String, Object>> data, PullToRefreshGridView gridView){
		this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        asyncImageLoader = AsyncImageLoader.getInstance();
        this.gridView = gridView;
        isEditState = false;
	}
	
	
	public void setIsEditState(boolean editState){
		isEditState = editState;
	}
	
	public boolean isEditState(){
		return isEditState;
	}
	
	
	@Override
	public int getCount() {
        return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new cell inflates the layout and caches its child views in a ViewHoder stored as the
		// view's tag; a recycled cell reuses that holder and skips findViewById.
		final ViewHoder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.favorite_grid_view_item, parent, false);
        	holder = new ViewHoder();
            holder.image = (ImageView) convertView.findViewById(R.id.imgViewVideoPicture);
            holder.name = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.speaker = (TextView) convertView.findViewById(R.id.txtTeacher);
            holder.pv= (TextView) convertView.findViewById(R.id.txtPlayCount);
            holder.chBox = (CheckBox) convertView.findViewById(R.id.chBoxSelect);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoder) convertView.getTag();
        }
        holder.viewData = data.get(position);
        
        holder.name.setText((String)data.get(position).get("name"));
        holder.speaker.setText((String)data.get(position).get("speaker"));
        holder.pv.setText((String)data.get(position).get("pv"));
        
        // The listener is replaced on every bind so the captured position matches the row now
        // shown; checking stores 1 and increments the shared count, unchecking stores 0 and
        // decrements it, then the activity refreshes its delete count.
        holder.chBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox)v;
                if(cb.isChecked()) {
                	data.get(position).put("checked", 1);
                	FavoritesActivity.favoriteSelectCount++;
                }else{
                	data.get(position).put("checked", 0);
                	FavoritesActivity.favoriteSelectCount--;
                }
                // The cast assumes the adapter was built with a FavoritesActivity; any other
                // context throws ClassCastException on click.
                FavoritesActivity activity = (FavoritesActivity)context;
                activity.UpdateCurrentDeleteCount();
                
			}        	
        });
        
        if(isEditState){
        	holder.chBox.setVisibility(View.VISIBLE);
        	// In edit mode each item's "checked" value must be present and its toString must parse
        	// as an int, otherwise this throws; only 1 counts as checked, and the box is set both
        	// ways so a recycled cell does not keep the previous row's state.
        	int checked = Integer.parseInt(data.get(position).get("checked").toString());
        	if(checked == 1){
        		holder.chBox.setChecked(true);
        	}else{
        		holder.chBox.setChecked(false);
        	}
        }else{
        	holder.chBox.setVisibility(View.GONE);
        }
		
        if (data.get(position).get("image") != null) {
            //异步加载图片
            // 在没有下载图片的时候，先从内存中去检查是否存在。如果有，就填充图片，没有就下载图片。
            String imageUrl = (String) data.get(position).get("image");

            // The tag ties the callback to this row: for url "a.jpg", 10 items and position 3 it
            // is "a.jpgvod103"; if the cell was rebound meanwhile its tag has changed,
            // findViewWithTag returns null and the late image is dropped.
            final String tag = imageUrl + "vod" + data.size() + position;
            holder.image.setTag(tag);
            Drawable cachedImage = asyncImageLoader.loadDrawable(context, imageUrl,
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // 获取对应tag的图片，如果存在，就填充图片。
                            ImageView imageViewByTag = (ImageView) gridView
                                    .findViewWithTag(tag);
                            if (imageViewByTag != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            // Shows the default thumbnail first; a drawable the loader returns at once replaces
            // it, otherwise the callback fills it when loading finishes.
            holder.image.setImageResource(R.mipmap.vod_default_thumb);
            if (cachedImage == null) {
                //设置默认图标
                holder.image.setImageResource(R.mipmap.vod_default_thumb);
            } else {// 图片不为空，直接填充图片。
                holder.image.setImageDrawable(cachedImage);
            }
        } else {
            //設置默認图标
        	holder.image.setTag(null);
        	holder.image.setImageResource(R.mipmap.vod_default_thumb);
        }  

        return convertView;
	}
	
	public final class ViewHoder {
        public ImageView image;
        public TextView name;
        public TextView speaker;
        public TextView pv;
        public CheckBox chBox;
        public Map<String, Object> viewData;
    }
	
	
}
