/*
 * Video details built on Info, adding favorite and score flags, a numeric score, a seek position,
 * chapters and download links. toString reports the score and favorite state from these typed
 * fields, not from the inherited score and isCollected strings.
 */
package com.belnetix.resourceplatform.video.utils.info;

import java.util.List;

/**
 * 视频信息
 * 
 * 
 */
public class VodInfo extends Info {

	/**
	 * 是否添加收藏 true=收藏 false=未收藏
	 */
	public boolean isAddFavoriteFlag;

	/**
	 * 是否打分
	 */
	public boolean isScoreFlag;

	/**
	 * 打分数
	 */
	public double scoreCount;

	/**
	 * 跳转信息
	 */
	public SeekTimeInfo seekTimeInfo = new SeekTimeInfo();

	public List<ChapterInfo> chapterInfoList;

	/**
	 * 下载链接信息
	 */
	public List<ChapterInfo.DownloadMovInfo> downloadMovInfoList;

	@Override
	public String toString() {
		String info = "视频guid：" + id + " 播放次数：" + pv + " 得分：" + scoreCount
				+ " 是否被收藏：" + isAddFavoriteFlag + " 主讲人：" + speaker + " 发布时间："
				+ addTime + " 课程名称：" + name + " 简介：" + summary;
		if (cateList != null)
			info = info + " 六级分类：" + cateList.toString() + "\n";
		if (chapterInfoList != null) {
			info = info + "章节信息:" + chapterInfoList.toString();
		}
		// seekTimeInfo starts non-null. SeekTimeInfo has no toString of its own, so Object's
		// default class-and-hash text is appended.
		if (seekTimeInfo != null) {
			info = info + "跳转信息:" + seekTimeInfo.toString();
		}

		return info;
	}
}
