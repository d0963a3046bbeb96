/*
 * Deletes one evaluation record by id and reports whether the server accepted it. setParam stores
 * the id; getParamMap sends it as the only parameter. The listener parses the reply text and
 * signals success only when ret is 1; otherwise it passes the server's des to error. The last des
 * is kept for getDes, and a malformed reply is reported with the error_json string.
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

public class HttpEvaluationDelPacket extends HttpBase {
    private static final String TAG = "HttpEvaluationAddPacket";
    private static final String COMMENT = "comment";
    private static final String CLICKTIME = "clicktime";
    private String des;
    private String id;

    public HttpEvaluationDelPacket(Context context, String ip) {
        super(context, ip);
    }

    public void setParam(String id) {
        this.id = id;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        // A null id leaves the map empty, so the request carries no parameters.
        if (id != null) {
            map.put("id", id);
        }
        return map;
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object o) {
            LogHelper.d(TAG, "response:" + o.toString());
            // Without a callback, the reply is only logged and des is not updated.
            if (getCallBack() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(o.toString());
                    int ret = jsonObject.getInt("ret");
                    // Stored before branching, so getDes holds the server message after both
                    // outcomes.
                    des = jsonObject.getString("des");
                    // Only ret equal to 1 counts as success; any other value, for example 0,
                    // passes des to error().
                    if (ret == 1) {
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Missing ret or des keys, or text that is not a JSON object, end here with
                    // the localized error_json message.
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
        return "http://?/lrvp/api/public/evaluate/evaluate/delMicroteachingInfo";
    }

    public String getDes() {
        return des;
    }

}
