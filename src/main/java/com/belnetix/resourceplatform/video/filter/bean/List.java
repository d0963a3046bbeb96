package com.belnetix.resourceplatform.video.filter.bean;

/**
 * One entry of a category group: id and name.
 */
public class List {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
