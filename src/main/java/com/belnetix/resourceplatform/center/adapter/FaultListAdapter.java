/*
 * Shows fault entries as numbered rows with a title, a time and a see button, using one of three
 * row layouts chosen by the type passed to the constructor. A listener set through
 * setOnSeeClickListener receives the id of the entry whose see button is tapped.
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
 * @Title:  FaultListAdapter.java   
 * @Package com.belnetix.resourceplatform.center.adapter   
 * @Description:    (故障列表适配器)   
 */

public class FaultListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<ViewContent> viewContentList;
    private OnSeeClickListener onSeeClickListener;

    /**
     * Fixed for the adapter's life, so every recycled row has the same layout. 1 picks the
     * not-solve layout, 2 the need-confirm layout, and any other value the have-solved layout.
     */
    private int type;
    private static final int NOT_SOLVE = 1;
    private static final int NEED_CONFIRM = 2;

    public FaultListAdapter(Context context, int type, List<ViewContent> viewContentList) {
        this.inflater = LayoutInflater.from(context);
        this.type = type;
        this.viewContentList = viewContentList;
    }

    public void setOnSeeClickListener(OnSeeClickListener onSeeClickListener) {
        this.onSeeClickListener = onSeeClickListener;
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
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            if (type == NOT_SOLVE) {
                convertView = inflater.inflate(R.layout.item_fault_not_solve, null);
            } else if (type == NEED_CONFIRM) {
                convertView = inflater.inflate(R.layout.item_fault_need_confirm, null);
            } else {
                convertView = inflater.inflate(R.layout.item_fault_have_solved, null);
            }
            // All three layouts are looked up with the same four view ids.
            viewHolder = new ViewHolder(convertView, R.id.tvIndex, R.id.tvTitle, R.id.tvTime, R.id.tvSee);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ViewContent viewContent = (ViewContent) getItem(position);

        // Positions start at 0, so the first row reads "1".
        viewHolder.tvIndex.setText(String.valueOf(position + 1));
        viewHolder.tvTitle.setText(viewContent.title);
        viewHolder.tvTime.setText(TimeHelper.getDateTimeFromTimestamp(viewContent.ts));

        // The click listener is attached only if a listener was set before this row was bound.
        // Rows bound earlier get it on their next bind.
        if (onSeeClickListener != null) {
            viewHolder.tvSee.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is captured as a final local, so each button reports the id of the
                    // entry bound when the listener was set.
                    onSeeClickListener.onClick(viewContent.id);
                }
            });
        }

        return convertView;

    }

    private final class ViewHolder {
        public TextView tvIndex;
        public TextView tvTitle;
        public TextView tvTime;
        public TextView tvSee;

        public ViewHolder(View v, int tvIndex, int tvTitle, int tvTime, int tvSee) {
            this.tvIndex = (TextView) v.findViewById(tvIndex);
            this.tvTitle = (TextView) v.findViewById(tvTitle);
            this.tvTime = (TextView) v.findViewById(tvTime);
            this.tvSee = (TextView) v.findViewById(tvSee);
        }
    }

    public static class ViewContent {
        public String id;
        public String title;
        /**
         * Timestamp passed to TimeHelper.getDateTimeFromTimestamp for display.
         */
        public long ts;
    }

    /**
     * Receives the id field of the tapped entry.
     */
    public interface OnSeeClickListener {
        void onClick(String id);
    }
}
