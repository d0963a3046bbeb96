package com.belnetix.resourceplatform.video.filter.bean;

/**
 * The edu_grade group: its label name and its entries.
 */
public class Edu_grade {
	private String name;
	private java.util.List<List> list;

	public String getName() {
		return name;
	}

	public java.util.List<List> getList() {
		return list;
	}
}
