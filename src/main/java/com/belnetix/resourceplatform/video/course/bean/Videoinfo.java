package com.belnetix.resourceplatform.video.course.bean;

import com.belnetix.resourceplatform.video.vod.bean.Video;

import java.util.List;

/**
 * The stream of one episode: app is the rtmp application, name the episode name, video its files.
 */
public class Videoinfo {
    private String app;
    private String name;
    private List<Video> video;

    public String getApp() {
        return app;
    }

    public String getName() {
        return name;
    }

    public List<Video> getVideo() {
        return video;
    }
}
