/*
 * Wraps a list of string-keyed maps in a Serializable type. Serialization succeeds only if every
 * map and every stored value is itself serializable.
 */
package com.belnetix.resourceplatform.video.vod.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * 可以用来存储字符串和对象键值对
 */
public class SerializableListMap implements Serializable{
	private ArrayList<Map<String, Object>> indexInfo;

	public ArrayList<Map<String, Object>> getIndexInfo() {
		return indexInfo;
	}

	public void setIndexInfo(ArrayList<Map<String, Object>> indexInfo) {
		this.indexInfo =  indexInfo;
	}
}
