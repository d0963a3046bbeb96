/*
 * Binds a list of VideoAdapterContent entries to rows showing name, speaker and play count, with
 * an optional thumbnail. In edit state each row also shows a checkbox. A checkbox click writes the
 * entry's checked flag, adjusts the static MyVideoActivity.videoSelectCount and then calls
 * UpdateCurrentDeleteCount, so the context must be a MyVideoActivity whenever the boxes can be
 * clicked. showImage selects between two row layouts. Thumbnails arrive asynchronously and find
 * their ImageView in the pull-to-refresh list through a tag string.
 */
package com.belnetix.resourceplatform.video.vod.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.MyVideoActivity;
import com.belnetix.resourceplatform.video.VideoBaseFragment;
import com.belnetix.utils.AsyncImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

/**
 * 资源平台所用的vod目录到点播的adapter
 *
 */
public class VodItemAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private List<VideoBaseFragment.VideoAdapterContent> vodInfoList;
    private AsyncImageLoader asyncImageLoader;
    private PullToRefreshListView listView;
    private Context context;
    /**
     * Chooses the full layout with a thumbnail or the simple layout without one; the
     * three-argument constructor passes true.
     */
    private boolean showImage;
    private boolean isEditState;

	public VodItemAdapter(Context context,
			List<VideoBaseFragment.VideoAdapterContent> vodInfoList, PullToRefreshListView listView) {
		// Defaults to showing thumbnails.
		this(context,vodInfoList,listView,true);
	}
	
	public VodItemAdapter(Context context,
							  List<VideoBaseFragment.VideoAdapterContent> vodInfoList, PullToRefreshListView listView,boolean showImage) {
		this.context=context;
		this.vodInfoList = vodInfoList;
	    this.layoutInflater=LayoutInflater.from(context);
	    this.asyncImageLoader = AsyncImageLoader.getInstance();
	    this.listView=listView;
		this.showImage=showImage;
	    this.isEditState = false;
	}

	/**
	 * Unlike setShowImage, this does not call notifyDataSetChanged, so the caller must trigger a
	 * redraw for the checkboxes to appear or vanish.
	 */
	public void setIsEditState(boolean isEditState) {
		this.isEditState = isEditState;
	}
	
	public boolean isEditState() {
		return this.isEditState;
	}
	
	public void setShowImage(boolean showImage) {
		 this.showImage=showImage;
		 this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return vodInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return vodInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are simply positions, so an id changes when items are inserted or removed above
		// it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row view is inflated on every call, replacing convertView, so no view state
		// carries over from a previous row.
		final ViewHolder viewHolder=new ViewHolder();
		if (showImage) {
			convertView=layoutInflater.inflate(R.layout.vod_item_list, parent,false);
			viewHolder.image=(ImageView)convertView.findViewById(R.id.imageView1);
			viewHolder.name=(TextView)convertView.findViewById(R.id.textView1);
			viewHolder.speaker=(TextView)convertView.findViewById(R.id.textView2);
			viewHolder.pv=(TextView)convertView.findViewById(R.id.textView3);
			viewHolder.chBox=(CheckBox)convertView.findViewById(R.id.edit);
		} else {
			// The simple layout has no thumbnail, so viewHolder.image stays null; only the
			// showImage branches below touch it.
			convertView=layoutInflater.inflate(R.layout.vod_simple_item_list, parent,false);
			viewHolder.name=(TextView)convertView.findViewById(R.id.textView1);
			viewHolder.speaker=(TextView)convertView.findViewById(R.id.textView2);
			viewHolder.pv=(TextView)convertView.findViewById(R.id.textView3);
			viewHolder.chBox=(CheckBox)convertView.findViewById(R.id.edit);
		}
		String speaker=context.getResources().getString(R.string.info_speaker)+vodInfoList.get(position).speaker;	
		// Builds HTML: the info_pv label, then the count inside an orange font tag, then the
		// play_count suffix. Html.fromHtml renders it below.
		String pv=context.getResources().getString(R.string.info_pv)+"<font color=\"#ffa200\">"+vodInfoList.get(position).pv+"</font>"+context.getResources().getString(R.string.play_count);
		// The listener captures this row's position. Checking increments the shared counter and
		// unchecking decrements it, then the activity refreshes its delete count.
		viewHolder.chBox.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckBox cb=(CheckBox)v;
				if (cb.isChecked()) {
					MyVideoActivity.videoSelectCount++;
					vodInfoList.get(position).checked=true;
				} else {
					MyVideoActivity.videoSelectCount--;
					vodInfoList.get(position).checked=false;
				}
				MyVideoActivity myVideoAtivity=(MyVideoActivity) context;
				myVideoAtivity.UpdateCurrentDeleteCount();
			}
		});
		if (isEditState) {
			viewHolder.chBox.setVisibility(View.VISIBLE);
		} else {
			viewHolder.chBox.setVisibility(View.GONE);
		}
		// The box state is restored from the model's checked flag, so it matches the data whenever
		// the row is rebuilt.
		if (vodInfoList.get(position).checked) {
			viewHolder.chBox.setChecked(true);
		} else {
			viewHolder.chBox.setChecked(false);
		}
		
		if (showImage) {
			viewHolder.name.setText(vodInfoList.get(position).name);
			viewHolder.speaker.setText(speaker);
			viewHolder.pv.setText(Html.fromHtml(pv));
		} else {
			viewHolder.name.setText(vodInfoList.get(position).name);
			viewHolder.speaker.setText(speaker);
			viewHolder.pv.setText(Html.fromHtml(pv));
		}  

		if (showImage) {
			if(vodInfoList.get(position).thumb!=null) {
				Drawable cacheImage=null;
				String imageUrl=vodInfoList.get(position).thumb;
				// Example: thumb "a.jpg", list size 20, position 3 gives "a.jpgvod203". A row
				// redrawn for another item, or after the list size changes, carries a different
				// tag and will not receive this image.
				final String tag=imageUrl+"vod"+vodInfoList.size()+position;
				viewHolder.image.setTag(tag);
				cacheImage=asyncImageLoader.loadDrawable(context,imageUrl, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Returns null once the tagged view has scrolled away or been rebuilt, and
						// the loaded drawable is then dropped.
						ImageView imageViewByTag=(ImageView)listView.findViewWithTag(tag); 
						if(imageViewByTag!=null){
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
				// The default thumbnail is shown first and is replaced at once if loadDrawable
				// returned a drawable it already had.
				viewHolder.image.setImageResource(R.mipmap.vod_default_thumb);
				if (cacheImage != null) {
					viewHolder.image.setImageDrawable(cacheImage);
				}
			} else {
				// Entries without a thumb URL always get the default image.
				viewHolder.image.setImageResource(R.mipmap.vod_default_thumb);
			}			
		}
		return convertView;
	}
	
	private final class ViewHolder {
	    private ImageView image;
	    private TextView name;
	    private TextView speaker;
	    private TextView pv;
	    private CheckBox chBox;
	}
}
