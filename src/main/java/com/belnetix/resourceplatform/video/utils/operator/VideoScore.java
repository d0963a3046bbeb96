/*
 * Sends a score for a video to the set server and reports success or failure to the caller's
 * Handler. setIp and setParam come before the inherited run posts getParam to getUrl. parseData
 * maps ret 1 to a success message and any other ret or unreadable reply to a failure.
 */
package com.belnetix.resourceplatform.video.utils.operator;

import android.content.Context;
import android.os.Handler;

import com.belnetix.resourceplatform.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoScore extends VideoOperator {

	private String sign;
	private String guid;
	private String score;
	private String type;
	private String ip;

	public VideoScore(Context appContext, Handler handler) {
		super(appContext, handler);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public void setParam(String sign, String guid, String score, String type) {
		this.sign = sign;
		this.guid = guid;
		this.score = score;
		this.type = type;
	}

	@Override
	public String getUrl() {
		String url = "http://" + this.ip + "/lrvp/api/public/video/video/gradeVideo";
		return url;
	}

	@Override
	public String getParam() {
		String param = "";
		// sign is sent only when it is non-null and non-empty; with sign "", guid "g", score "5"
		// and type "t" the body is "guid=g&score=5&type=t". Values are not URL-encoded.
		if (sign != null && !sign.isEmpty()) {
			param = "sign=" + this.sign + "&guid=" + this.guid + "&score=" + this.score + "&type=" + this.type;
		} else {
			param = "guid=" + this.guid + "&score=" + this.score + "&type=" + this.type;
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
			
			if (ret == 1) {
				getHandler().obtainMessage(WHAT_SCORE_SUCCESS, des)
						.sendToTarget();
			} else {
				getHandler().obtainMessage(WHAT_SCORE_FAIL, des)
						.sendToTarget();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			getHandler().obtainMessage(WHAT_SCORE_FAIL, e.getMessage())
					.sendToTarget();
		}
	}

}
