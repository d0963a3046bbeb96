/*
 * Posts a comment on a video to the set server and tells the caller's Handler whether it was
 * accepted. setIp and setParam must be called before the inherited run sends getParam to getUrl,
 * and parseData turns the reply's ret and des into a success or failure message.
 */
package com.belnetix.resourceplatform.video.utils.operator;

import android.content.Context;
import android.os.Handler;

import com.belnetix.resourceplatform.BuildConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class VideoComment extends VideoOperator {

	private String ip;
	private String guid;
	private String type;
	private String content;

	public VideoComment(Context appContext, Handler handler) {
		super(appContext, handler);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	
	public void setParam(String guid, String type, String content) {
		this.guid = guid;
		this.type = type;
		this.content = content;
	}

	@Override
	public String getUrl() {
		String url = "http://" + this.ip + "/lrvp/api/public/video/video/addVideoComment";
		return url;
	}

	@Override
	public String getParam() {
		// guid, content and type are each UTF-8 form-encoded so text with spaces or ampersands
		// stays one value; a null one appears as the text null.
		String param = "video_guid=" + encode(this.guid) + "&content=" + encode(this.content) + "&type=" + encode(this.type);
		return param;
	}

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

			// Any ret other than 1, such as 0 or -1, counts as a failure, and des is passed on as
			// the message object.
			if (ret == 1) {
				getHandler().obtainMessage(WHAT_COMMENT_SUCCESS, des)
						.sendToTarget();
			} else {
				getHandler().obtainMessage(WHAT_COMMENT_FAIL, des)
						.sendToTarget();
			}
		} catch (JSONException e) {
			// A reply that is not JSON or lacks ret or des is reported as a failure.
			e.printStackTrace();
			getHandler().obtainMessage(WHAT_COMMENT_FAIL, e.getMessage())
					.sendToTarget();
		}
	}

}
