/*
 * Binds comment records to rows that show the poster's round icon, name, time added and text. Row
 * views are reused through a holder kept in each view's tag. Icons are fetched by URL through a
 * Volley ImageLoader backed by an in-memory LRU bitmap cache that each adapter owns.
 */
package com.belnetix.resourceplatform.video.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.video.utils.operator.VideoCommentList;
import com.belnetix.view.CircleImageView;

import java.util.List;

public class CommentItemAdapter extends ArrayAdapter<VideoCommentList.CommentInfo> {

    private Context context;
    private int resource;
    private ImageLoader imageLoader;

    public CommentItemAdapter(Context context, int resource, List<VideoCommentList.CommentInfo> objects) {
        super(context, resource, objects);
        this.resource = resource;
        this.context = context;

        // All adapter instances share the application's request queue. Each gets its own cache,
        // so cached icons are shared only among rows of this adapter.
        RequestQueue queue = HttpBase.getSharedQueue(context);
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and kept in the tag. A recycled row reuses that holder,
        // which is why every view is set again below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
            viewHolder = new ViewHolder();
            convertView.setTag(viewHolder);

            viewHolder.iv_user_icon = (CircleImageView) convertView.findViewById(R.id.iv_user_icon);
            viewHolder.tv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.tv_add_time = (TextView) convertView.findViewById(R.id.tv_add_time);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The default header image serves as both the loading placeholder and the error image, so
        // a failed download leaves the default image showing.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(viewHolder.iv_user_icon, R.mipmap.header_image_default, R.mipmap.header_image_default);

        // With no icon URL, no request is made and the icon view shows the default header image.
        if (getItem(position).user_icon != null)
            imageLoader.get(getItem(position).user_icon, listener);
        else
            viewHolder.iv_user_icon.setImageResource(R.mipmap.header_image_default);

        viewHolder.tv_user_name.setText(getItem(position).user_name);
        viewHolder.tv_add_time.setText(getItem(position).add_time);
        viewHolder.tv_content.setText(getItem(position).content);

        return convertView;
    }

    public class ViewHolder {
        public CircleImageView iv_user_icon;
        public TextView tv_user_name;
        public TextView tv_add_time;
        public TextView tv_content;
    }

    /**
     * 图片缓存类
     */
    public class BitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> cache;

        public BitmapCache() {
            int maxSize = 10 * 1024 * 1024;//10M
            // sizeOf returns bytes, so the limit is 10,485,760 bytes of pixel data rather than an
            // entry count. For example, a 100×100 ARGB_8888 icon has 400 row bytes × 100 rows =
            // 40,000 bytes, so about 262 such icons fit before the least recently used ones are
            // evicted.
            cache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String key) {
            // A miss returns null, which makes ImageLoader issue a network request; ImageLoader
            // builds the keys and later stores the decoded bitmap through putBitmap.
            return cache.get(key);
        }

        @Override
        public void putBitmap(String key, Bitmap bitmap) {
            cache.put(key, bitmap);
        }
    }
}
