/*
 * Carries one knowledge item as read-only values. Every field is private with a getter and no
 * setter, so nothing in this class changes them once they are filled.
 */
package com.belnetix.resourceplatform.video.weike.bean;

import com.belnetix.resourceplatform.video.vod.bean.SeekTimeInfo;
import com.belnetix.resourceplatform.video.vod.bean.VideoFile;

import java.util.List;

/**
 * The data object of micro/knowledge/getKnowledgeInfo. start_time and end_time are seconds within
 * the stream, kept as strings.
 */
public class Content {
	private String guid;
	private String is_Score;
	private String thumb;
	private String name;
	private String description;
	private String pv;
	private String score;
	private String is_collected;
	private String add_time;
	private String speaker;
	/**
	 * Like the other scalar fields, the times are kept as text. A caller parses them before doing
	 * arithmetic, and an absent value stays null.
	 */
	private String start_time;
	private String end_time;
	/**
	 * Entries are typed as Object, so this class does not fix their shape, and a user has to check
	 * or cast each one.
	 */
	private List<Object> catelist;
	private List<VideoFile> video_file;
	private SeekTimeInfo seektime;
	private Playinfo playinfo;

	public String getGuid() {
		return guid;
	}

	public String getIs_Score() {
		return is_Score;
	}

	public String getThumb() {
		return thumb;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getPv() {
		return pv;
	}

	public String getScore() {
		return score;
	}

	public String getIs_collected() {
		return is_collected;
	}

	public String getAdd_time() {
		return add_time;
	}

	public String getSpeaker() {
		return speaker;
	}

	public String getStart_time() {
		return start_time;
	}

	public String getEnd_time() {
		return end_time;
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

	public Playinfo getPlayinfo() {
		return playinfo;
	}
}
