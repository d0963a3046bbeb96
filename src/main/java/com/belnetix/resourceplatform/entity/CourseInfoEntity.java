/*
 * Holds the result of a schedule query as a list of courses, each with its name, classroom status,
 * rooms, speaker and time range. Fields are private with getters only, so their values come from
 * reflection-based parsing; a field missing from the data stays null, or 0 for the two longs.
 */
package com.belnetix.resourceplatform.entity;

import java.util.List;

/**
 * 课程表查询结果，由 Gson 从 Plan/Plan/seekPlan 的 data 解析。
 */
public class CourseInfoEntity {

    /**
     * Null when the data carries no content list, so callers must check it before iterating.
     */
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /**
         * 课程名称
         */
        private String name;
        /**
         * 教室状态：0 等待上课，1 上课中，3 已关闭
         */
        private String classroomStatus;
        /**
         * 互动教室
         */
        private List<String> interactiveClass;
        /**
         * 主讲老师
         */
        private String speaker;
        /**
         * 主讲教室
         */
        private String primary;
        /**
         * 上课时间，首字符为星期（1-7）
         */
        private String time;
        /**
         * 开始时间（秒）
         */
        private long startTime;
        /**
         * 结束时间（秒）
         */
        private long endTime;

        public String getName() {
            return name;
        }

        public String getClassroomStatus() {
            return classroomStatus;
        }

        public List<String> getInteractiveClass() {
            return interactiveClass;
        }

        public String getSpeaker() {
            return speaker;
        }

        public String getPrimary() {
            return primary;
        }

        public String getTime() {
            return time;
        }

        /**
         * These values are in seconds; multiply by 1000 before using them as Java milliseconds, so
         * 1,000 seconds becomes 1,000,000 ms.
         */
        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
