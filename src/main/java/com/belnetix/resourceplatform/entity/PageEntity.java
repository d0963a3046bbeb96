package com.belnetix.resourceplatform.entity;

/**
 * Paging block of a list reply ("data.page"), filled by Gson.
 */
public class PageEntity {

    /**
     * 当前页码
     */
    private int currentPageNo;
    /**
     * 总页数
     */
    private int pagesCount;

    public int getCurrentPageNo() {
        return currentPageNo;
    }

    public int getPagesCount() {
        return pagesCount;
    }
}
