/*
 * Course details built on Info, plus its own seek position, which starts at chapter "0", time "0".
 * toString prints the shared fields and then each play entry.
 */
package com.belnetix.resourceplatform.video.utils.info;

/**
 * 课程信息
 * 
 * 
 */
public class CourseInfo extends Info {

	/**
	 * 跳转信息
	 */
	public SeekTimeInfo seekTimeInfo = new SeekTimeInfo();

	@Override
	public String toString() {
		String info = "课程ID：" + id + " 播放次数：" + pv + " 得分：" + score + " 是否被收藏："
				+ isCollected + " 资源数：" + resNum + " 主讲人：" + speaker + " 发布时间："
				+ addTime + " 课程名称：" + name + " 简介：" + summary + " 教育类型："
				+ eduType + " 教育类别：" + eduClass + " 教学科目：" + eduSubject
				+ " 教材版本：" + eduMajor;
		if (cateList != null) {
			info = info + " 六级分类：" + cateList.toString() + "\n";
		}
		if (playInfoList != null) {
			// Entries are numbered from 0; a null entry gets a placeholder text instead of its
			// details, so the loop never calls toString on null.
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
