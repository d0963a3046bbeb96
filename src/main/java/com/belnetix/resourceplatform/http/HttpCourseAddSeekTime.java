/*
 * Reports a playback position for a course by sending the guid, chapter number and seek time given
 * to setParam as form fields. Unlike the other requests shown, it parses the response itself. A
 * "ret" of 1 means success, any other value passes the response's "des" text to the CallBack, and
 * a parse failure yields the app's JSON error string.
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

public class HttpCourseAddSeekTime extends HttpBase {
    private static final String TAG = "HttpCourseAddSeekTime";
    private static final String GUID = "guid";
    private static final String SEEK_TIME = "seekTime";
    private static final String CHAPTER_NUMBER = "chapter_num";
    private Response.Listener listener;
    private String guid;
    private long currentSeekTime;
    private int currentChapterNo;

    public HttpCourseAddSeekTime(Context context, String ip) {
        super(context, ip);

        listener = new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                LogHelper.d(TAG, "response:" + o.toString());

                if (getCallBack() != null) {
                    try {
                        // The response is parsed again from its string form. getInt and getString
                        // throw JSONException when "ret" or "des" is missing, so either gap also
                        // ends in the catch below.
                        JSONObject result = new JSONObject(o.toString());
                        int ret = result.getInt("ret");
                        String des = result.getString("des");
                        // "des" is read before ret is checked, so a successful response still
                        // needs a "des" field, or it is reported as a JSON error.
                        if (ret == 1)
                            getCallBack().success();
                        else
                            getCallBack().error(des);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        getCallBack().error(getContext().getString(R.string.error_json));
                    }
                }

            }
        };
    }

    /**
     * Must be called before start(), since start() reads getParamMap at that time.
     */
    public void setParam(String guid, int currentChapterNo, long currentSeekTime) {
        this.guid = guid;
        this.currentChapterNo = currentChapterNo;
        this.currentSeekTime = currentSeekTime;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> paramMap = new HashMap<>();
        // guid is sent only when it is non-null and non-empty. seekTime and chapter_num are always
        // sent and default to "0" when setParam was never called.
        if (guid != null && !guid.isEmpty())
            paramMap.put(GUID, guid);
        paramMap.put(SEEK_TIME, String.valueOf(currentSeekTime));
        paramMap.put(CHAPTER_NUMBER, String.valueOf(currentChapterNo));
        return paramMap;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/course/course/addSeektime";
    }
}
