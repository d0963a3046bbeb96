/*
 * Holds a list of synchronized classes, each with a string id, a name and an integer state;
 * getters return the parsed values unchanged.
 */
package com.belnetix.resourceplatform.entity;

import java.util.List;

public class SynClassListEntity {

    /**
     * 同步课堂列表
     */
    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /**
         * 同步课堂ID
         */
        private String id;
        /**
         * 同步课堂名称
         */
        private String name;
        /**
         * 状态，1：进行中
         */
        private int state;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * An int field, so an entry without state reads as 0 and counts as not in progress.
         */
        public int getState() {
            return state;
        }
    }
}
