/*
 * Pairs a seek time with a chapter number, both kept as strings.
 */
package com.belnetix.resourceplatform.video.vod.bean;

public class SeekTimeInfo {
	public String seektime;
	public String chapter_num;
}
