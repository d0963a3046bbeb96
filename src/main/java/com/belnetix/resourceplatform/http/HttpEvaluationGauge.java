/*
 * Fetches the gauge information for one activity and keeps the reply's data object. setParam
 * stores the activity id, getParamMap sends it, and the listener parses the reply. On ret 1 the
 * listener stores the data object for getData and signals success; any other ret passes des to
 * error. A reply that cannot be parsed is reported with the error_json string.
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

public class HttpEvaluationGauge extends HttpBase {
    private static final String TAG = "HttpEvaluationGauge";
    private String id;
    private JSONObject data;

    public HttpEvaluationGauge(Context context, String ip) {
        super(context, ip);
    }

    public void setParam(String id) {
        this.id = id;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        // Added unconditionally, so a null id is put into the map as a null value.
        map.put("activity_id", id);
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
                        // Throws if data is missing or is not an object, which routes to the JSON
                        // error path. On failure, data keeps its previous value.
                        data = jsonObject.getJSONObject("data");
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The localized error_json text replaces the server message whenever parsing
                    // throws.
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
        return "http://?/lrvp/api/public/evaluate/evaluate/getGaugeinfo";
    }

    public JSONObject getData() {
        return data;
    }


}
