/*
 * Micro-lesson details built on Info, with its own seek position. toString prints the same fields
 * as CourseInfo, minus the education type, class, subject and major.
 */
package com.belnetix.resourceplatform.video.utils.info;

/**
 * 微课信息
 * 
 * 
 */
public class WeikeInfo extends Info {

	/**
	 * 跳转信息
	 */
	public SeekTimeInfo seekTimeInfo = new SeekTimeInfo();

	@Override
	public String toString() {
		String info = "课程ID：" + id + " 播放次数：" + pv + " 得分：" + score + " 是否被收藏："
				+ isCollected + " 资源数：" + resNum + " 主讲人：" + speaker + " 发布时间："
				+ addTime + " 课程名称：" + name + " 简介：" + summary;
		if (cateList != null) {
			info = info + " 六级分类：" + cateList.toString() + "\n";
		}
		if (playInfoList != null) {
			// Numbered from 0; null entries print placeholder text instead of calling toString.
			for (int i = 0; i < playInfoList.size(); i++) {
				if (playInfoList.get(i) != null) {
					info = info + "微课" + i + "" + playInfoList.get(i).toString();
				} else {
					info = info + "微课" + i + " 不存在";
				}
			}
		}
		return info;
	}
}
