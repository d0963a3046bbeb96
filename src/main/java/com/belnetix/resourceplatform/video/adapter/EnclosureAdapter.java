/*
 * Lists a course's attachment files with one row per VideoFile, in the order of the list passed
 * in. Each row shows the file name, a thumbnail chosen from the name's extension, and a publisher
 * line. The publisher line is built from the speaker given at construction, so every row shows the
 * same text. Row views are reused through a holder stored in each view's tag.
 */
package com.belnetix.resourceplatform.video.adapter;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.vod.bean.VideoFile;

import java.util.ArrayList;
import java.util.List;

public class EnclosureAdapter extends BaseAdapter {
    private List<VideoFile> contentList;
    /**
     * Used only to reach string resources in getView, which needs the fragment to be attached. The
     * constructor also takes the inflater from the fragment's activity, so the fragment must
     * already have one when the adapter is built.
     */
    private Fragment context;
    private LayoutInflater inflater;

    /**
     * 发布者
     */
    private String speaker;

    public EnclosureAdapter(List<VideoFile> contentList, Fragment fragment, String speaker) {
        this.contentList = new ArrayList<>();
        this.contentList = contentList;
        this.context = fragment;
        this.inflater = LayoutInflater.from(fragment.getActivity());
        this.speaker = speaker;
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order and are not tied to a particular
        // file.
        return position;
    }

    private final class ViewHolder {
        private ImageView iv_thumb;
        private TextView tv_enclosure;
        private TextView tv_name;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The parent is passed so the row gets its layout params, but the row is not attached
            // because the list adds it itself.
            convertView = inflater.inflate(R.layout.list_item_enclosure, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.iv_thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
            viewHolder.tv_enclosure = (TextView) convertView.findViewById(R.id.tv_enclosure);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_publisher);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        VideoFile content = (VideoFile) getItem(position);
        // For a speaker "S", the row reads the publisher label, then ":", a tab, then "S". The
        // else branch clears any text left over from a recycled row.
        if (speaker != null) {
            String speaker_temp = context.getResources().getString(R.string.publisher) + ":\t" + speaker;
            viewHolder.tv_name.setText(speaker_temp);
        } else {
            viewHolder.tv_name.setText("");
        }

        viewHolder.tv_enclosure.setText(content.getName());

        // Suffix matching is case-sensitive, so "A.PDF" matches no branch. A name with none of the
        // listed suffixes shows the text thumbnail that the layout starts with.
        if (content.getName().endsWith(".bmp")) {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_bmp);
        } else if (content.getName().endsWith(".jpg")) {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_jpg);
        } else if (content.getName().endsWith(".pdf")) {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_pdf);
        } else if (content.getName().endsWith(".png")) {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_png);
        } else if (content.getName().endsWith(".ppt") || content.getName().endsWith(".pptx")) {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_ppt);
        } else if (content.getName().endsWith(".txt")) {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_txt);
        } else if (content.getName().endsWith(".doc") || content.getName().endsWith(".docx")) {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_word);
        } else if (content.getName().endsWith(".xls") || content.getName().endsWith(".xlsx")) {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_xls);
        } else {
            viewHolder.iv_thumb.setImageResource(R.mipmap.thumb_txt);
        }

        Log.i("EnclosureAdapter", content.getName() + position);

        return convertView;
    }
}
