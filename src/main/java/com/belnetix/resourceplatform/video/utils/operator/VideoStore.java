/*
 * Changes whether a video is in the user's collection on the set server and reports the result to
 * the caller's Handler. setIp and setParam come before the inherited run posts getParam to getUrl.
 * parseData picks the message code from both ret and the status that was sent, so the caller can
 * tell a store from a cancel.
 */
package com.belnetix.resourceplatform.video.utils.operator;

import android.content.Context;
import android.os.Handler;

import com.belnetix.resourceplatform.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoStore extends VideoOperator {

	private static final String STATUS_COLLECTED = "collected";
	private static final String STATUS_UNCOLLECTED = "uncollected";

	/**
	 * These start empty so the status comparisons in parseData do not fail if setParam is never
	 * called; status then matches neither value and no message is sent.
	 */
	private String sign = "";
	private String guid = "";
	private String status = "";
	private String type = "";
	private String ip;

	public VideoStore(Context appContext, Handler handler) {
		super(appContext, handler);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	/**
	 * status must be non-null, since parseData calls equalsIgnoreCase on it.
	 */
	public void setParam(String sign, String guid, String status, String type) {
		this.sign = sign;
		this.guid = guid;
		this.status = status;
		this.type = type;
	}

	@Override
	public String getUrl() {
		String url = "http://" + this.ip + "/lrvp/api/public/user/user/changeCollection";
		return url;
	}

	@Override
	public String getParam() {
		String param = "";
		if (sign != null && !sign.isEmpty()) {
			param = "sign=" + this.sign + "&guid=" + this.guid + "&status=" 
					+ this.status + "&type=" + this.type;
		} else {
			param = "guid=" + this.guid + "&status=" + this.status + "&type=" + this.type;
		}
		
		return param;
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
			// The value is unused, and a reply without a data key is still handled.
			jsonObject.optString("data");

			if (ret == 1) {
				// A status of "collected" is answered with the cancel codes and "uncollected" with
				// the store codes; the match ignores case, and any other status sends nothing,
				// here and in the failure and catch branches.
				if (status.equalsIgnoreCase(STATUS_COLLECTED)) {
					getHandler().obtainMessage(WHAT_CANCEL_STORE_SUCCESS, des)
							.sendToTarget();
				} else if (status.equalsIgnoreCase(STATUS_UNCOLLECTED)) {
					getHandler().obtainMessage(WHAT_STORE_SUCCESS, des)
							.sendToTarget();
				}
			} else {
				if (status.equalsIgnoreCase(STATUS_COLLECTED)) {
					getHandler().obtainMessage(WHAT_CANCEL_STORE_FAIL, des)
							.sendToTarget();
				} else if (status.equalsIgnoreCase(STATUS_UNCOLLECTED)) {
					getHandler().obtainMessage(WHAT_STORE_FAILE, des)
							.sendToTarget();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (status.equalsIgnoreCase(STATUS_COLLECTED)) {
				getHandler().obtainMessage(WHAT_CANCEL_STORE_FAIL, e.getMessage())
						.sendToTarget();
			} else if (status.equalsIgnoreCase(STATUS_UNCOLLECTED)) {
				getHandler().obtainMessage(WHAT_STORE_FAILE, e.getMessage())
						.sendToTarget();
			}
		}
	}

}
