/*
 * Fetches course details by id. The id is sent only when non-empty. The listener keeps the reply's
 * data object and calls success when ret is 1, and otherwise calls error(des). getVideoInfo
 * returns that course data, which stays null until a successful reply.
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

public class HttpGetCourseInfo extends HttpBase {

    private static final String TAG = "HttpGetCourseInfo";

    /**
     * The request key is id, even though the field is named guid.
     */
    private static final String GUID = "id";

    private String guid;
    private JSONObject videoInfo;

    public HttpGetCourseInfo(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(String guid) {
        this.guid = guid;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        // A null or empty guid leaves the key out, so the request then carries no parameters.
        if(guid != null && !guid.isEmpty()) {
            map.put(GUID, guid);
        }
        return map;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/course/course/getCourseInfo";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());
            if(getCallBack() != null) {
                try {
                    // isSuc is set only after data has been read. So a data value that is not an
                    // object throws before success can be reported, and the call ends in
                    // error_json instead.
                    boolean isSuc = false;
                    JSONObject obj = new JSONObject(response.toString());
                    int ret = obj.getInt("ret");
                    String des = obj.getString("des");
                    if(ret == 1) {
                        videoInfo = obj.getJSONObject("data");
                        isSuc = true;
                    }
                    if(isSuc) {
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

    public JSONObject getVideoInfo() {
        return videoInfo;
    }
}
