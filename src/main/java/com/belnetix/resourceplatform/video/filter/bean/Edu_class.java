package com.belnetix.resourceplatform.video.filter.bean;

/**
 * The edu_class group: its label name and its entries.
 */
public class Edu_class {
	private String name;
	private java.util.List<List> list;

	public String getName() {
		return name;
	}

	public java.util.List<List> getList() {
		return list;
	}
}
