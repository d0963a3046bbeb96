/*
 * Holds a day's course slots as begin/end timestamps plus a course name, and sort() orders them by
 * begin time in place.
 */
package com.belnetix.resourceplatform.entity;

import java.util.ArrayList;
import java.util.List;

public class ScheduleEntity {

    public List<CourseTime> courseTimeList = new ArrayList<CourseTime>();

    /**
     * Exchange sort, ascending by beginTs: each slot i is compared with every later slot j and
     * they trade contents whenever i starts later. Example with beginTs 30, 10, 20: i=0 swaps with
     * 10, giving 10, 30, 20; i=1 swaps with 20, giving 10, 20, 30. An empty or one-element list
     * makes the outer bound zero or less, so nothing runs.
     */
    public void sort() {
        for (int i = 0; i < courseTimeList.size() - 1; i++) {
            for (int j = i + 1; j < courseTimeList.size(); j++) {
                if (courseTimeList.get(i).beginTs > courseTimeList.get(j).beginTs) {
                    // The three field values are copied between the two objects instead of
                    // swapping list entries, so each CourseTime keeps its list position and
                    // outside references to it see the new contents.
                    CourseTime temp = new CourseTime(courseTimeList.get(i).beginTs, courseTimeList.get(i).endTs, courseTimeList.get(i).course);
                    courseTimeList.get(i).beginTs = courseTimeList.get(j).beginTs;
                    courseTimeList.get(i).endTs = courseTimeList.get(j).endTs;
                    courseTimeList.get(i).course = courseTimeList.get(j).course;
                    courseTimeList.get(j).beginTs = temp.beginTs;
                    courseTimeList.get(j).endTs = temp.endTs;
                    courseTimeList.get(j).course = temp.course;

                }
            }
        }
    }

    public static class CourseTime {

        public long beginTs;
        public long endTs;
        public String course;

        public CourseTime(long beginTs, long endTs, String course) {
            this.beginTs = beginTs;
            this.endTs = endTs;
            this.course = course;
        }

        @Override
        public String toString() {
            return "CourseTime{" +
                    "beginTs=" + beginTs +
                    ", endTs=" + endTs +
                    ", course='" + course + '\'' +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "ScheduleEntity{" +
                "courseTimeList=" + courseTimeList +
                '}';
    }
}
