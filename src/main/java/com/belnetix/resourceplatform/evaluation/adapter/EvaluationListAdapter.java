/*
 * Turns ViewContent entries into list rows showing a title, a speaker line built from a format
 * string, and a time, recycling row views through a ViewHolder kept in the view tag. Only non-null
 * fields are written to the row.
 */
package com.belnetix.resourceplatform.evaluation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.List;

/**
 * 评课首页ListView适配器
 */
public class EvaluationListAdapter extends ArrayAdapter<EvaluationListAdapter.ViewContent> {
    private int resource;
    private Context appContext;

    private LayoutInflater mInflater;

    /**
     * resourceId is both passed to ArrayAdapter and inflated for each new row in getView.
     */
    public EvaluationListAdapter(Context context, int resourceId, List<ViewContent> listContent) {
        super(context, resourceId, listContent);
        this.resource = resourceId;
        appContext = context;
        mInflater = LayoutInflater.from(appContext);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated once and their views cached; recycled rows reuse the cached holder
        // instead of repeating the lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(resource, parent, false);
            holder = new ViewHolder();
            holder.imgThumb = (ImageView) convertView.findViewById(R.id.imgThumb);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.txtSpeaker = (TextView) convertView.findViewById(R.id.txtSpeaker);
            holder.txtTime = (TextView) convertView.findViewById(R.id.txtTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //标题
        String txtTitle = getItem(position).title;
        if (txtTitle != null) {
            holder.txtTitle.setText(txtTitle);
        }
        //上课老师
        String txtSpeaker = getItem(position).speaker;
        if (txtSpeaker != null) {
            String speakerHint = appContext.getResources().getString(R.string.item_speaker);
            // item_speaker is used as a format pattern with the speaker as its single argument, so
            // it needs a matching placeholder such as %s.
            txtSpeaker = String.format(speakerHint, txtSpeaker);
            holder.txtSpeaker.setText(txtSpeaker);
        }
        //时间
        String txtTime = getItem(position).time;
        if (txtTime != null) {
            holder.txtTime.setText(txtTime);
        }

        return convertView;
    }

    private class ViewHolder {
        public ImageView imgThumb;
        public TextView txtTitle, txtSpeaker, txtTime;

    }

    /**
     * 显示在ListView的评课活动内容
     */
    public static class ViewContent {
        /**
         * Plain data holder; getView displays title, speaker and time, while id and thumb are not
         * shown by this adapter.
         */
        public String title, speaker, time, id, thumb;
    }


}
