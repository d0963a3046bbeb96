/*
 * Lists the class periods of a day, each with its period number and its start and end times kept
 * as the strings received; content stays null if the data has none.
 */
package com.belnetix.resourceplatform.entity;

import java.util.List;

/**
 * 课节时间列表，由 Gson 从 Plan/Plan/index 的 data 解析。
 */
public class CourseTimeEntity {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /**
         * 第几节课（从 1 开始）
         */
        private String day;
        /**
         * 开始时间，如 08:00
         */
        private String startTime;
        /**
         * 结束时间，如 08:45
         */
        private String endTime;

        public String getDay() {
            return day;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getEndTime() {
            return endTime;
        }
    }
}
