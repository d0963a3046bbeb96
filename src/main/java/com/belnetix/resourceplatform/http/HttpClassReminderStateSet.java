/*
 * Sends the class-reminder on/off setting to the server. The caller picks the state with setParam
 * before start(), and getParamMap turns it into "remind" with the value 1 or 0. The response goes
 * through HttpResultModel to onResultListener, which forwards success, or the failure text, to the
 * CallBack.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.model.HttpResultModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpClassReminderStateSet extends HttpBase {
    private static final String TAG = "HttpClassReminderStateSet";
    private final String PARAM_STATE = "remind";
    private final int STATE_ENABLE = 1;
    private final int STATE_DISABLE = 0;
    private Response.Listener listener;
    private HttpResultModel.OnResultListener onResultListener;
    private boolean enable;

    public HttpClassReminderStateSet(Context context, String ip) {
        super(context, ip);
        onResultListener = new HttpResultModel.OnResultListener() {
            @Override
            public void onSuccess(JSONObject data) {
                getCallBack().success();
            }

            @Override
            public void onFail(String des) {
                getCallBack().error(des);
            }

            // A cookie error calls neither success nor error on the callback.
            @Override
            public void onCookieError() {

            }
        };

        listener = new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                LogHelper.d(TAG, "response:" + o.toString());

                // The response is parsed only when a callback is set; without one the result is
                // only logged.
                if (getCallBack() != null) {
                    HttpResultModel httpResultModel = new HttpResultModel(o.toString(), onResultListener);
                    httpResultModel.init();
                }

            }
        };
    }

    /**
     * Must be called before start(), which reads getParamMap at that time. If it is never called,
     * enable stays false and the request turns the reminder off.
     */
    public void setParam(boolean enable) {
        this.enable = enable;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> paramMap = new HashMap<>();
        // Example: setParam(true) sends remind=1, and setParam(false) sends remind=0.
        if (enable)
            paramMap.put(PARAM_STATE, String.valueOf(STATE_ENABLE));
        else
            paramMap.put(PARAM_STATE, String.valueOf(STATE_DISABLE));
        return paramMap;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/Plan/Plan/updataRemind";
    }
}
