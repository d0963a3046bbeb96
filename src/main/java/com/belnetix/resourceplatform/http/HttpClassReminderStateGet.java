/*
 * Fetches the class-reminder setting from the server. The Volley listener hands the raw response
 * to HttpResultModel, which calls back into onResultListener. On success, the "remind" field of
 * the data sets isEnable, and then the caller's CallBack.success() runs, so the caller can read
 * isEnable() from there.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.model.HttpResultModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpClassReminderStateGet extends HttpBase {
    private static final String TAG = "HttpClassReminderStateGet";
    private final String PARAM_STATE = "remind";
    private Response.Listener listener;
    private HttpResultModel.OnResultListener onResultListener;
    private boolean isEnable;

    public HttpClassReminderStateGet(Context context, String ip) {
        super(context, ip);
        onResultListener = new HttpResultModel.OnResultListener() {
            @Override
            protected void onSuccess(JSONObject data) {
                super.onSuccess(data);
                // isEnable becomes true only when "remind" equals "Y" in any letter case. Any
                // other value sets it to false, and a missing field leaves the earlier value,
                // which is false if it was never set.
                if (data.has(PARAM_STATE)) {
                    try {
                        isEnable = data.getString(PARAM_STATE).equalsIgnoreCase("Y");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                getCallBack().success();
            }

            @Override
            protected void onFail(String des) {
                getCallBack().error(des);
            }

            // A cookie error calls neither success nor error on the callback.
            @Override
            protected void onCookieError() {

            }
        };

        listener = new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                LogHelper.d(TAG, "response:" + o.toString());

                // The response is parsed only when a callback is set, so without one isEnable
                // stays unchanged.
                if (getCallBack() != null) {
                    HttpResultModel httpResultModel = new HttpResultModel(o.toString(), onResultListener);
                    httpResultModel.init();
                }

            }
        };
    }

    @Override
    protected Map<String, String> getParamMap() {
        // The form body is empty, so the request carries only what start() adds, such as the saved
        // cookie.
        Map<String, String> paramMap = new HashMap<>();
        return paramMap;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        // start() replaces the "?" with the server IP.
        return "http://?/lrvp/api/public/Plan/Plan/RemindSchooltime";
    }

    public boolean isEnable(){
        return isEnable;
    }
}
