/*
 * Moves one fault to its next state. setParam stores the fault id and its current status; only the
 * id is sent, while getHttpPath uses the status to pick the endpoint. The reply goes through
 * HttpResultModel, which reports success or error(des) without keeping any data.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.model.HttpResultModel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 故障确认/已处理
 */
public class HttpFaultRepairComplete extends HttpBase {

    private static final String TAG = "HttpFaultRepairComplete";

    private final String PARAM_ID = "id";

    private String id;
    /**
     * type is not sent as a parameter; it only selects the path. So setParam must run before the
     * request path is read.
     */
    private int type;

    public HttpFaultRepairComplete(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(String id, int type) {
        this.id = id;
        this.type = type;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_ID, id);
        return map;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        // Example: type 1 (TYPE_NOT_SOLVE) uses updataMaintain, while 2, 3 or the default 0 all
        // use achieveMaintain.
        if (type == HttpFaultList.TYPE_NOT_SOLVE) {
            return "http://?/lrvp/api/public/Maintain/Maintain/updataMaintain";
        } else {
            return "http://?/lrvp/api/public/Maintain/Maintain/achieveMaintain";
        }
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());
            if(getCallBack() != null) {
                HttpResultModel model = new HttpResultModel(response.toString(), onResultListener);
                model.init();
            }
        }
    };

    private HttpResultModel.OnResultListener onResultListener = new HttpResultModel.OnResultListener() {
        @Override
        public void onSuccess(JSONObject content) {
            getCallBack().success();
        }

        @Override
        public void onFail(String des) {
            getCallBack().error(des);
        }

        @Override
        public void onCookieError() {

        }
    };
}
