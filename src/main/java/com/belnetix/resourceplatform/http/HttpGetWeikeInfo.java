/*
 * Fetches one knowledge item by guid from the micro/knowledge getKnowledgeInfo endpoint and keeps
 * the reply's data object. setParam stores the guid, and getParamMap turns it into the request
 * parameters. The Volley listener parses the reply, stores the data in videoInfo and only then
 * calls success(), so getVideoInfo is meaningful from that callback on.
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

public class HttpGetWeikeInfo extends HttpBase {

    private static final String TAG = "HttpGetWeikeInfo";
    private static final String GUID = "guid";
    private String guid;
    private JSONObject videoInfo;

    public HttpGetWeikeInfo(Context context, String httpServerIP) {
        super(context, httpServerIP);
    }

    public void setParam(String courseGuid) {
        this.guid = courseGuid;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> param = new HashMap<>();
        // An unset or empty guid is left out rather than sent blank, so the request then carries
        // no parameters at all.
        if (null != guid && !guid.isEmpty()) {
            param.put(GUID, guid);
        }
        return param;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/micro/knowledge/getKnowledgeInfo";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());
            // With no callback set, the reply is only logged and never parsed, so videoInfo keeps
            // whatever an earlier call stored.
            if (null != getCallBack()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int ret = jsonObject.getInt("ret");
                    String des = jsonObject.getString("des");
                    if (ret == 1) {
                        // This is not cleared on failure, so after a failed call it still holds
                        // the previous result.
                        videoInfo = jsonObject.getJSONObject("data");
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not JSON, or one missing ret, des or data, ends here with
                    // the localized error_json text.
                    getCallBack().error(getContext().getString(R.string.error_json));
                }
            }
        }
    };

    public JSONObject getVideoInfo() {
        return videoInfo;
    }

}
