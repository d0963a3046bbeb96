/*
 * Fills a pull-to-refresh grid with favourite items stored as maps with "name", "speaker", "pv",
 * "image" and "checked" entries. In edit state each cell shows a checkbox. A click stores 1 or 0
 * under "checked", changes FavoritesActivity's static favoriteSelectCount and asks the activity to
 * update its delete count. Thumbnails come from the shared AsyncImageLoader instance and are put
 * into the cell that the grid finds by tag.
 */
package com.belnetix.resourceplatform.center.adapter;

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

public class FavoriteAdapter extends BaseAdapter {
    @SuppressWarnings("rawtypes")
    private List<Map<String, Object>> data;
    private LayoutInflater layoutInflater;
    private Context context;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Searched by tag when a thumbnail arrives, to find the cell that still shows that item.
     */
    private PullToRefreshGridView gridView;
    private int type;
    /**
     * Read on each bind, so after setIsEditState the grid must be redrawn for checkboxes to appear
     * or hide.
     */
    private boolean isEditState;

    public FavoriteAdapter(Context context, List<Map<String, Object>> data, PullToRefreshGridView gridView) {
        this.context = context;
        this.data = data;
        this.layoutInflater = LayoutInflater.from(context);
        this.asyncImageLoader = AsyncImageLoader.getInstance();
        this.gridView = gridView;
        this.isEditState = false;
    }

    public void setIsEditState(boolean isEditState) {
        this.isEditState = isEditState;
    }

    public boolean isEditState() {
        return isEditState;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are plain positions.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        ViewHoder viewHoder = null;
        if (view == null) {
            viewHoder = new ViewHoder();
            // Passing the parent with attachToRoot set to false gives the cell the grid's layout
            // parameters without adding it to the grid yet.
            view = layoutInflater.inflate(R.layout.favorite_grid_view_item, viewGroup, false);
            viewHoder.image = (ImageView) view.findViewById(R.id.imgViewVideoPicture);

            viewHoder.name = (TextView) view.findViewById(R.id.txtTitle);
            viewHoder.speaker = (TextView) view.findViewById(R.id.txtTeacher);
            viewHoder.pv = (TextView) view.findViewById(R.id.txtPlayCount);
            viewHoder.chBox = (CheckBox) view.findViewById(R.id.chBoxSelect);

            view.setTag(viewHoder);
        } else {
            viewHoder = (ViewHoder) view.getTag();
        }

        viewHoder.viewData = this.data.get(i);
        // The "name", "speaker" and "pv" values are cast to String, so each must be a String or
        // null.
        viewHoder.name.setText((String) this.data.get(i).get("name"));
        viewHoder.speaker.setText((String) this.data.get(i).get("speaker"));
        viewHoder.pv.setText((String) this.data.get(i).get("pv"));

        // Replaced on each bind because it captures position i. The cast to FavoritesActivity
        // requires the adapter to be created with that activity as its context.
        viewHoder.chBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CheckBox chBox = (CheckBox) view;
                if (chBox.isChecked()) {
                    data.get(i).put("checked", 1);
                    FavoritesActivity.favoriteSelectCount++;
                } else {
                    data.get(i).put("checked", 0);
                    FavoritesActivity.favoriteSelectCount--;
                }

                FavoritesActivity activity = (FavoritesActivity) context;
                activity.UpdateCurrentDeleteCount();
            }
        });

        if (isEditState) {
            viewHoder.chBox.setVisibility(View.VISIBLE);
            // The "checked" entry must be present in edit state. Its string form is parsed, so
            // both 1 and "1" count as checked.
            if (Integer.parseInt(data.get(i).get("checked").toString()) == 1) {
                viewHoder.chBox.setChecked(true);
            } else {
                viewHoder.chBox.setChecked(false);
            }
        } else {
            // GONE removes the checkbox from the layout, unlike INVISIBLE.
            viewHoder.chBox.setVisibility(View.GONE);
        }

        if (data.get(i).get("image") != null) {
            String url = (String) data.get(i).get("image");
            final String IMAGE_URL = url;
            // The tag joins the url, "vod", the list size and the position, so 4 items and
            // position 2 give url + "vod42". A cell rebound to another item no longer matches the
            // tag.
            final String tag = IMAGE_URL + "vod" + data.size() + i;
            viewHoder.image.setTag(tag);
            Drawable cacheImage = asyncImageLoader.loadDrawable(context, IMAGE_URL,
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            ImageView imgViewByTag = (ImageView) gridView.findViewWithTag(tag);
                            if (imgViewByTag != null) {
                                imgViewByTag.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            // The default image first covers any picture left in a recycled cell. A cached
            // drawable returned at once replaces it.
            viewHoder.image.setImageResource(R.mipmap.vod_default_thumb);
            if (cacheImage == null) {
                viewHoder.image.setImageResource(R.mipmap.vod_default_thumb);
            } else {
                viewHoder.image.setImageDrawable(cacheImage);
            }
        } else {
            viewHoder.image.setImageResource(R.mipmap.vod_default_thumb);
        }
        return view;
    }

    public final class ViewHoder {
        public ImageView image;
        public TextView name;
        public TextView speaker;
        public TextView pv;
        /**
         * The map of the item last bound to this cell.
         */
        public Map<String, Object> viewData;
        public CheckBox chBox;
    }
}
