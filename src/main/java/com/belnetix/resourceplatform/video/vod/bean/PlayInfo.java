/*
 * Wraps the list of Mov entries that Content holds as playinfo.
 */
package com.belnetix.resourceplatform.video.vod.bean;

import java.util.List;

public class PlayInfo {
    private List<Mov> mov;

    public List<Mov> getMov() {
        return mov;
    }

    public void setMov(List<Mov> mov) {
        this.mov = mov;
    }
}
