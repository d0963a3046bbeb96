package com.belnetix.resourceplatform.video.utils.info;

import com.belnetix.resourceplatform.video.vod.bean.VideoFile;

import java.io.Serializable;
import java.util.List;

/**
 * 视频信息 抽象类
 * 
 * 
 */
public abstract class Info implements Serializable {
	/**
	 * Values for currentState, from 1 to 4.
	 */
	public static final int STATE_PLAY = 1;// 播放
	public static final int STATE_PAUSE = 2;// 暂停
	public static final int STATE_SEEK = 3;// 跳转
	public static final int STATE_STOP = 4;// 停止

	/**
	 * 录播教室录制模式
	 */
	public static final String RECORD_MODE_MOV = "0";
	/**
	 * Recording mode values are strings, matching the string field recordMode.
	 */
	public static final String RECORD_MODE_RES = "1";
	public static final String RECORD_MODE_ALL = "2";

	/**
	 * 播放状态
	 */
	public int currentState;
	/**
	 * 播放进度
	 */
	public long currentPos;
	/**
	 * 当前选集
	 */
	public int currentAnthology;

	/**
	 * 视频ID
	 */
	public String id;
	/**
	 * 视频播放数量
	 */
	public String pv;
	/**
	 * 得分
	 */
	public String score;
	/**
	 * 是否收藏
	 */
	public String isCollected;

	/**
	 * 主讲人
	 */
	public String speaker;
	/**
	 * 上架时间
	 */
	public String addTime;
	/**
	 * 名称
	 */
	public String name;
	/**
	 * 简介
	 */
	public String summary;

	/**
	 * 资源数目
	 */
	public String resNum;

	/**
	 * 六级分类
	 */
	public List<Object> cateList;

	/**
	 * 教育类型
	 */
	public String eduType;
	/**
	 * 教育类别
	 */
	public String eduClass;
	/**
	 * 教学科目
	 */
	public String eduSubject;
	/**
	 * 教材版本
	 */
	public String eduMajor;

	/**
	 * 播放信息
	 */
	public List<PlayInfo> playInfoList;

	/**
	 * 存在被挂载的视频信息
	 */
	public List<VideoFile> videoFile;

	/**
	 * 是否打分
	 */
	public String isScore;

	/**
	 * 录播教室 录播模式
	 */
	public String recordMode;

	/**
	 * 素材更新 知识点数量
	 */
	public String knowledge_count;
	/**
	 * 健值推荐 图片
	 */
	public String thumb;
	/**
	 * 健值推荐类型
	 */
    public String type;


}
