/*
 * Fetches a user's micro point list for an activity, together with an external flag, and keeps the
 * returned array. setParam stores both values, and getParamMap sends them only when the activity
 * id is non-empty. The listener parses the reply. On ret 1 it stores the data array, or an empty
 * array when data is absent or JSON null, then calls success. Other ret values pass des to error,
 * and parse failures report error_json.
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

public class HttpEvaluationGetUserMicroPointList extends HttpBase {
    private static final String TAG = "HttpEvaluationGetUserMicroPointList";
    public static final String ACTIVITY_ID = "activity_id";
    public static final String EXTERNAL = "external";
    public String activityId;
    public String external;
    private JSONArray content;

    public HttpEvaluationGetUserMicroPointList(Context context, String ip) {
        super(context, ip);
    }

    public void setParam(String id, String external) {
        this.activityId = id;
        this.external = external;
    }


    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        // Both parameters depend only on activityId: with an empty id neither is sent, and with a
        // valid id external is put even when it is null.
        if (activityId != null && !activityId.isEmpty()) {
            map.put(ACTIVITY_ID, activityId);
            map.put(EXTERNAL, external);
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
                        // For example, {"ret":1,"des":"ok"} has no data key, so content becomes an
                        // empty array and success is called.
                        if (jsonObject.has("data") && !jsonObject.get("data").equals(null)) {
                            JSONArray jsonArray = jsonObject.getJSONArray("data");
                            content = jsonArray;
                        } else {
                            // Resetting to an empty array guarantees a non-null getContent after
                            // success and discards any list from an earlier request.
                            content = new JSONArray();
                        }
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A data value that is not an array, or a missing ret or des, lands here and
                    // content keeps its previous value.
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
        return "http://?/lrvp/api/public/evaluate/evaluate/getUserMicroPointList";
    }

    public JSONArray getContent() {
        return content;
    }

}
