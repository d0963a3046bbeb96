/*
 * Sends a seek position and chapter number for a course guid to video/video addSeektime and keeps
 * nothing from the reply. setParam fills the three fields that getParamMap reads when the request
 * is built. The listener maps ret 1 to success() and any other ret to error() with des.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVideoAddSeekTime extends HttpBase {

    private static final String TAG = "HttpVideoAddSeekTime";
    private static final String GUID = "guid";
    private static final String SEEK_TIME = "seekTime";
    private static final String CHAPTER_NUMBER = "chapter_num";
    private String guid;

    private int currentChapterNo;
    private long currentSeekTime;

    public HttpVideoAddSeekTime (Context context, String httpServerIP) {
        super(context, httpServerIP);
    }

    /**
     * For example, setParam("abc", 2, 15000) yields {guid=abc, seekTime=15000, chapter_num=2}.
     */
    public void setParam(String courseGuid, int currentChapterNo, long currentSeekTime) {
        this.guid = courseGuid;
        this.currentChapterNo = currentChapterNo;
        this.currentSeekTime = currentSeekTime;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> param = new HashMap<>();
        // An unset or empty guid is omitted, so only the two numbers are sent.
        if (null != guid && !guid.isEmpty()) {
            param.put(GUID, guid);
        }
        // The two numbers are always sent. Without setParam, both go out as 0.
        param.put(SEEK_TIME, String.valueOf(currentSeekTime));
        param.put(CHAPTER_NUMBER, String.valueOf(currentChapterNo));
        return param;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/video/video/addSeektime";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());
            // With no callback set, the reply is only logged.
            if (null != getCallBack()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int ret = jsonObject.getInt("ret");
                    String des = jsonObject.getString("des");
                    if (ret == 1) {
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or one missing ret or des, ends here with the
                    // error_json string.
                    getCallBack().error(getContext().getString(R.string.error_json));
                }
            }
        }
    };

}
