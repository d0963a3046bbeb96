package com.belnetix.resourceplatform.video.vod.bean;

import java.util.List;

/**
 * One chapter of playinfo.mov: name is the chapter name, app the rtmp application, ip the host of
 * the low-rate stream and video the chapter's files.
 */
public class Mov {
    private String name;
    private String app;
    private String ip;
    private List<Video> video;

    public String getName() {
        return name;
    }

    public String getApp() {
        return app;
    }

    public String getIp() {
        return ip;
    }

    public List<Video> getVideo() {
        return video;
    }
}
