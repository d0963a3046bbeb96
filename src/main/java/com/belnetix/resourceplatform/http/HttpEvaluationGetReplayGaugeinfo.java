/*
 * Fetches replay gauge evaluation entries for an activity, optionally filtered by score items, and
 * keeps the eval_info array. setParam stores both values, and getParamMap sends each only when it
 * is non-empty. The listener parses the reply. On ret 1 it reads data.eval_info when data is an
 * object containing that key, then calls success. Any other ret passes des to error, and parse
 * failures report error_json.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEvaluationGetReplayGaugeinfo extends HttpBase {
    private static final String TAG = "HttpEvaluationGetReplayGaugeinfo";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String SCORE_ITEMS = "score_items";
    public String activityId;
    public String scoreItems;

    private JSONArray content;


    public HttpEvaluationGetReplayGaugeinfo(Context context, String ip) {
        super(context, ip);
    }

    public void setParam(String id, String scoreItems) {
        this.activityId = id;
        this.scoreItems = scoreItems;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        // Each parameter is skipped when null or empty, so setParam(null, "") sends no parameters.
        if (activityId != null && !activityId.isEmpty()) {
            map.put(ACTIVITY_ID, activityId);
        }
        if (scoreItems != null && !scoreItems.isEmpty()) {
            map.put(SCORE_ITEMS, scoreItems);
        }
        return map;
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object o) {
            LogHelper.d(TAG, "response:" + o.toString());
            if (getCallBack() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    int ret = jsonObject.getInt("ret");
                    String des = jsonObject.getString("des");
                    if (ret == 1) {
                        // optJSONObject returns null when data is absent, JSON null or not an
                        // object, so none of those cases throws.
                        JSONObject data = jsonObject.optJSONObject("data");
                        // When data is not an object or lacks eval_info, content is left as it was
                        // and success is still called, so getContent can be null.
                        if (data != null && data.has("eval_info")) {
                            // An eval_info value that is not an array throws and is reported as
                            // error_json.
                            JSONArray jsonArray = data.getJSONArray("eval_info");
                            content = jsonArray;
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

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/evaluate/evaluate/replayGaugeinfo";
    }

    public JSONArray getContent() {
        return content;
    }

}
