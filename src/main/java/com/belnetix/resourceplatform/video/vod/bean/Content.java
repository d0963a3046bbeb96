/*
 * Holds one video entry's details: scalar properties kept as strings, plus nested play info, an
 * index list, seek time info, video files, download info and a category list. Values that read
 * like numbers or flags, such as score, duration, pv, chapter_count and is_collected, are strings
 * here, so callers must convert them. Every field except record_mode has a getter and setter pair.
 * Getters hand back the stored list and object references themselves, so changes made through them
 * alter this Content.
 */
package com.belnetix.resourceplatform.video.vod.bean;

import java.util.List;

public class Content {
    /**
     * Only a getter exists, so nothing in this class assigns record_mode.
     */
    private String record_mode;

    public String getRecord_mode() {
        return record_mode;
    }

    private String thumb;
    private String is_collected;
    private String is_Score;
    private String guid;
    private String name;
    private String add_date;
    private String speaker;
    private String duration;
    private String score;
    private String description;
    private String chapter_count;
    private String pv;
    /**
     * playinfo wraps a list of Mov entries, and download_info wraps a list of DownloadMovInfo
     * entries.
     */
    private PlayInfo playinfo;
    private List<Indexinfo> indexinfo;

	public SeekTimeInfo getSeektime() {
		return seektime;
	}

	public void setSeektime(SeekTimeInfo seektime) {
		this.seektime = seektime;
	}

	/**
	 * Holds a single seek time and chapter number pair.
	 */
	private SeekTimeInfo seektime;
    private List<VideoFile> video_file;
    private Download_info download_info;
    /**
     * Element type is unspecified, so callers must check or cast each element they read.
     */
    private List<Object> catelist;
    private String authority;
    private String lpassword;
    private String user;
    public String getThumb() {
        return thumb;
    }


    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getIs_collected() {
        return is_collected;
    }

    public void setIs_collected(String is_collected) {
        this.is_collected = is_collected;
    }

    public String getIs_Score() {
        return is_Score;
    }

    public void setIs_Score(String is_Score) {
        this.is_Score = is_Score;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdd_date() {
        return add_date;
    }

    public void setAdd_date(String add_date) {
        this.add_date = add_date;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getChapter_count() {
        return chapter_count;
    }

    public void setChapter_count(String chapter_count) {
        this.chapter_count = chapter_count;
    }

    public String getPv() {
        return pv;
    }

    public void setPv(String pv) {
        this.pv = pv;
    }

    public PlayInfo getPlayinfo() {
        return playinfo;
    }

    public void setPlayinfo(PlayInfo playinfo) {
        this.playinfo = playinfo;
    }

    /**
     * The returned list is the stored instance; adding to or removing from it changes this
     * object's index list.
     */
    public List<Indexinfo> getIndexinfo() {
        return indexinfo;
    }

    public void setIndexinfo(List<Indexinfo> indexinfo) {
        this.indexinfo = indexinfo;
    }

    public List<VideoFile> getVideo_file() {
        return video_file;
    }

    public void setVideo_file(List<VideoFile> video_file) {
        this.video_file = video_file;
    }

    public Download_info getDownload_info() {
        return download_info;
    }

    public void setDownload_info(Download_info download_info) {
        this.download_info = download_info;
    }

    public List<Object> getCatelist() {
        return catelist;
    }

    public void setCatelist(List<Object> catelist) {
        this.catelist = catelist;
    }

    public String getAuthority() {
        return authority;
    }

    public void setAuthority(String authority) {
        this.authority = authority;
    }

    public String getLpassword() {
        return lpassword;
    }


    public void setLpassword(String lpassword) {
        this.lpassword = lpassword;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

}
