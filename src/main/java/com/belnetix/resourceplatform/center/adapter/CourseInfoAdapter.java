/*
 * Binds a list of course records to list rows, inflating each row once and caching its views in a
 * holder on the view's tag. Each bind writes name, main class, teacher and time as plain text. It
 * maps the numeric state to a coloured label and joins the interactive classes into one line
 * without repeats. The caller owns the list, and the adapter reads it only at bind time, so
 * changes appear after the caller notifies the adapter.
 */
package com.belnetix.resourceplatform.center.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows for course info. A field left null, or a state left at -1, is shown as empty text.
 */
public class CourseInfoAdapter extends BaseAdapter {
    /**
     * These codes are matched against the record's courseState: 1 selects the during_class string
     * in green, 0 the waiting string in blue, and 3 the closed string in grey.
     */
    private final int STATE_OPENED = 1;
    private final int STATE_WAIT = 0;
    private final int STATE_CLOSED = 3;
    private Context context;
    private LayoutInflater inflater;
    private List<ViewContent> viewContentList;

    public static class ViewContent {
        /**
         * -1 means no state is set and the state view is shown empty.
         */
        public int courseState = -1;
        public String courseName;
        public String mainClass;
        public String mainTeacher;
        public String time;
        public List<String> interactiveClassList;
    }


    public CourseInfoAdapter (Context context, List<ViewContent> viewContentList){
        this.context = context;
        inflater = LayoutInflater.from (context);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A fresh row is inflated and its six text views are looked up once; recycled rows reuse
        // the holder stored in the tag.
        if (convertView == null){
            // With a null parent, the layout_ attributes on the row's root are not applied.
            convertView = inflater.inflate(R.layout.item_course_info, null);
            viewHolder = new ViewHolder();
            viewHolder.tvCourseName = (TextView)convertView.findViewById(R.id.tvCourseName);
            viewHolder.tvCourseState = (TextView)convertView.findViewById(R.id.tvCourseState);
            viewHolder.tvMainClass = (TextView)convertView.findViewById(R.id.tvMainClass);
            viewHolder.tvMainTeacher = (TextView)convertView.findViewById(R.id.tvMainTeacher);
            viewHolder.tvInteractiveClass = (TextView)convertView.findViewById(R.id.tvInteractiveClass);
            viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tvTime);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ViewContent viewContent = (ViewContent) getItem(position);

        // A null field clears whatever the recycled row view showed before.
        if (viewContent.courseName != null) {
            viewHolder.tvCourseName.setText(viewContent.courseName);
        } else {
            viewHolder.tvCourseName.setText("");
        }

        if (viewContent.mainClass != null) {
            viewHolder.tvMainClass.setText(viewContent.mainClass);
        } else {
            viewHolder.tvMainClass.setText("");
        }

        if (viewContent.mainTeacher != null) {
            viewHolder.tvMainTeacher.setText(viewContent.mainTeacher);
        } else {
            viewHolder.tvMainTeacher.setText("");
        }

        // Only -1 counts as unset; any other value goes through initState.
        if (viewContent.courseState != -1) {
            initState(viewHolder.tvCourseState, viewContent.courseState);
        } else {
            viewHolder.tvCourseState.setText("");
        }

        if (viewContent.interactiveClassList != null) {
            initClassList(viewHolder.tvInteractiveClass, viewContent.interactiveClassList);
        } else {
            viewHolder.tvInteractiveClass.setText("");
        }

        if (viewContent.time != null){
            viewHolder.tvTime.setText(viewContent.time);
        } else {
            viewHolder.tvTime.setText("");
        }

        return convertView;
    }

    private final class ViewHolder {
        public TextView tvCourseName;
        public TextView tvCourseState;
        public TextView tvMainClass;
        public TextView tvMainTeacher;
        public TextView tvInteractiveClass;
        private TextView tvTime;

    }

    /**
     * A value matching none of the three codes, such as 2, sets neither text nor colour, so a
     * recycled view keeps what it last showed.
     */
    private void initState(TextView textView, int state) {
        if (state == STATE_OPENED) {
            textView.setText(context.getString(R.string.during_class));
            textView.setTextColor(context.getResources().getColor(R.color.green));
        } else if (state == STATE_CLOSED) {
            textView.setText(context.getString(R.string.closed));
            textView.setTextColor(context.getResources().getColor(R.color.grey));
        } else if (state == STATE_WAIT) {
            textView.setText(context.getString(R.string.waiting));
            textView.setTextColor(context.getResources().getColor(R.color.color_blue));
        }
    }

    /**
     * Duplicates are dropped and the first appearance is kept: [A, B, A] becomes "A B " with a
     * space after each name. An empty list gives empty text.
     */
    private void initClassList(TextView textView, List<String> classList){
        List<String> displayList = new ArrayList<>();
        String content = "";
        for (int i = 0; i<classList.size(); i++){
            if (!displayList.contains(classList.get(i))){
                displayList.add(classList.get(i));
                content += classList.get(i) + " ";
            }
        }
        textView.setText(content);
    }


}
