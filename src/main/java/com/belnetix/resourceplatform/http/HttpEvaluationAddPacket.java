/*
 * Saves an evaluation comment with its click time for an activity and remembers the id the server
 * assigns. Callers set the fields through one of the setParam overloads; getParamMap turns them
 * into request parameters, and the listener parses the JSON reply. On ret 1 the listener stores
 * data.id as editId and signals success; on any other ret it passes des to error. Later calls on
 * the same instance send the stored editId as edit_id, so the instance's state carries over
 * between requests.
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

public class HttpEvaluationAddPacket extends HttpBase {
    private static final String TAG = "HttpEvaluationAddPacket";
    private static final String COMMENT = "comment";
    private static final String CLICKTIME = "clicktime";
    private static final String EDIT_ID = "edit_id";
    private String des;
    private String id;
    private long clickTime;
    private String comment;
    private String editId;

    public HttpEvaluationAddPacket(Context context, String ip) {
        super(context, ip);
    }

    /**
     * Sets the three core fields and leaves editId untouched, so an id from an earlier
     * four-argument call or an earlier successful reply is still sent.
     */
    public void setParam(String id, long clickTime, String comment) {
        this.id = id;
        this.clickTime = clickTime;
        this.comment = comment;
    }

    /**
     * Delegates to the three-argument form first, then overrides editId. A null editId here drops
     * edit_id from the request.
     */
    public void setParam(String id, long clickTime, String comment, String editId) {
        setParam(id, clickTime, comment);
        this.editId = editId;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        // Each field is added only when set: null strings are left out of the map.
        if (id != null) {
            map.put("activity_id", id);
        }
        // clickTime defaults to 0, so 0 is treated as unset and never sent. For example, 1500 is
        // sent as "1500".
        if (clickTime != 0) {
            map.put(CLICKTIME, String.valueOf(clickTime));
        }
        if (comment != null) {
            map.put(COMMENT, comment);
        }
        if (editId != null) {
            map.put(EDIT_ID, editId);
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
                    // des is read before branching, so getDes returns the server message after
                    // both success and failure. A missing ret or des key throws and takes the JSON
                    // error path.
                    des = jsonObject.getString("des");
                    if (ret == 1) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // Keeps the saved record's id, so getEditId returns it and the next
                        // request from this instance carries it as edit_id.
                        editId = dataJson.getString("id");
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Any malformed reply, or a missing data.id on success, is reported with the
                    // localized error_json text instead of the server's des.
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
        return "http://?/lrvp/api/public/evaluate/evaluate/saveMicroteachingInfo";
    }

    public String getDes() {
        return des;
    }

    public String getEditId() {
        return editId;
    }
}
