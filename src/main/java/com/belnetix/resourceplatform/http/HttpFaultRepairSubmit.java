/*
 * Submits a new fault report. setParam stores the reporter's name and phone, a short description,
 * detail text and a school id. getParamMap sends them under founder, callphone, describe, content
 * and siti. The reply is checked by HttpResultModel, and only success or error(des) is reported
 * back.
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
 * 故障提交
 */
public class HttpFaultRepairSubmit extends HttpBase {

    private static final String TAG = "HttpFaultRepairSubmit";

    /**
     * These are the wire keys for the five fields. They differ from the Java names: for example,
     * detail goes out as content and schoolId as siti.
     */
    private final String PARAM_NAME = "founder";
    private final String PARAM_MOBILE = "callphone";
    private final String PARAM_DESCRIBE = "describe";
    private final String PARAM_DETAIL = "content";
    private final String PARAM_SCHOOL_ID = "siti";

    private String name;
    private String mobile;
    private String describe;
    private String detail;
    private int schoolId;

    public HttpFaultRepairSubmit(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(String name, String mobile, String describe, String detail, int schoolId) {
        this.name = name;
        this.mobile = mobile;
        this.describe = describe;
        this.detail = detail;
        this.schoolId = schoolId;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_NAME, name);
        map.put(PARAM_MOBILE, mobile);
        map.put(PARAM_DESCRIBE, describe);
        map.put(PARAM_DETAIL, detail);
        // schoolId is an int, so an unset value goes out as "0". The string fields are put as they
        // are, null included, since HashMap accepts null values.
        map.put(PARAM_SCHOOL_ID, String.valueOf(schoolId));
        return map;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/Maintain/Maintain/addMaintain";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());
            // HttpResultModel runs only when a callback is set, because both result branches call
            // getCallBack() without checking it.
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
