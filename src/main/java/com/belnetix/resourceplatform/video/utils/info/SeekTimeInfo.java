/*
 * Seek position as strings, both starting at "0" until set.
 */
package com.belnetix.resourceplatform.video.utils.info;

import java.io.Serializable;

public class SeekTimeInfo implements Serializable {
	// 跳转时间
	public String seekTime = "0";
	// 第几章
	public String chapterNum = "0";
}
