/*
 * Describes one chapter: its play and stream addresses, duration, name, a list of seek points
 * (IndexInfo) and download details (DownloadMovInfo). All three classes are Serializable, with
 * public fields and no logic beyond toString.
 */
package com.belnetix.resourceplatform.video.utils.info;

import java.io.Serializable;
import java.util.List;

/**
 * 章节信息
 * 
 */
public class ChapterInfo implements Serializable {
	/**
	 * 播放地址
	 */
	public String url;

	/**
	 * 时长
	 */
	public String duration;

	/**
	 * 章节名称
	 */
	public String name;

	/**
	 * 码流地址
	 */
	public String low_url;

	/**
	 * 索引信息
	 */
	public List<IndexInfo> indexInfoList;

	/**
	 * 下载链接信息
	 */
	public DownloadMovInfo downloadMovInfo;

	@Override
	public String toString() {
		// url, duration and name are always printed, even when null; the index list and download
		// info are added only when non-null, and low_url is never shown.
		String info = "url:" + url + " duration:" + duration + " name:" + name;
		if (indexInfoList != null)
			info += " 索引信息：" + indexInfoList.toString();
		if (downloadMovInfo != null)
			info += " 下载信息：" + downloadMovInfo.toString();
		return info;
	}

	/**
	 * 索引信息
	 * 
	 */
	public static class IndexInfo implements Serializable {
		// 跳转时间点
		public String seek_time;
		// 标题
		public String title;

		@Override
		public String toString() {
			String info = "[seek_time:" + seek_time + " title:" + title + "]";
			return info;
		}
	}

	/**
	 * 下载链接信息
	 * 
	 */
	public static class DownloadMovInfo implements Serializable {
		// 文件大小
		public String fsize;
		// 链接名称
		public String name;
		// 链接地址
		public String url;

		@Override
		public String toString() {
			// Prints fsize, url and name in that order inside brackets.
			String info = "[fsize:" + fsize + " url:" + url + " name:" + name
					+ "]";
			return info;
		}
	}
}
