/*
 * Posts a new knowledge point for a video to the server at the set address and reports the outcome
 * to the caller's Handler. The point is given by name, video guid, start and end time, and chapter
 * number. Callers set the address with setIp and the values with setParam before the inherited run
 * posts getParam to getUrl. parseData then reads ret and des from the reply.
 */
package com.belnetix.resourceplatform.video.utils.operator;

import android.content.Context;
import android.os.Handler;

import com.belnetix.resourceplatform.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class KnowledgeAdd extends VideoOperator {

	private String ip;
	private String name;
	private String video_guid;
	private int start_time;
	private int end_time;
	private int chapter_num;

	public KnowledgeAdd(Context appContext, Handler handler) {
		super(appContext, handler);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public void setParam(String name, String video_guid, int start_time, int end_time, int chapter_num) {
		this.name = name;
		this.video_guid = video_guid;
		this.start_time = start_time;
		this.end_time = end_time;
		this.chapter_num = chapter_num;
	}
	
	@Override
	public String getUrl() {
		String url = "http://" + this.ip + "/lrvp/api/public/micro/knowledge/ajaxAddKnowledge";
		return url;
	}

	@Override
	public String getParam() {
		String param = "name=" + encode(this.name) + "&video_guid=" + encode(this.video_guid) +
				"&start_time=" + this.start_time + "&end_time=" + this.end_time +
				"&chapter_num=" + this.chapter_num;
		return param;
	}

	/**
	 * Percent-encodes value as UTF-8 form data, so "a b&c" becomes "a+b%26c"; a null value returns
	 * null, which the concatenation in getParam writes as the text null.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void parseData(String result) {
		if (BuildConfig.DEBUG) {
			System.out.println("url:" + getUrl());
			System.out.println("param:" + getParam());
			System.out.println("result:" + result);
		}
		try {
			JSONObject jsonObject = new JSONObject(result);
			int ret = jsonObject.getInt("ret");
			String des = jsonObject.getString("des");

			// Only ret 1 and -1 send a message; any other ret value ends the call without
			// notifying the Handler.
			if (ret == 1) {
				getHandler().obtainMessage(WHAT_KNOWLEDGE_ADD_SUCCESS, des)
						.sendToTarget();
			} else if (ret == -1) {
				getHandler().obtainMessage(WHAT_KNOWLEDGE_ADD_FAIL, des)
						.sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			getHandler().obtainMessage(WHAT_KNOWLEDGE_ADD_FAIL, e.getMessage())
					.sendToTarget();
		}
	}

}
