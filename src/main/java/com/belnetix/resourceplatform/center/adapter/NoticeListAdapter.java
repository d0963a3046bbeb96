/*
 * Shows notices as rows with a title, content and a formatted time, and reuses row views through a
 * ViewHolder kept in the view tag.
 */
package com.belnetix.resourceplatform.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.utils.TimeHelper;

import java.util.List;

/**
 * @Title: NoticeListAdapter.java
 * @Package com.belnetix.resourceplatform.center.adapter
 * @Description: (通知列表适配器)
 */

public class NoticeListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ViewContent> viewContentList;

    public NoticeListAdapter(Context context, List<ViewContent> viewContentList) {
        this.inflater = LayoutInflater.from(context);
        this.viewContentList = viewContentList;
    }

    @Override
    public int getCount() {
        return viewContentList.size();
    }

    @Override
    public Object getItem(int position) {
        return viewContentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows report id 0, so ids do not tell notices apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // The three child views are looked up only when a row is first inflated. Recycled rows
        // reuse the stored holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_notice, null);
            viewHolder = new ViewHolder(convertView, R.id.tvTitle, R.id.tvContent, R.id.tvTime);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ViewContent viewContent = (ViewContent) getItem(position);
        viewHolder.tvTitle.setText(viewContent.title);
        viewHolder.tvContent.setText(viewContent.content);
        // TimeHelper.getDateTimeFromTimestamp turns the long time into display text.
        viewHolder.tvTime.setText(TimeHelper.getDateTimeFromTimestamp(viewContent.time));

        return convertView;

    }

    private final class ViewHolder {
        public TextView tvTitle;
        public TextView tvContent;
        public TextView tvTime;

        /**
         * Takes the resource ids so that each lookup runs once, against the row passed in.
         */
        public ViewHolder(View v, int tvTitle, int tvContent, int tvTime) {
            this.tvTitle = (TextView) v.findViewById(tvTitle);
            this.tvContent = (TextView) v.findViewById(tvContent);
            this.tvTime = (TextView) v.findViewById(tvTime);
        }
    }

    /**
     * Plain data holder filled by the caller. Time is the timestamp that is formatted for display.
     */
    public static class ViewContent {
        public String title;
        public String content;
        public long time;
    }
}
