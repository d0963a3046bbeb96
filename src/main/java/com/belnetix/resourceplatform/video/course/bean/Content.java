/*
 * Mirrors the course info reply for Gson: every scalar, flags and counts included, is a string, so
 * callers parse numbers themselves. Besides the scalars it carries category entries of unknown
 * shape, video files, a seek time block and the episode list.
 */
package com.belnetix.resourceplatform.video.course.bean;

import com.belnetix.resourceplatform.video.vod.bean.SeekTimeInfo;
import com.belnetix.resourceplatform.video.vod.bean.VideoFile;

import java.util.List;

/**
 * The data object of course/course/getCourseInfo. Scalars are kept as strings; playinfo is a list
 * of episodes here, not a {mov} wrapper.
 */
public class Content {
    private String id;
    private String name;
    /**
     * A flag kept as text; its values are whatever the server sends.
     */
    private String is_Score;
    private String description;
    private String add_time;
    private String pv;
    private String score;
    private String edu_type_id;
    private String edu_classes_id;
    private String subject_id;
    private String major_id;
    private String is_collected;
    private String knowledge_count;
    private String found_name;
    private String photo;
    /**
     * Entries stay untyped, as Gson's default maps, lists and primitives.
     */
    private List<Object> catelist;
    private List<VideoFile> video_file;
    private SeekTimeInfo seektime;
    private List<Playinfo> playinfo;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIs_Score() {
        return is_Score;
    }

    public String getDescription() {
        return description;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getPv() {
        return pv;
    }

    public String getScore() {
        return score;
    }

    public String getEdu_type_id() {
        return edu_type_id;
    }

    public String getEdu_classes_id() {
        return edu_classes_id;
    }

    public String getSubject_id() {
        return subject_id;
    }

    public String getMajor_id() {
        return major_id;
    }

    public String getIs_collected() {
        return is_collected;
    }

    public String getKnowledge_count() {
        return knowledge_count;
    }

    public String getFound_name() {
        return found_name;
    }

    public String getPhoto() {
        return photo;
    }

    public List<Object> getCatelist() {
        return catelist;
    }

    public List<VideoFile> getVideo_file() {
        return video_file;
    }

    public SeekTimeInfo getSeektime() {
        return seektime;
    }

    /**
     * Returns the parsed list itself; null if the reply had no playinfo.
     */
    public List<Playinfo> getPlayinfo() {
        return playinfo;
    }
}
