/*
 * Holds the school list Gson builds from a reply: content lists entries, each an id and a name
 * kept as strings; getters return parsed values as they are, null where absent.
 */
package com.belnetix.resourceplatform.entity;

import java.util.List;

/**
 * 学校（互动教室）列表，由 Gson 从 system/index/getSchools 的 data 解析。
 */
public class InteractiveSchoolEntity {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /**
         * 学校编号（整数）
         */
        private String id;
        /**
         * 学校名称
         */
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
