package com.belnetix.resourceplatform.video.vod.bean;

/**
 * One file of a chapter: name (high rate), low_name (low rate) and time, the chapter length in
 * seconds.
 */
public class Video {
    private String name;
    private String low_name;
    private String time;

    public String getName() {
        return name;
    }

    public String getLow_name() {
        return low_name;
    }

    public String getTime() {
        return time;
    }
}
