/*
 * Shows a course timetable by loading lesson periods and course entries from the platform server,
 * and lets the user filter the course list by weekday and by lesson period. onCreate builds the
 * lists and adapters first, then wires the views, then starts two independent requests. The fields
 * weekIndex and courseIndex hold the current filter, with -1 meaning no limit, and each weekday or
 * lesson tap resends the course request with both values. Responses arrive through HttpBase
 * callbacks, which rebuild the backing lists and notify the adapters.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.adapter.CourseInfoAdapter;
import com.belnetix.resourceplatform.center.adapter.CourseTimeAdapter;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.entity.CourseInfoEntity;
import com.belnetix.resourceplatform.entity.CourseTimeEntity;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpCourseInfo;
import com.belnetix.resourceplatform.http.HttpCourseTime;
import com.belnetix.utils.TimeHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表
 */
public class CourseScheduleActivity extends Activity {

    private ImageView ivBack;
    private ListView listView;
    private GridLayout layoutWeek;
    private GridView gridViewLesson;

    private CourseInfoAdapter courseInfoAdapter;
    private List<CourseInfoAdapter.ViewContent> courseInfoContentList;

    private CourseTimeAdapter courseTimeAdapter;
    private List<CourseTimeAdapter.ViewContent> courseTimeContentList;

