package com.belnetix.resourceplatform.video.vod.bean;

/**
 * One downloadable file of download_info.mov; fsize is given like "12M".
 */
public class DownloadMovInfo {
    private String fsize;
    private String name;
    private String url;

    public String getFsize() {
        return fsize;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
