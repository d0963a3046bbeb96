/*
 * Holds one page of fault reports, each with an id, a description and a report time, all kept as
 * strings. The time is seconds written as text and must be parsed before it can be formatted as a
 * date.
 */
package com.belnetix.resourceplatform.entity;

import java.util.List;

/**
 * 故障列表的一页，由 Gson 从 Maintain/Maintain/index 的 data 解析。
 */
public class FaultListEntity {

    private List<ContentBean> content;

    public List<ContentBean> getContent() {
        return content;
    }

    public static class ContentBean {
        /**
         * 故障单编号
         */
        private String id;
        /**
         * 故障描述
         */
        private String describe;
        /**
         * 报修时间（秒）
         */
        private String faultTime;

        public String getId() {
            return id;
        }

        public String getDescribe() {
            return describe;
        }

        public String getFaultTime() {
            return faultTime;
        }
    }
}
