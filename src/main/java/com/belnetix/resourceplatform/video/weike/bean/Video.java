/*
 * A plain bean with two string fields, name and low_name, each with a getter and a setter.
 */
package com.belnetix.resourceplatform.video.weike.bean;

public class Video {

	private String low_name;
	private String name;

	public String getLow_name() {
		return low_name;
	}

	public void setLow_name(String low_name) {
		this.low_name = low_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
