/*
 * Shows one tile per lesson, made of a label taken from a string array by row position, the
 * lesson's time span and a highlight for the selected lesson. Row views are inflated once and kept
 * in a holder on the view's tag. Every bind resets visibility, background and colours, so recycled
 * rows carry nothing over. The selection is held in each record's isSelected flag, which the
 * caller sets.
 */
package com.belnetix.resourceplatform.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.List;

public class CourseTimeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<ViewContent> viewContentList;

    public CourseTimeAdapter (Context context, List<ViewContent> viewContentList){
        this.inflater = LayoutInflater.from (context);
        this.context = context;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.item_course_time, null);
            viewHolder = new ViewHolder(convertView, R.id.tvLessonIndex,
                    R.id.tvLessonTime, R.id.layoutLesson);
            convertView.setTag(viewHolder);

        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ViewContent viewContent = (ViewContent) getItem(position);

        // The label comes from the row position, not from the record's index. The list must not
        // hold more rows than the lesson array has entries, or this throws
        // ArrayIndexOutOfBoundsException.
        String lessonIndex = context.getResources().getStringArray(R.array.lesson)[position];
        viewHolder.tvLessonIndex.setText(lessonIndex);

        // The line is hidden only when both times are missing. If just one is null, string
        // concatenation prints "null", for example "08:00-null".
        if (viewContent.startTime == null && viewContent.endTime == null) {
            viewHolder.tvLessonTime.setVisibility(View.GONE);
        } else {
            String lessonTime = viewContent.startTime + "-" + viewContent.endTime;
            viewHolder.tvLessonTime.setText(lessonTime);
            viewHolder.tvLessonTime.setVisibility(View.VISIBLE);
        }

        // Both branches set the background and both text colours, which clears a previously
        // selected look from a recycled row.
        if (viewContent.isSelected){
            viewHolder.layoutLesson.setBackground(context.getResources().getDrawable(R.drawable.bg_corner_green));
            viewHolder.tvLessonTime.setTextColor(context.getResources().getColor(R.color.color_white));
            viewHolder.tvLessonIndex.setTextColor(context.getResources().getColor(R.color.color_white));
        } else{
            viewHolder.layoutLesson.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            viewHolder.tvLessonTime.setTextColor(context.getResources().getColor(R.color.grey800));
            viewHolder.tvLessonIndex.setTextColor(context.getResources().getColor(R.color.grey800));
        }

        return convertView;
    }

    private final class ViewHolder {
        public TextView tvLessonIndex;
        public TextView tvLessonTime;
        private LinearLayout layoutLesson;

        public ViewHolder(View itemView, int tvLessonIndex, int tvLessonTime, int layoutLesson){
            this.tvLessonIndex = (TextView) itemView.findViewById(tvLessonIndex);
            this.tvLessonTime = (TextView) itemView.findViewById(tvLessonTime);
            this.layoutLesson = (LinearLayout) itemView.findViewById(layoutLesson);
        }
    }

    public static class ViewContent {
        public ViewContent(){}
        public ViewContent(int index){
            this.index = index;
        }
        /**
         * This adapter never reads this field; getView relies on the row position instead.
         */
        public int index;
        public boolean isSelected;
        public String startTime;
        public String endTime;
    }

}
