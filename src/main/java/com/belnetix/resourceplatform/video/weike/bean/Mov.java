package com.belnetix.resourceplatform.video.weike.bean;

import java.util.List;

/**
 * One stream of playinfo.mov: app is the rtmp application, video its files.
 */
public class Mov {
	private String app;
	private List<Video> video;

	public String getApp() {
		return app;
	}

	public List<Video> getVideo() {
		return video;
	}
}
