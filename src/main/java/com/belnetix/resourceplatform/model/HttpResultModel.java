/*
 * Parses a JSON response with "ret", "des" and "data" keys and routes it to an OnResultListener.
 * ret 1 means success, ret -100 means a cookie error, and any other value is a failure carrying
 * des. When data holds a "page" value, it is parsed with Gson and passed through the two-argument
 * onSuccess.
 */
package com.belnetix.resourceplatform.model;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.entity.PageEntity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpResultModel {
    protected final String KEY_RET = "ret";
    protected final String KEY_DES = "des";
    protected final String KEY_DATA = "data";
    protected final String KEY_PAGE = "page";

    private OnResultListener listener;
    private String result;

    public HttpResultModel(String result,OnResultListener onResultlistener) {
        this.result = result;
        this.listener = onResultlistener;
    }

    public void init(){
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Both ret and des are required; a missing key throws JSONException, and the listener
            // then gets the localized parse-error message instead.
            int ret = jsonObject.getInt(KEY_RET);
            String des = jsonObject.getString(KEY_DES);

            if(listener == null) return;
            if (ret == 1) {
                // An explicit JSON null equals null here, so "data": null reaches onSuccess(null);
                // a missing data key throws and ends in the parse-error path.
                if(!jsonObject.get(KEY_DATA).equals(null)) {
                    JSONObject data = jsonObject.getJSONObject(KEY_DATA);
                    PageEntity pageEntity = getPageEntity(data);
                    if(pageEntity != null) {
                        listener.onSuccess(data,pageEntity);
                    }else {
                        listener.onSuccess(data);
                    }
                } else {
                    listener.onSuccess(null);
                }
            } else if (ret == -100) {
                listener.onCookieError();
            } else {
                listener.onFail(des);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(listener != null){
                String result = ResourcePlatformApplication.getAppContext().getResources().getString(R.string.json_exception_message);
                listener.onFail(result);
            }
        }
    }

    private PageEntity getPageEntity(JSONObject data) {
        if(data == null) return null;

        PageEntity pageEntity = null;
        // Without a page key the result is null, and init falls back to the one-argument
        // onSuccess.
        if(data.has(KEY_PAGE)) {
            try {
                pageEntity = new Gson().fromJson(data.getString(KEY_PAGE),PageEntity.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return pageEntity;
    }


    /**
     * Subclasses must handle cookie errors and failures. The default two-argument onSuccess drops
     * the page and forwards to the one-argument version, which does nothing unless overridden.
     */
    public static abstract class OnResultListener {
        protected  void onSuccess(JSONObject content) {

        }
        protected void onSuccess(JSONObject content,PageEntity pageEntity) {
            onSuccess(content);
        }
        protected abstract void onCookieError();
        protected abstract void onFail(String des);
    }
}
