package com.belnetix.resourceplatform.video.vod.bean;

import java.util.List;

/**
 * Index points of one chapter; indexinfo[i] belongs to chapter i.
 */
public class Indexinfo {
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }
}
