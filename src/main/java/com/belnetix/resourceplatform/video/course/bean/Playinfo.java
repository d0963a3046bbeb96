/*
 * Plain data holder for one playback item: start and end time strings, a knowledge point's guid
 * and name, and a list of Videoinfo entries. They are exposed through getters and setters with no
 * checks.
 */
package com.belnetix.resourceplatform.video.course.bean;

import java.util.List;

public class Playinfo {
    private String etime;

    private String knowledge_guid;

    private String knowledge_name;

    private String stime;

    /**
     * Null until set. The getter returns the stored list itself.
     */
    private List<Videoinfo> videoinfo;

    public List<Videoinfo> getVideoinfo() {
        return videoinfo;
    }

    public void setVideoinfo(List<Videoinfo> videoinfo) {
        this.videoinfo = videoinfo;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getKnowledge_name() {
        return knowledge_name;
    }

    public void setKnowledge_name(String knowledge_name) {
        this.knowledge_name = knowledge_name;
    }

    public String getKnowledge_guid() {
        return knowledge_guid;
    }

    public void setKnowledge_guid(String knowledge_guid) {
        this.knowledge_guid = knowledge_guid;
    }
}
