/*
 * Checks an invitation code for an activity. setParam stores the activity id and the code, and
 * getParamMap sends them as activity_id and invita_code. The listener turns the reply's ret into
 * success or error(des) and keeps no data from the reply.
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

public class HttpEvaluationVerify extends HttpBase {

    private static final String TAG = "HttpEvaluationVerify";

    private static final String INVITA_CODE = "invita_code";

    private String id;
    private String invitaCode;

    public HttpEvaluationVerify(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(String id, String invitaCode) {
        this.id = id;
        this.invitaCode = invitaCode;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("activity_id", id);
        map.put(INVITA_CODE, invitaCode);
        return map;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/evaluate/evaluate/verifyCode";
    }

    /**
     * Runs only when a callback is set. Only ret 1 counts as success; any other value passes the
     * server's des to error. A reply that is missing ret or des, or is not parsable as JSON,
     * raises JSONException and is reported with the error_json string.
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
}
