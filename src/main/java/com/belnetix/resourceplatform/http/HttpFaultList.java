/*
 * Loads a page of faults filtered by status. setParam stores the status, the page and an optional
 * page size, and the listener passes the reply to HttpResultModel. The two-argument onSuccess
 * keeps the PageEntity and a Gson-mapped FaultListEntity before calling success, so getPageEntity
 * and getFaultListEntity are read after that callback.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.entity.FaultListEntity;
import com.belnetix.resourceplatform.entity.PageEntity;
import com.belnetix.resourceplatform.model.HttpResultModel;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障列表
 */
public class HttpFaultList extends HttpBase {

    private static final String TAG = "HttpFaultList";

    /**
     * These values are sent as the status parameter. HttpFaultRepairComplete also compares against
     * TYPE_NOT_SOLVE to choose its request path.
     */
    public static final int TYPE_NOT_SOLVE = 1;
    public static final int TYPE_NEED_CONFIRM = 2;
    public static final int TYPE_HAVE_SOLVED = 3;

    private final String PARAM_TYPE = "status";

    private int type;

    private int pageId;
    private int rowsPerPage;//每页行数

    private PageEntity page;
    private FaultListEntity faultListEntity;

    public HttpFaultList(Context context, String httpIp) {
        super(context, httpIp);
    }

    public void setParam(int type, int pageId, int rowsPerPage) {
        this.type = type;
        this.pageId = pageId;
        this.rowsPerPage = rowsPerPage;
    }

    /**
     * This overload leaves rowsPerPage at whatever an earlier three-argument call set, so per_page
     * may still be sent.
     */
    public void setParam(int type, int pageId) {
        this.type = type;
        this.pageId = pageId;
    }
    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> map = new HashMap<>();
        map.put(PARAM_TYPE, String.valueOf(type));
        // page_id is always sent, even as 0 when never set, while per_page is sent only when
        // positive. Example: setParam(2, 1) on a fresh object gives {status=2, page_id=1}.
        map.put("page_id", String.valueOf(pageId));
        if (rowsPerPage > 0) {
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
        return "http://?/lrvp/api/public/Maintain/Maintain/index";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                LogHelper.d(TAG, "response:" + ((JSONObject)response).toString(4));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(getCallBack() != null) {
                HttpResultModel model = new HttpResultModel(response.toString(), onResultListener);
                model.init();
            }
        }
    };

    private HttpResultModel.OnResultListener onResultListener = new HttpResultModel.OnResultListener() {
        @Override
        protected void onSuccess(JSONObject content, PageEntity pageEntity) {
            super.onSuccess(content, pageEntity);
            page = pageEntity;
            faultListEntity = new Gson().fromJson(content.toString(), FaultListEntity.class);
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

    public PageEntity getPageEntity() {
        return page;
    }

    public FaultListEntity getFaultListEntity() {
        return faultListEntity;
    }
}
