/*
 * Holds one play segment: address, start and end time, knowledge point name and guid, and a stream
 * address.
 */
package com.belnetix.resourceplatform.video.utils.info;

import java.io.Serializable;

/**
 * 播放信息
 * 
 * 
 */
public class PlayInfo implements Serializable {

	/**
	 * 课程播放地址
	 */
	public String url;
	/**
	 * 开始时间
	 */
	public String stime;
	/**
	 * 结束时间
	 */
	public String etime;
	/**
	 * 知识点名称
	 */
	public String name;
	/**
	 * 知识点guid
	 */
	public String knowledge_guid;

	/**
	 * 码流地址
	 */
	public String low_url;

	@Override
	public String toString() {
		// Only url, stime and etime are printed, ending with a newline.
		String info = " 播放地址：" + url + " 开始时间：" + stime + " 结束时间：" + etime + "\n";
		return info;
	}
}
