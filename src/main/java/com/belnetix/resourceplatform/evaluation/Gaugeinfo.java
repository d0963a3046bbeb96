/*
 * Plain data holder of three public strings, a name, a score item and evaluation content, each
 * null until set.
 */
package com.belnetix.resourceplatform.evaluation;

public class Gaugeinfo {

	/**
	 * name"量尺测试"
	 * 
	 * scoreItem": 分数
	 * content": 评价
	 */
	public String name;
	public String scoreItem;
	public String content;


	public Gaugeinfo() {
		this.name = null;
		this.scoreItem = null;
		this.content = null;
	}

}
