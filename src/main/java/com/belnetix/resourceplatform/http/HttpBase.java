/*
 * Base for the app's POST requests, which all go through one Volley queue shared by every
 * instance. A subclass supplies a URL template, optional form parameters and a response listener.
 * start() puts the stored server IP into the template, attaches the saved cookie and queues a
 * JsonObjectPostRequest. Failures go to a default error listener that turns the Volley error into
 * a message for the CallBack, which the subclass listeners also use to report their results.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.belnetix.resourceplatform.common.JsonObjectPostRequest;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.utils.VolleyErrorUtils;

import java.util.Map;

public abstract class HttpBase {
    private static final String TAG = "HttpBase";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAIL = -1;
    public static final int RESULT_COOKIE_ERROR = -100;
    protected static final String ACTIVITY_ID = "activity_id";
    protected static final String PAGE_ID = "page_id";
    protected static final String PER_PAGE = "per_page";
    protected static final String PAGE = "page";
    protected static final String CURRENT_PAGE_NO = "currentPageNo";
    protected static final String PAGES_COUNT = "pagesCount";
    protected static final String UID = "uid";
    private String ip;
    private String url;
    private Context context;
    private CallBack callBack;
    private RequestQueue requestQueue;
    private static RequestQueue sharedQueue;
    private static Context sharedQueueContext;

    /**
     * One queue serves the whole application, and a new application object gets a new one.
     */
    public static synchronized RequestQueue getSharedQueue(Context context) {
        // The queue is rebuilt when none exists yet or when the application context differs from
        // the one it was built with. The method is synchronized so that two threads cannot each
        // create a queue.
        if (sharedQueue == null || sharedQueueContext != context.getApplicationContext()) {
            sharedQueueContext = context.getApplicationContext();
            sharedQueue = Volley.newRequestQueue(sharedQueueContext);
        }
        return sharedQueue;
    }

    public HttpBase(Context context, String ip) {
        this.ip = ip;
        this.context = context;
        requestQueue = getSharedQueue(context);
    }

    public void start() {
        if (getHttpPath() != null && !getHttpPath().isEmpty())
            url = getHttpPath().replaceFirst("\\?", ip);

        LogHelper.d(TAG, "url:" + url);
        if (getParamMap() != null)
            LogHelper.i(TAG, "param:" + getParamMap().toString());

        // getParamMap is called again here, so a subclass that builds a new map on each call gives
        // the request its own map.
        JsonObjectPostRequest request = new JsonObjectPostRequest(url, getListener(), getErrorListener(), getParamMap());
        String cookie = SharedPrefsHelper.getCookie(context);
        // An empty cookie string means no cookie is stored, and the request goes out without one.
        if (!cookie.isEmpty())
            request.setSendCookie(cookie);
        requestQueue.add(request);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * callback must be set before start(),if you want to know the result
     * of the request.
     *
     * @return call back object
     */
    protected CallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    protected abstract String getHttpPath();

    protected Map<String, String> getParamMap() {
        return null;
    }

    protected abstract Response.Listener getListener();

    /**
     * Logs the error and calls error() with the text from VolleyErrorUtils, but only when a
     * callback is set; subclasses may override this.
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.e(TAG, volleyError.toString());

                if (getCallBack() != null) {
                    String result = VolleyErrorUtils.getMessage(volleyError, getContext());
                    getCallBack().error(result);
                }
            }
        };
    }


    /**
     * success() carries no data, so subclasses expose their results through their own getters, to
     * be read inside success().
     */
    public interface CallBack {
        void success();

        void error(String des);
    }
}
