/*
 * Wraps a list of DownloadMovInfo entries, held by Content as its download_info.
 */
package com.belnetix.resourceplatform.video.vod.bean;

import java.util.List;

public class Download_info {
    private List<DownloadMovInfo> mov;

    public List<DownloadMovInfo> getMov() {
        return mov;
    }

    public void setMov(List<DownloadMovInfo> mov) {
        this.mov = mov;
    }
}