    /**
     * Zero-based weekday sent as a filter; -1 means every day, which is the start value and is
     * also set when the child at index 7 is tapped.
     */
    private int weekIndex;
    /**
     * Zero-based position of the tapped lesson cell; -1 means no period limit, which is the start
     * value and is also set by the trailing "all day" cell.
     */
    private int courseIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_schedule);
        // Order matters: initViews attaches the adapters that initVariables creates, and loadData
        // sends the -1 filters that initVariables sets.
        initVariables();
        initViews();
        loadData();
    }

    private void initVariables() {
        weekIndex = -1;
        courseIndex = -1;

        courseInfoContentList = new ArrayList<>();
        courseInfoAdapter = new CourseInfoAdapter(getApplicationContext(), courseInfoContentList);

        courseTimeContentList = new ArrayList<>();
        courseTimeAdapter = new CourseTimeAdapter(getApplicationContext(), courseTimeContentList);
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.listView);
        listView.setEmptyView(findViewById(R.id.emptyView));
        listView.setAdapter(courseInfoAdapter);
        layoutWeek = (GridLayout) findViewById(R.id.layoutWeek);
        for (int i = 0; i < layoutWeek.getChildCount(); i++) {
            // The final copy lets each anonymous listener keep its own child index instead of the
            // loop variable.
            final int index = i;
            layoutWeek.getChildAt(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickWeek(index);
                }
            });
        }
        gridViewLesson = (GridView) findViewById(R.id.gridViewLesson);
        gridViewLesson.setAdapter(courseTimeAdapter);
        gridViewLesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is the "all day" entry added by updateCourseTime, so with 8
                // periods the grid has 9 cells and tapping position 8 sets courseIndex to -1; the
                // weekday filter stays as it is.
                if (position == courseTimeContentList.size() - 1) {
                    courseIndex = -1;
                } else {
                    courseIndex = position;
                }
                selectCourseTime(position);
                httpRequestCourseInfo(weekIndex, courseIndex);
            }
        });
        // For role type 3 the period grid is hidden, so courseIndex stays -1 and only the weekday
        // filter applies.
        if (SharedPrefsHelper.getRoleType(getApplicationContext()) == 3) {
            gridViewLesson.setVisibility(View.GONE);
        }
    }

    private void loadData() {
        httpRequestCourseTime();
        // The course request does not wait for the period request; its first call uses -1, -1,
        // meaning no weekday or period limit.
        httpRequestCourseInfo(weekIndex, courseIndex);
    }

    private void clickWeek(int index) {
        // Index 7 is the child after the seven weekdays and clears the weekday filter; every child
        // must be a CheckBox, and only the tapped one stays checked.
        if (index == 7) {
            weekIndex = -1;
        } else {
            weekIndex = index;
        }
        for (int i = 0; i < layoutWeek.getChildCount(); i++) {
            if (i == index) {
                ((CheckBox) layoutWeek.getChildAt(i)).setChecked(true);
            } else {
                CheckBox checkBox = (CheckBox) layoutWeek.getChildAt(i);
                checkBox.setChecked(false);
            }
        }
        httpRequestCourseInfo(weekIndex, courseIndex);
    }

    /**
     * 获取上课时间
     */
    private void httpRequestCourseTime() {

        // The request goes to the platform IP stored in shared preferences; the callback is set
        // before start() so the result can be delivered.
        final HttpCourseTime volley = new HttpCourseTime(getApplicationContext(), SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                updateCourseTime(volley.getCourseTimeEntity());
            }

            @Override
            public void error(String result) {
                // On failure the message is shown as a short toast and the period list stays
                // unchanged.
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();

    }

    /**
     * 获取课程信息
     *
     * @param weekIndex   星期的索引 从0开始
     * @param courseIndex 第几节课 -1表示不限制
     */
    private void httpRequestCourseInfo(int weekIndex, int courseIndex) {

        final HttpCourseInfo volley = new HttpCourseInfo(getApplicationContext(), SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setParam(weekIndex, courseIndex);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                // A success with no parsed entity leaves the current course list as it is.
                if (volley.getCourseInfoEntity() != null) {
                    updateCourseInfo(volley.getCourseInfoEntity());
                }
            }

            @Override
            public void error(String result) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();

    }

    private void updateCourseTime(CourseTimeEntity courseTimeEntity) {
        List<CourseTimeAdapter.ViewContent> tmpList = new ArrayList<>();
        CourseTimeEntity.ContentBean content;
        for (int i = 0; i < courseTimeEntity.getContent().size(); i++) {
            content = courseTimeEntity.getContent().get(i);
            CourseTimeAdapter.ViewContent viewContent = new CourseTimeAdapter.ViewContent();
            // The server's day is 1-based and the adapter index is 0-based, so a day of "3"
            // becomes index 2.
            viewContent.index = Integer.valueOf(content.getDay()) - 1;
            viewContent.startTime = content.getStartTime();
            viewContent.endTime = content.getEndTime();
            tmpList.add(viewContent);
        }
        // 末尾增加“全天”的索引
        tmpList.add(new CourseTimeAdapter.ViewContent(courseTimeEntity.getContent().size()));
        // Appends to the backing list without clearing it; loadData requests the periods once per
        // onCreate.
        courseTimeContentList.addAll(tmpList);
        courseTimeAdapter.notifyDataSetChanged();
    }

    private void updateCourseInfo(CourseInfoEntity courseInfoEntity) {
        List<CourseInfoAdapter.ViewContent> tmpList = new ArrayList<>();
        CourseInfoEntity.ContentBean content;
        for (int i = 0; i < courseInfoEntity.getContent().size(); i++) {
            content = courseInfoEntity.getContent().get(i);
            CourseInfoAdapter.ViewContent viewContent = new CourseInfoAdapter.ViewContent();
            viewContent.courseName = content.getName();
            // Integer.valueOf throws NumberFormatException if the status is not numeric.
            viewContent.courseState = Integer.valueOf(content.getClassroomStatus());
            viewContent.interactiveClassList = content.getInteractiveClass();
            viewContent.mainTeacher = content.getSpeaker();
            viewContent.mainClass = content.getPrimary();
            String[] array = getResources().getStringArray(R.array.weekday);
            // The first character of the time string is a 1-based weekday, so "2…" gives index 1,
            // the second entry of R.array.weekday; this local variable shadows the field of the
            // same name.
            int weekIndex = Integer.valueOf(content.getTime().substring(0, 1)) - 1;
            String week = array[weekIndex];
            String startTs = TimeHelper.transfer2HHMM(content.getStartTime());
            String endTs = TimeHelper.transfer2HHMM(content.getEndTime());
            // Builds a label in the form "<weekday> HH:MM-HH:MM" from the two times that
            // TimeHelper converts.
            viewContent.time = week + " " + startTs + "-" + endTs;
            tmpList.add(viewContent);
        }
        // Unlike the period list, the course list is cleared first, so each filtered response
        // replaces the previous results.
        courseInfoContentList.clear();
        courseInfoContentList.addAll(tmpList);
        courseInfoAdapter.notifyDataSetChanged();
    }

    /**
     * 选中某一课时
     *
     * @param position 列表中的位置 从0开始
     */
    private void selectCourseTime(int position) {
        List<CourseTimeAdapter.ViewContent> tmpList = new ArrayList<>();
        // The copy holds the same item objects, so setting isSelected through tmpList marks the
        // items in courseTimeContentList directly, and only the tapped position ends up selected.
        tmpList.addAll(courseTimeContentList);
        for (int i = 0; i < courseTimeContentList.size(); i++) {
            if (i == position) {
                tmpList.get(i).isSelected = true;
            } else {
                tmpList.get(i).isSelected = false;
            }
        }
        courseTimeContentList.clear();
        courseTimeContentList.addAll(tmpList);
        courseTimeAdapter.notifyDataSetChanged();
    }

}
