/*
 * Fetches one page of comments for a video from the set server and hands them to the caller's
 * Handler as a list of CommentInfo rows. setIp and setParam are called first; the inherited run
 * posts getParam to getUrl. parseData reads ret and des, then turns data.content into rows through
 * fillCommentInfoList, which also makes photo paths absolute using the same ip.
 */
package com.belnetix.resourceplatform.video.utils.operator;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.belnetix.resourceplatform.BuildConfig;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoCommentList extends VideoOperator {

	private String ip;
	private String page_id;
	private String rows_per_page;
	private String type;
	private String guid;

	public VideoCommentList(Context appContext, Handler handler) {
		super(appContext, handler);
	}

	public void setIp(String ip) {
		this.ip = ip;
	}
	public void setParam(String page_id, String rows_per_page, String type, String guid) {
		this.page_id = page_id;
		this.rows_per_page = rows_per_page;
		this.type = type;
		this.guid = guid;
	}

	@Override
	public String getUrl() {
		String url = "http://" + this.ip + "/lrvp/api/public/video/video/getmessagelist";
		return url;
	}

	@Override
	public String getParam() {
		// Values are joined as given without URL encoding, so page_id "1" and rows_per_page "10"
		// start the body with "page_id=1&rows_per_page=10".
		String param = "page_id=" + this.page_id + "&rows_per_page=" + this.rows_per_page + 
				"&type=" + this.type + "&guid=" + this.guid;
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
			Log.v("commentlist11", result);
			JSONObject jsonObject = new JSONObject(result);
			int ret = jsonObject.getInt("ret");
			String des = jsonObject.getString("des");

			if (ret == 1) {
				// data为空时的情况
				if (jsonObject.getString("data").equals("null")) {
					// When data holds null the page has no rows, so the Handler gets message 12
					// one second later instead of a list.
					getHandler().sendEmptyMessageDelayed(12, 1000);
				} else if (jsonObject.getJSONObject("data") != null &&
						!jsonObject.getJSONObject("data").equals("null")) {
					// An entry that fillCommentInfoList cannot read fails the page through the
					// catch below.
					JSONArray content = jsonObject.getJSONObject("data").getJSONArray("content");
					List<CommentInfo> commentInfoList = fillCommentInfoList(content);
					getHandler().obtainMessage(WHAT_COMMENT_LIST_SUCCESS, commentInfoList)
							.sendToTarget();
				}
			} else {
				// A failure whose des is "empty" is dropped without a message; any other des is
				// forwarded as a failure.
				if (!des.equals("empty")) {
					getHandler().obtainMessage(WHAT_COMMENT_LIST_FAIL, des)
							.sendToTarget();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			getHandler().obtainMessage(WHAT_COMMENT_LIST_FAIL, e.getMessage())
					.sendToTarget();
		}
	}

	/**
	 * Builds comment rows in server order. Null input gives null, and an entry missing a field
	 * other than photo throws rather than giving a partial list.
	 */
	private List<CommentInfo> fillCommentInfoList(JSONArray content) throws JSONException {
		if (content == null) {
			return null;
		}
		
		List<CommentInfo> commentInfoList = new ArrayList<CommentInfo>();
		for (int i = 0; i < content.length(); i++) {
			CommentInfo commentInfo = new CommentInfo();
			commentInfo.add_time = content.getJSONObject(i).getString("add_time");
			commentInfo.content = content.getJSONObject(i).getString("content");
			commentInfo.user_name = content.getJSONObject(i).getString("first_name");
			commentInfo.user_icon = content.getJSONObject(i).isNull("photo")
					? null : content.getJSONObject(i).getString("photo");
			if (commentInfo.user_icon != null) {
				commentInfo.user_icon = "http://" + this.ip + commentInfo.user_icon;
			}
			commentInfoList.add(commentInfo);
		}
		
		return commentInfoList;
	}
	
	/**
	 * One comment row; user_name comes from the reply's first_name field and user_icon is a full
	 * URL or null.
	 */
	public static class CommentInfo {
        public String add_time;
        public String content;
        public String user_name;
        public String user_icon;
    }

}
