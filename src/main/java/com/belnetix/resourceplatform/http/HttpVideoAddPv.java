/*
 * Calls the video/video addpv endpoint with a guid and type and keeps nothing from the reply.
 * setParam fills the two fields that getParamMap sends. The listener only turns ret into
 * success(), or into error() with des.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.common.LogHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpVideoAddPv extends HttpBase {

    private static final String TAG = "HttpVideoDelete";
    private static final String GUID = "guid";
    private static final String TYPE = "type";
    private String guid;
    private String type;

    public HttpVideoAddPv(Context context, String httpServerIP) {
        super(context, httpServerIP);
    }

    /**
     * The argument order is type first, then guid, which is the reverse of how the fields are
     * declared.
     */
    public void setParam(String type, String courseGuid) {
        this.guid = courseGuid;
        this.type = type;
    }

    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> param = new HashMap<>();
        // Both values are put without checks, so unset fields go in as null.
        param.put(GUID, guid);
        param.put(TYPE, type);
        return param;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/video/video/addpv";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            LogHelper.d(TAG, "response:" + response.toString());
            // With no callback, the reply is logged and otherwise ignored.
            if (null != getCallBack()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int ret = jsonObject.getInt("ret");
                    String des = jsonObject.getString("des");
                    if (ret == 1) {
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure passes the exception's own text to error(), not a localized
                    // string.
                    getCallBack().error(e.toString());
                }
            }
        }
    };

}
