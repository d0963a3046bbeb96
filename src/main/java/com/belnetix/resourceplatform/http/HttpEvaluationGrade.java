/*
 * Submits a score, its per-item breakdown and a comment for an activity, and reports whether the
 * server accepted them. setParam stores the four values, and getParamMap sends all of them. The
 * listener parses the reply, stores des for getDes, and calls success only when ret is 1;
 * otherwise it passes des to error. A parse failure reports the error_json string.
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

public class HttpEvaluationGrade extends HttpBase {
    private static final String TAG = "HttpEvaluationGrade";
    private static final String SCORE_ITEMS = "score_items";
    private static final String SCORE = "score";
    private static final String COMMENT = "comment";
    private String id;
    private int score;
    private String scoreItems;
    private String comment;
    private String des;

    public HttpEvaluationGrade(Context context, String ip) {
        super(context, ip);
    }

    /**
     * Must be called before the request is built, since getParamMap reads these fields. Before the
     * first call, score is 0 and the strings are null.
     */
    public void setParam(String id, int score, String scoreItems, String comment) {
        this.id = id;
        this.score = score;
        this.scoreItems = scoreItems;
        this.comment = comment;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        // Every parameter is put unconditionally, so null strings become null map values rather
        // than being omitted.
        map.put("activity_id", id);
        // The int score is sent as decimal text; for example, 85 becomes "85", and an unset score
        // sends "0".
        map.put(SCORE, String.valueOf(score));
        map.put(SCORE_ITEMS, scoreItems);
        map.put(COMMENT, comment);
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
                    // Stored before the ret check so getDes reflects the latest reply, whether it
                    // succeeded or failed.
                    des = jsonObject.getString("des");
                    // Only ret equal to 1 means the grade was accepted; any other value passes des
                    // to error().
                    if (ret == 1) {
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed text, or a missing ret or des key, is reported with the localized
                    // error_json message, and des keeps its earlier value.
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
        return "http://?/lrvp/api/public/evaluate/evaluate/grade";
    }

    public String getDes() {
        return des;
    }

}
