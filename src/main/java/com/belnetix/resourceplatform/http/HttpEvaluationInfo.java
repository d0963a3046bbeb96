/*
 * Requests evaluation info for one activity. setParam stores the id, getParamMap sends it as
 * activity_id, and the listener parses the reply. When ret is 1, the listener keeps the optional
 * eval_info and studio_message objects from data and then calls success, so getEvalInfo and
 * getPlayInfo hold data only after that callback. Any other ret value passes des to error.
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

public class HttpEvaluationInfo extends HttpBase {

    private static final String TAG = "HttpEvaluationInfo";

    /**
     * Activity id. It is null until setParam runs, and HashMap accepts a null value, so
     * activity_id would be put with null.
     */
    private String id;

    /**
     * Both fields are assigned only when data has the matching key. If a reply lacks the key, the
     * field keeps its earlier value, which is null at first.
     */
    private JSONObject playInfo;
    private JSONObject evalInfo;

    public HttpEvaluationInfo(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(String id) {
        this.id = id;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("activity_id", id);
        return map;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/evaluate/evaluate/getevaluateinfo";
    }

    /**
     * The reply is parsed only when a callback is set; otherwise it is just logged. A reply
     * missing ret, des or data, or one whose data is not an object, raises JSONException. That
     * case is reported with the error_json string instead of des, even when ret is 1.
     */
    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());
            if(getCallBack() != null) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    int ret = obj.getInt("ret");
                    String des = obj.getString("des");
                    if(ret == 1) {
                        JSONObject dataObj = obj.getJSONObject("data");
                        if (dataObj.has("eval_info")) {
                            evalInfo = dataObj.getJSONObject("eval_info");
                        }
                        if (dataObj.has("studio_message")) {
                            playInfo = dataObj.getJSONObject("studio_message");
                        }
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getCallBack().error(getContext().getString(R.string.error_json));
                }
            }
        }
    };

    public JSONObject getPlayInfo() {
        return playInfo;
    }

    public JSONObject getEvalInfo() {
        return evalInfo;
    }
}
