/*
 * Fetches the school list from system/index getSchools and maps the reply's data object to an
 * InteractiveSchoolEntity. The Volley listener hands the raw text to HttpResultModel. Its
 * one-argument onSuccess stores the entity and then calls success(), while a failure passes des to
 * error().
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.entity.InteractiveSchoolEntity;
import com.belnetix.resourceplatform.model.HttpResultModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSchoolList extends HttpBase {

    private static final String TAG = "HttpSchoolList";

    private InteractiveSchoolEntity interactiveSchoolEntity;

    public HttpSchoolList(Context context, String httpServerIP) {
        super(context, httpServerIP);
    }

    @Override
    protected Map<String, String> getParamMap() {
        // The request carries no parameters, so this map is always empty.
        Map<String, String> param = new HashMap<>();
        return param;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/system/index/getSchools";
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
                // Skipped when no callback is set, which leaves any earlier entity in place.
                HttpResultModel httpResultModel = new HttpResultModel(response.toString(), onResultListener);
                httpResultModel.init();
            }
        }
    };

    private HttpResultModel.OnResultListener onResultListener = new HttpResultModel.OnResultListener() {
        @Override
        public void onSuccess(JSONObject data) {
            // Set before success() so the callback can read it through getInteractiveSchoolEntity.
            // If Gson throws here, success() is never called.
            interactiveSchoolEntity = new Gson().fromJson(data.toString(), InteractiveSchoolEntity.class);
            getCallBack().success();
        }

        @Override
        public void onFail(String des) {
            getCallBack().error(des);
        }

        @Override
        public void onCookieError() {}
    };

    public InteractiveSchoolEntity getInteractiveSchoolEntity() {
        return interactiveSchoolEntity;
    }
}
