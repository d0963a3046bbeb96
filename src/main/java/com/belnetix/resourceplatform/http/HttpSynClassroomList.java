/*
 * Fetches one page of entries from syn/syn index as a SynClassListEntity with its PageEntity.
 * setParam chooses the page and optional page size, which getParamMap turns into the query.
 * HttpResultModel parses the raw reply and reports through onResultListener, which stores both
 * results and then calls success(), or passes des to error().
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.entity.PageEntity;
import com.belnetix.resourceplatform.entity.SynClassListEntity;
import com.belnetix.resourceplatform.model.HttpResultModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpSynClassroomList extends HttpBase {

    private static final String TAG = "HttpSynClassroomList";

    private int pageId;
    private int rowsPerPage;

    private SynClassListEntity synClassList;

    private PageEntity page;

    public HttpSynClassroomList(Context context, String httpServerIP) {
        super(context, httpServerIP);
    }

    /**
     * Changes only the page. rowsPerPage from an earlier two-argument call still applies.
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
        // For example, setParam(2, 15) gives {page_id=2, per_page=15}, while setParam(2) on a
        // fresh object sends only page_id=2.
        if (rowsPerPage > 0) {
            param.put("per_page", String.valueOf(rowsPerPage));
        }
        return param;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/syn/syn/index";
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
                // A new model per reply. With no callback set, the stored list and page are left
                // untouched.
                HttpResultModel httpResultModel = new HttpResultModel(response.toString(), onResultListener);
                httpResultModel.init();
            }
        }
    };

    private HttpResultModel.OnResultListener onResultListener = new HttpResultModel.OnResultListener() {
        @Override
        protected void onSuccess(JSONObject content, PageEntity page) {
            super.onSuccess(content, page);
            // The list is mapped before page is stored, so if Gson throws, neither field changes
            // and success() is not called.
            synClassList = new Gson().fromJson(content.toString(), SynClassListEntity.class);
            HttpSynClassroomList.this.page = page;
            getCallBack().success();
        }

        @Override
        public void onFail(String des) {
            getCallBack().error(des);
        }

        @Override
        public void onCookieError() {}
    };

    public PageEntity getPageEntity() {
        return page;
    }

    public SynClassListEntity getSynclassListEntity() {
        return synClassList;
    }
}
