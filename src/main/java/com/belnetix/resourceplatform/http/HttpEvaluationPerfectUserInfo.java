/*
 * Submits a participant's details for an activity. setParam stores the activity id, uid and real
 * name and computes a number. getParamMap then sends these four values as activity_id, uid,
 * full_name and work_unit.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class HttpEvaluationPerfectUserInfo extends HttpBase {

    private static final String TAG = "HttpEvaluationPerfectUserInfo";

    private String activityId;
    private String uid;
    private String realName;

    private int randomNo;

    public HttpEvaluationPerfectUserInfo(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(String activityId, String uid, String realName) {
        this.activityId = activityId;
        this.uid = uid;
        this.realName = realName;

        Random random = new Random(1000);
        // currentTimeMillis plus nextInt is computed as a long. intValue keeps only its low 32
        // bits, so randomNo can be negative and is then sent as a signed decimal string in
        // work_unit.
        randomNo = Long.valueOf(System.currentTimeMillis() + random.nextInt()).intValue();
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put("activity_id", activityId);
        map.put("uid", uid);
        map.put("full_name", realName);
        map.put("work_unit", String.valueOf(randomNo));
        return map;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/evaluate/evaluate/perfectUserInfo";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {

        }
    };
}
