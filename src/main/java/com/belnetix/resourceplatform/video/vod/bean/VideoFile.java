package com.belnetix.resourceplatform.video.vod.bean;

import java.io.Serializable;

/**
 * An enclosure: name is the display name with its extension, path the path on the platform host.
 * Serializable, because Info carries it in the players' extras.
 */
public class VideoFile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String path;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
