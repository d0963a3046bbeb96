/*
 * Lays out repair progress entries as a vertical timeline, each row with a description, a time, a
 * state dot and connecting lines above and below the dot. Each row's style depends only on its
 * position. Position 2 gets the dot_green_shape drawable, grey800 text and no line below. Position
 * 0 has no line above, and every other position shows both lines.
 */
package com.belnetix.resourceplatform.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.utils.TimeHelper;

import java.util.List;

/**
 * @Title:  RepairProgressAdapter.java   
 * @Package com.belnetix.resourceplatform.center.adapter   
 * @Description:    (报修进度适配器)   
 */

public class RepairProgressAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ViewContent> viewContentList;
    /**
     * Needed only to resolve colour resources when styling rows.
     */
    private Context context;

    public RepairProgressAdapter(Context context, List<ViewContent> viewContentList) {
        this.context = context;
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
        // All rows report id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_repair_progress, null);
            // The ivState id is passed as the tvState argument of the holder's constructor.
            viewHolder = new ViewHolder(convertView, R.id.tvDescribe, R.id.tvTime, R.id.ivState,
                    R.id.viewLineTop, R.id.viewLineBottom);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ViewContent viewContent = (ViewContent) getItem(position);

        // A null describe clears the TextView, so no text is left over from a recycled row.
        if (viewContent.describe != null) {
            viewHolder.tvDescribe.setText(viewContent.describe);
        } else {
            viewHolder.tvDescribe.setText("");
        }
        viewHolder.tvTime.setText(TimeHelper.getDateTimeFromTimestamp(viewContent.ts));

        // With three entries the rows read top to bottom as 0, 1 and 2, so the line is cut off
        // above the first dot and below the last one. Each branch sets the dot, both lines and
        // both colours, so a recycled row carries nothing over from its previous position.
        if (position == 2) {
            viewHolder.ivState.setImageResource(R.drawable.dot_green_shape);
            viewHolder.viewLineTop.setVisibility(View.VISIBLE);
            viewHolder.viewLineBottom.setVisibility(View.GONE);

            // getColor turns the resource id into the colour int that setTextColor needs.
            viewHolder.tvDescribe.setTextColor(context.getResources().getColor(R.color.grey800));
            viewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.grey800));
        } else if (position == 0) {
            viewHolder.ivState.setImageResource(R.drawable.dot_grey_shape);
            viewHolder.viewLineTop.setVisibility(View.GONE);
            viewHolder.viewLineBottom.setVisibility(View.VISIBLE);

            viewHolder.tvDescribe.setTextColor(context.getResources().getColor(R.color.color_grey));
            viewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.color_grey));
        } else {
            viewHolder.ivState.setImageResource(R.drawable.dot_grey_shape);
            viewHolder.viewLineTop.setVisibility(View.VISIBLE);
            viewHolder.viewLineBottom.setVisibility(View.VISIBLE);

            viewHolder.tvDescribe.setTextColor(context.getResources().getColor(R.color.color_grey));
            viewHolder.tvTime.setTextColor(context.getResources().getColor(R.color.color_grey));
        }

        return convertView;

    }

    private final class ViewHolder {
        public TextView tvDescribe;
        public TextView tvTime;
        public ImageView ivState;
        public View viewLineTop;
        public View viewLineBottom;

        /**
         * Looks up all five views once per inflated row.
         */
        public ViewHolder(View v, int tvDescribe, int tvTime, int tvState, int viewTop, int viewBottom) {
            this.tvDescribe = (TextView) v.findViewById(tvDescribe);
            this.tvTime = (TextView) v.findViewById(tvTime);
            this.ivState = (ImageView) v.findViewById(tvState);
            this.viewLineTop = v.findViewById(viewTop);
            this.viewLineBottom = v.findViewById(viewBottom);
        }
    }


    /**
     * One timeline step. describe may be null, and ts is the timestamp shown through TimeHelper.
     */
    public static class ViewContent {
        public String describe;
        public long ts;
    }
}
