/*
 * Draws the entries of a filter list as text rows, one per ViewContent, using one color for the
 * checked entry and another for the rest. Row count and content come straight from the list passed
 * in.
 */
package com.belnetix.resourceplatform.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.List;

/**
 * Lists the entries of the chosen classify type ("all", the entries, "no classification") and
 * highlights the checked one.
 */
public class SecondClassifyAdapter extends BaseAdapter {
    /**
     * The caller's list is kept, not copied; the caller refills it and calls notifyDataSetChanged.
     */
    private List<ViewContent> contentList;
    /**
     * Used to look up the two text colors on each bind.
     */
    private Context context;
    private LayoutInflater inflater;

    public SecondClassifyAdapter(List<ViewContent> contentList, Context context) {
        this.contentList = contentList;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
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
        // Ids are positions, so they change when the list is refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtItem;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_second_classify, parent, false);
        }
        // Looked up on every bind, since no holder is cached on the row.
        txtItem = (TextView) convertView.findViewById(R.id.txtItem);

        ViewContent content = (ViewContent) getItem(position);
        txtItem.setText(content.text);
        // Both branches set a color because recycled rows keep the color of their last use.
        if (content.isChecked) {
            txtItem.setTextColor(context.getResources().getColor(R.color.filter_choose));
        } else {
            txtItem.setTextColor(context.getResources().getColor(R.color.filter_normal));
        }
        return convertView;
    }

    public static class ViewContent {
        public String text;
        /**
         * null for "all" and "no classification".
         */
        public String id;
        /**
         * Nothing here keeps a single entry checked; each checked entry is drawn in the chosen
         * color.
         */
        public boolean isChecked;

        public ViewContent(String text, String id, boolean isChecked) {
            this.text = text;
            this.id = id;
            this.isChecked = isChecked;
        }
    }
}
