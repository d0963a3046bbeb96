/*
 * Looks up one record by id through the syn/syn seeSynID endpoint and maps the reply's data object
 * to a SynClassEntity. setParam stores the id that getParamMap sends. The raw reply goes to
 * HttpResultModel, whose outcome lands in onResultListener, which stores the entity before
 * success() or forwards des to error().
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.entity.SynClassEntity;
import com.belnetix.resourceplatform.model.HttpResultModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSynClassroomInfo extends HttpBase {

    private static final String TAG = "HttpSynClassroomInfo";

    private final String PARAM_ID = "id";

    private String id;

    private SynClassEntity synClassEntity;

    public HttpSynClassroomInfo(Context context, String httpServerIP) {
        super(context, httpServerIP);
    }

    public void setParam(String id) {
        this.id = id;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> param = new HashMap<>();
        // The id is put without a check. If setParam was never called, the map holds id mapped to
        // null, which HashMap accepts.
        param.put(PARAM_ID, id);
        return param;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/syn/syn/seeSynID";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                LogHelper.d(TAG, "response:" + ((JSONObject) response).toString(4));
            } catch (JSONException e){
                e.printStackTrace();
            }
            if (null != getCallBack()) {
                // With no callback, no model is built and synClassEntity keeps its earlier value.
                HttpResultModel httpResultModel = new HttpResultModel(response.toString(), onResultListener);
                httpResultModel.init();
            }
        }
    };

    private HttpResultModel.OnResultListener onResultListener = new HttpResultModel.OnResultListener() {
        @Override
        public void onSuccess(JSONObject data) {
            // If Gson throws while mapping, the assignment and success() are both skipped, so the
            // earlier entity remains.
            synClassEntity = new Gson().fromJson(data.toString(), SynClassEntity.class);
            getCallBack().success();
        }

        @Override
        public void onFail(String des) {
            getCallBack().error(des);
        }

        @Override
        public void onCookieError() {}
    };

    public SynClassEntity getSynClassEntity() {
        return synClassEntity;
    }
}
