/*
 * Lists finished downloads with a thumbnail, title, teacher and size, and lets the user tick items
 * for a bulk action. The size is the total divided by 1024 twice with an M suffix. Ticking updates
 * the record's checked flag and a static selection count on DownloadManagerActivity, then asks the
 * owning fragment to refresh. A cached thumbnail is shown at once; otherwise a default picture
 * stays until the loader's callback finds the row by its tag in the fragment's list view.
 * setShowCheckBox switches the checkboxes on or off from the next bind.
 */
package com.belnetix.resourceplatform.center.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.DownloadFinishedFragment;
import com.belnetix.resourceplatform.center.DownloadManagerActivity;
import com.belnetix.resourceplatform.model.DownloadModelInfo;
import com.belnetix.utils.AsyncImageLoader;

import java.util.List;

public class DownloadFinishedItemAdapter extends BaseAdapter {
    private List<DownloadModelInfo> downloadFinishedModelInfoList;
    private LayoutInflater layoutInflater;
    private Context context;
    private AsyncImageLoader asyncImageLoader;

    private boolean showCheckBox;

    /**
     * Used both to call SendMessageUpdate after a tick and to find image views by tag in its
     * listViewDownloadFinished.
     */
    DownloadFinishedFragment fragment;

    public DownloadFinishedItemAdapter(Context context,
                                       List<DownloadModelInfo> downloadFinishedModelInfoList,
                                       DownloadFinishedFragment fragment) {
        this.context = context;
        this.downloadFinishedModelInfoList = downloadFinishedModelInfoList;
        layoutInflater = LayoutInflater.from(context);
        asyncImageLoader = AsyncImageLoader.getInstance();

        // Checkboxes start hidden until the caller turns selection mode on.
        showCheckBox = false;
        this.fragment = fragment;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    @Override
    public int getCount() {
        return downloadFinishedModelInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return downloadFinishedModelInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each record's unique id.
        return downloadFinishedModelInfoList.get(position).getUniqueId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.download_finished_item_list, null);

            viewHolder.imgViewVideoPicture = (ImageView) convertView
                    .findViewById(R.id.imgViewVideoPicture);

            viewHolder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);

            viewHolder.txtTeacher = (TextView) convertView.findViewById(R.id.txtTeacher);

            viewHolder.txtSize = (TextView) convertView.findViewById(R.id.txtSize);

            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.chBoxSelect);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        /*
         * set Title
		 */
        viewHolder.txtTitle.setText(downloadFinishedModelInfoList.get(position).getCourseName());
        /*
         * set Teacher
		 */
        viewHolder.txtTeacher.setText("主讲人：" + downloadFinishedModelInfoList.get(position).getTeacher());
		/*
		 * set Size
		 */
        viewHolder.txtSize.setText(String.valueOf(downloadFinishedModelInfoList.get(position)
                .getDownloadFileTotalSize()
                / 1024
                / 1024)
                + "M");

        viewHolder.imgViewVideoPicture.setImageResource(R.mipmap.vod_default_thumb);
        viewHolder.downloadModelInfo = downloadFinishedModelInfoList.get(position);

        // A new listener is set on every bind, so it captures this row's current position and a
        // reused view never keeps an old one.
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckBox chBox = (CheckBox) view;
                // By the time the listener runs the click has already flipped the box, so
                // isChecked gives the new state and the counter moves by one in the same
                // direction.
                if (chBox.isChecked()) {
                    downloadFinishedModelInfoList.get(position).setCheckBoxChecked(true);
                    DownloadManagerActivity.downloadFinishedSelectedCount++;
                } else {
                    downloadFinishedModelInfoList.get(position).setCheckBoxChecked(false);
                    DownloadManagerActivity.downloadFinishedSelectedCount--;
                }
                fragment.SendMessageUpdate();
            }
        });

        if (downloadFinishedModelInfoList.get(position).getCoursePictureUrl() != null) {
            Log.i("debugdebug", downloadFinishedModelInfoList.get(position).getCoursePictureUrl());

            String url = downloadFinishedModelInfoList.get(position).getCoursePictureUrl();
            // The tag combines the url, the list size and the position, so the same url at another
            // position or in a list of another length gives a different tag.
            final String tag = url + "vod" + downloadFinishedModelInfoList.size() + position;
            viewHolder.imgViewVideoPicture.setTag(tag);

            Drawable cacheImage = asyncImageLoader.loadDrawable(context, url,
                    new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                            // The view is looked up by tag instead of kept from this bind. If the
                            // row has since been reused for another item, its tag differs, the
                            // lookup returns null and the image is dropped.
                            ImageView imageViewByTag = (ImageView) fragment.listViewDownloadFinished
                                    .findViewWithTag(tag);
                            if (imageViewByTag != null) {
                                imageViewByTag.setImageDrawable(imageDrawable);
                            }
                        }
                    });
            Log.i("debug VodItemAdapter", url);
            // The default thumbnail is set first and is replaced at once only when the loader
            // already holds the drawable.
            viewHolder.imgViewVideoPicture.setImageResource(R.mipmap.vod_default_thumb);
            if (cacheImage != null) {
                viewHolder.imgViewVideoPicture.setImageDrawable(cacheImage);
            }
        } else {
            // Clearing the tag stops a pending load for an earlier url from matching this reused
            // view.
            viewHolder.imgViewVideoPicture.setTag(null);
            viewHolder.imgViewVideoPicture.setImageResource(R.mipmap.vod_default_thumb);
        }

        // Set on every bind, whether or not a url exists or the image has loaded.
        downloadFinishedModelInfoList.get(position).setCoursePictureDownloadFinished(true);

        /**
         * set checkBox
         */
        if (showCheckBox) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(downloadFinishedModelInfoList.get(position)
                    .isCheckBoxChecked());
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            // Hiding also unchecks the box but leaves the record's flag as it was. setChecked does
            // not fire the click listener, so rebinding never changes the counter.
            viewHolder.checkBox.setChecked(false);
        }
        return convertView;
    }

    public final class ViewHolder {
        public ImageView imgViewVideoPicture;
        public TextView txtTitle;
        public TextView txtTeacher;
        public TextView txtSize;
        public CheckBox checkBox;
        public DownloadModelInfo downloadModelInfo;
    }
}
