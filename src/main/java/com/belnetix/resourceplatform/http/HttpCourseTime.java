/*
 * Requests a course time plan and turns the reply into a CourseTimeEntity. The class supplies the
 * base class with an empty parameter map, a fixed path and a response listener. The listener logs
 * the reply. When a callback is set, it hands the reply text to HttpResultModel together with
 * onResultListener. That listener's onSuccess parses the data object with Gson and stores it
 * before signalling success, so callers read the result through getCourseTimeEntity once success
 * fires.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.entity.CourseTimeEntity;
import com.belnetix.resourceplatform.model.HttpResultModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCourseTime extends HttpBase {
    private static final String TAG = "HttpCourseTime";
    private CourseTimeEntity courseTimeEntity;

    public HttpCourseTime(Context context, String ip) {
        super(context, ip);
    }

    @Override
    protected Map<String, String> getParamMap() {
        // The request takes no parameters; each call returns a new, empty map.
        Map<String, String> params = new HashMap<>();
        return params;
    }
    private HttpResultModel.OnResultListener onResultListener = new HttpResultModel.OnResultListener() {
        @Override
        public void onSuccess(JSONObject dataJson) {
            Gson gson = new Gson();
            // The entity is stored before success() is called, so the callback can already read it
            // through getCourseTimeEntity.
            courseTimeEntity = gson.fromJson(dataJson.toString(), CourseTimeEntity.class);
            getCallBack().success();
        }

        @Override
        public void onFail(String des) {
            // Forwards the failure description unchanged to the callback's error method.
            getCallBack().error(des);
        }

        @Override
        public void onCookieError() {
        }

    };
    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object o) {
            try {
                // Casts the reply to JSONObject so it can be pretty-printed with an indent of 4. A
                // JSONException here is only printed and does not stop parsing below.
                LogHelper.d(TAG, "response:" + ((JSONObject) o).toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // With no callback set, the reply is logged but not parsed, so courseTimeEntity keeps
            // whatever value it had before.
            if (getCallBack() != null) {
                HttpResultModel resultModel = new HttpResultModel(o.toString(), onResultListener);
                resultModel.init();
            }

        }

    };

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/Plan/Plan/index";
    }

    public CourseTimeEntity getCourseTimeEntity() {
        return courseTimeEntity;
    }

}
