/*
 * Fetches a paged evaluation list filtered by type. The setParam overloads chain, each adding one
 * field, and getParamMap sends type plus page_id and per_page only when they are non-zero. The
 * listener stores data.content and data.page.pagesCount and then calls success, so getContent and
 * getPagesCount are read after that callback.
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

public class HttpEvaluationList extends HttpBase {

    private static final String TAG = "HttpEvaluationList";

    /**
     * TYPE is the request key for the type value; TYPE_LIVE, TYPE_WAIT and TYPE_REPLAY are values
     * for that key.
     */
    public static final String TYPE = "type";
    public static final String TYPE_LIVE = "live";
    public static final String TYPE_WAIT = "wait";
    public static final String TYPE_REPLAY = "replay";

    private String type;

    /**
     * Zero means unset, and getParamMap then leaves the key out. These fields persist across
     * calls, so calling setParam(type) alone keeps an earlier pageId.
     */
    private int pageId;
    private int rowsPerPage;//每页行数

    private JSONArray content;
    private int pagesCount;//总页数

    public HttpEvaluationList(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(String type) {
        this.type = type;
    }

    public void setParam(String type, int pageId) {
        setParam(type);
        this.pageId = pageId;
    }

    public void setParam(String type, int pageId, int rowsPerPage) {
        setParam(type, pageId);
        this.rowsPerPage = rowsPerPage;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put(TYPE, type);
        // Example: setParam("live", 2) on a fresh object gives {type=live, page_id=2} with no
        // per_page, because rowsPerPage is still 0.
        if (pageId != 0) {
            map.put("page_id", String.valueOf(pageId));
        }
        if (rowsPerPage != 0) {
            map.put("per_page", String.valueOf(rowsPerPage));
        }
        return map;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/evaluate/evaluate/getList";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());
            if(getCallBack() != null) {
                try {
                    JSONObject obj = new JSONObject(response.toString());
                    int ret = obj.getInt("ret");
                    String des = obj.getString("des");
                    if(ret == 1) {

                        // org.json represents a JSON null as JSONObject.NULL, and its equals(null)
                        // returns true. So a data:null reply is reported as error(des) even though
                        // ret is 1. An absent data key throws instead and ends in error_json.
                        if (obj.get("data").equals(null)) {
                            getCallBack().error(des);
                            return;
                        } else {
                            //正常情况
                            if (obj.getJSONObject("data").has("content")) {
                                content =
                                        obj.getJSONObject("data").getJSONArray("content");
                            }
                            if (obj.getJSONObject("data").has("page")) {
                                pagesCount = obj.getJSONObject("data").getJSONObject("page").getInt("pagesCount");
                            }
                        }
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
}
