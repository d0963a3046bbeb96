/*
 * Requests one page of the live listing from live/live getList and keeps the returned content
 * array and its page counters. The caller picks the page with setParam, and getParamMap builds the
 * query from those fields. The listener fills content, pagesCount and currentPageNo before calling
 * success(), so the getters should be read from that callback or after it.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLiveList extends HttpBase {

    private static final String TAG = "HttpLiveList";

    private int pageId;
    private int rowsPerPage;

    private int pagesCount;// 总页数
    private int currentPageNo;// 当前页码

    private JSONArray content;

    private final String KEY_STATUS = "status";
    public HttpLiveList(Context context, String httpServerIP) {
        super(context, httpServerIP);
    }

    /**
     * Changes only the page. A rowsPerPage set by an earlier two-argument call stays in effect.
     */
    public void setParam(int pageId) {
        this.pageId = pageId;
    }

    public void setParam(int pageId, int rowsPerPage) {
        this.setParam(pageId);
        this.rowsPerPage = rowsPerPage;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> param = new HashMap<>();
        param.put("page_id", String.valueOf(pageId));
        // For example, setParam(3) on a fresh object gives {page_id=3, status=able}, while
        // setParam(3, 20) adds per_page=20. Any value of 0 or below omits per_page.
        if (rowsPerPage > 0) {
            param.put("per_page", String.valueOf(rowsPerPage));
        }
        // status=able goes with every request, whatever the page settings.
        param.put(KEY_STATUS, "able");
        return param;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/live/live/getList";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                // The four-space indent is only for the log. A failure here is printed and does
                // not stop the parsing below.
                LogHelper.d(TAG, "response:" + ((JSONObject) response).toString(4));
            } catch (JSONException e){
                e.printStackTrace();
            }
            // With no callback, nothing is parsed and the previous content and counters remain.
            if (null != getCallBack()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int ret = jsonObject.getInt("ret");
                    String des = jsonObject.getString("des");
                    if (ret == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        content = data.getJSONArray("content");
                        // Both counters come from the nested data.page object. If page or either
                        // key is missing, the catch reports error_json, but content has already
                        // been replaced by then.
                        pagesCount = data.getJSONObject("page").getInt("pagesCount");
                        currentPageNo = data.getJSONObject("page").getInt("currentPageNo");
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getCallBack().error(getContext().getString(R.string.error_json));
                }
            }
        }
    };

    public JSONArray getContent() {
        return content;
    }

    public int getPagesCount() {
        return pagesCount;
    }

    public int getCurrentPageNo() {
        return currentPageNo;
    }
}
