/*
 * Base for the video requests: each subclass supplies a URL, a form body and a reply parser, and
 * this thread posts the body and passes the reply to the parser. Results go back as Handler
 * messages whose what codes are the constants below, 201 to 212, with des or an error text as the
 * message object.
 */
package com.belnetix.resourceplatform.video.utils.operator;

import android.content.Context;
import android.os.Handler;

import com.belnetix.utils.HttpRequest;

public abstract class VideoOperator extends Thread {

	// 默认的Http请求返回的json数据格式: {"ret":"-1", "des":xxx, data:xxx}

	public static final int WHAT_SCORE_SUCCESS = 201;
	public static final int WHAT_SCORE_FAIL = 202;
	public static final int WHAT_STORE_SUCCESS = 203;
	public static final int WHAT_STORE_FAILE = 204;
	public static final int WHAT_CANCEL_STORE_SUCCESS = 205;
	public static final int WHAT_CANCEL_STORE_FAIL = 206;
	public static final int WHAT_COMMENT_SUCCESS = 207;
	public static final int WHAT_COMMENT_FAIL = 208;
	public static final int WHAT_COMMENT_LIST_SUCCESS = 209;
	public static final int WHAT_COMMENT_LIST_FAIL = 210;
	public static final int WHAT_KNOWLEDGE_ADD_SUCCESS = 211;
	public static final int WHAT_KNOWLEDGE_ADD_FAIL = 212;
	
	private Handler handler;
	private Context appContext;

	public VideoOperator(Context appContext, Handler handler) {
		this.appContext = appContext;
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	public abstract String getUrl();

	public abstract String getParam();

	public abstract void parseData(String result);

	@Override
	public void run() {
		super.run();

		// Both the post and parseData run on this thread, so subclass fields must be set before
		// start.
		String result = HttpRequest.sendPost(appContext, getUrl(), getParam());
		parseData(result);
	}

}
