/*
 * Carries one page of notices as Gson parses it: content holds each notice's title, body and
 * publish time, all kept as strings, so any caller turning the seconds value into a date must
 * convert it itself.
 */
package com.belnetix.resourceplatform.entity;

import java.util.List;

/**
 * 通知列表的一页，由 Gson 从 news/news/index 的 data 解析。
 */
public class NotifyListEntity {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /**
         * 通知标题
         */
        private String title;
        /**
         * 通知内容
         */
        private String content;
        /**
         * 发布时间（秒）
         */
        private String time;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getTime() {
            return time;
        }
    }
}
