/*
 * Fetches the plan for one lesson slot, given as a day index and a lesson index, and keeps the
 * result as a CourseInfoEntity. The response goes through HttpResultModel. On success, Gson maps
 * the data object onto CourseInfoEntity and then CallBack.success() runs, so getCourseInfoEntity()
 * returns the result from inside that callback.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.entity.CourseInfoEntity;
import com.belnetix.resourceplatform.model.HttpResultModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpCourseInfo extends HttpBase {
    private static final String TAG = "HttpCourseInfo";
    private final String PARAM_WEEK_INDEX = "day";
    private final String PARAM_COURSE_INDEX = "lesson";
    private final String PARAM_SELF = "self";
    private Response.Listener listener;
    private HttpResultModel.OnResultListener onResultListener;
    /**
     * -1 marks a parameter as unset, and getParamMap leaves out any field still at -1.
     */
    private int weekIndex = -1;
    private int courseIndex = -1;
    private int self = -1;
    private CourseInfoEntity courseInfoEntity;

    public HttpCourseInfo(Context context, String ip) {
        super(context, ip);
        onResultListener = new HttpResultModel.OnResultListener() {
            @Override
            public void onSuccess(JSONObject data) {
                // With null data, courseInfoEntity keeps its earlier value, which is null before
                // the first success.
                if (data != null)
                    courseInfoEntity = new Gson().fromJson(data.toString(), CourseInfoEntity.class);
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

        listener = new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                try {
                    // The response is cast to JSONObject so it can be pretty-printed with an
                    // indent of four. A JSONException from printing is only logged and does not
                    // stop the callback below.
                    LogHelper.d(TAG, "response:" + ((JSONObject) o).toString(4));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The response is parsed only when a callback is set, so without one
                // courseInfoEntity stays unchanged.
                if (getCallBack() != null) {
                    HttpResultModel httpResultModel = new HttpResultModel(o.toString(), onResultListener);
                    httpResultModel.init();
                }

            }
        };
    }

    /**
     * The two-argument form leaves self as it is, which is -1 unless the three-argument form ran
     * earlier on this instance.
     */
    public void setParam(int weekIndex, int courseIndex) {
        this.weekIndex = weekIndex;
        this.courseIndex = courseIndex;
    }

    public void setParam(int weekIndex, int courseIndex, int self) {
        this.weekIndex = weekIndex;
        this.courseIndex = courseIndex;
        this.self = self;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> paramMap = new HashMap<>();
        // Indexes are kept zero-based here and sent one-based: weekIndex 0 and courseIndex 2
        // become day=1 and lesson=3. self is sent unchanged.
        if (weekIndex != -1)
            paramMap.put(PARAM_WEEK_INDEX, String.valueOf(weekIndex + 1));
        if (courseIndex != -1)
            paramMap.put(PARAM_COURSE_INDEX, String.valueOf(courseIndex + 1));
        if (self != -1)
            paramMap.put(PARAM_SELF, String.valueOf(self));
        return paramMap;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/Plan/Plan/seekPlan";
    }

    /**
     * Null until a successful response with data arrives.
     */
    public CourseInfoEntity getCourseInfoEntity() {
        return courseInfoEntity;
    }
}
