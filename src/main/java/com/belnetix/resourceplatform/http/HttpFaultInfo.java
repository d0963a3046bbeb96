/*
 * Loads one fault record by id. The listener logs the reply and, when a callback is set, hands its
 * text to HttpResultModel, whose result listener decides the outcome. onSuccess maps the content
 * object into a FaultEntity with Gson and then calls success, so getFaultEntity holds data only
 * after that. onFail forwards des to error.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.entity.FaultEntity;
import com.belnetix.resourceplatform.model.HttpResultModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障详情
 */
public class HttpFaultInfo extends HttpBase {

    private static final String TAG = "HttpFaultInfo";

    private final String PARAM_ID = "id";

    private String id;

    private FaultEntity faultEntity;

    public HttpFaultInfo(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(String id) {
        this.id = id;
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
        return "http://?/lrvp/api/public/Maintain/Maintain/seeMaintain";
    }

    /**
     * Pretty-printing with an indent of 4 can throw JSONException. It is caught here so that a
     * logging failure does not stop the reply from being processed below.
     */
    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                LogHelper.d(TAG, "response:" + ((JSONObject)response).toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (getCallBack() != null) {
                HttpResultModel model = new HttpResultModel(response.toString(), onResultListener);
                model.init();
            }
        }
    };

    private HttpResultModel.OnResultListener onResultListener = new HttpResultModel.OnResultListener() {
        @Override
        public void onSuccess(JSONObject content) {
            // Gson fills FaultEntity fields from matching JSON names. The entity is stored before
            // success is called, so the callback can already read it through getFaultEntity.
            faultEntity = new Gson().fromJson(content.toString(), FaultEntity.class);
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

    public FaultEntity getFaultEntity() {
        return faultEntity;
    }
}
