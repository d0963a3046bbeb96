/*
 * Reports a micro-lesson's current playback position to the platform server and passes the
 * server's verdict to a callback. A caller sets the lesson guid and position through setParam. The
 * base class then pulls the request parameters from getParamMap, the target from getHttpPath and
 * the response handler from getListener. The listener reads a JSON reply and maps it to the
 * callback's success or error branch.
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

/**
 * Description: 添加微课进度
 */
public class HttpWeikeAddSeekTime extends HttpBase {
    private static final String TAG = "HttpWeikeAddSeekTime";
    private static final String GUID = "guid";
    private static final String SEEK_TIME = "seekTime";
    private String guid;
    private long currentSeekTime;


    public HttpWeikeAddSeekTime(Context context, String defaultPlatformIp) {
        super(context, defaultPlatformIp);
    }

    /**
     * 设置参数
     *
     * @param guid            微课guid
     * @param currentSeekTime 当前进度
     */
    public void setParam(String guid, long currentSeekTime) {
        this.guid = guid;
        this.currentSeekTime = currentSeekTime;
    }

    @Override
    protected Map<String, String> getParamMap() {
        // Built fresh on each call from the fields set by setParam. A null or empty guid is left
        // out entirely, while seekTime is always sent, as "0" if setParam was never called.
        Map<String, String> paramMap = new HashMap<String, String>();
        if (guid != null && !guid.isEmpty()) {
            paramMap.put(GUID, guid);
        }
        paramMap.put(SEEK_TIME, String.valueOf(currentSeekTime));

        return paramMap;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/micro/knowledge/addSeektime";
    }


    /**
     * Expects a JSON object with an integer "ret" and a string "des". A ret of 1 means success,
     * and any other value passes des to error. A missing key or an unparsable body lands in the
     * JSONException branch and reports the generic JSON error string. With no callback set, the
     * response is only logged.
     */
    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());

            if (getCallBack() != null) {
                try {
                    JSONObject result = new JSONObject(response.toString());
                    int ret = result.getInt("ret");
                    String des = result.getString("des");
                    if (ret == 1) {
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
