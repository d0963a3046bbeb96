package com.belnetix.resourceplatform.video.vod.bean;

/**
 * One index point: title and seek_time in seconds.
 */
public class Data {
    private String title;
    private String seek_time;

    public String getTitle() {
        return title;
    }

    public String getSeek_time() {
        return seek_time;
    }
}
