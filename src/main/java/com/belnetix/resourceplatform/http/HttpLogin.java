/*
 * Logs a user in through user/user login and keeps the profile fields the server returns. setParam
 * must run before the request is built, because getParamMap reads both strings without a null
 * check. The listener first logs a copy of the reply and saves any Cookie through
 * SharedPrefsHelper. On ret 1 it copies the optional profile fields into this object before
 * calling success(), so the getters are filled when that callback runs.
 */
package com.belnetix.resourceplatform.http;

import android.content.Context;

import com.android.volley.Response;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLogin extends HttpBase {

    private static final String TAG = "HttpLogin";
    private String userName, passWord;

    /**
     * Each field is set only when its key is present in a successful reply. A key the server omits
     * leaves null, or the value from an earlier login on the same object.
     */
    private String userUid, userPhoto, nickName, realName, roleType, qrcode;

    public HttpLogin(Context context, String httpServerIP) {
        super(context, httpServerIP);
    }

    public void setParam(String userName, String passWord) {
        this.userName = userName;
        this.passWord = passWord;
    }

    @Override
    protected Response.Listener getListener() {
        return listener;
    }

    @Override
    protected String getHttpPath() {
        return "http://?/lrvp/api/public/user/user/login";
    }

    private Response.Listener listener = new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            try {
                // the session cookie is left out of the log
                JSONObject logged = new JSONObject(((JSONObject) response).toString());
                // The key is removed from a separate copy, so the Cookie is still in response for
                // the parsing below.
                logged.remove("Cookie");
                LogHelper.d(TAG, "response:" + logged.toString(6));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != getCallBack()) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    int ret = jsonObject.getInt("ret");
                    String des = jsonObject.getString("des");
                    // The cookie is saved before ret is checked, so a failed login reply that
                    // carries a Cookie still replaces the stored one.
                    if (jsonObject.has("Cookie")) {
                        String cookie = jsonObject.getString("Cookie");
                        SharedPrefsHelper.setCookie(getContext(), cookie);
                    }
                    if (ret == 1) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data.has("uid")) {
                            userUid = data.getString("uid");
                        }
                        if (data.has("user_photo")) {
                            userPhoto = data.getString("user_photo");
                        }
                        if (data.has("nickname")) {
                            nickName = data.getString("nickname");
                        }
                        if (data.has("real_name")) {
                            realName = data.getString("real_name");
                        }
                        if (data.has("role")) {
                            roleType = data.getString("role");
                        }
                        if (data.has("qrcode")) {
                            qrcode = data.getString("qrcode");
                        }
                        getCallBack().success();
                    } else {
                        getCallBack().error(des);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure here reports the error_server string rather than a
                    // JSON-specific message.
                    String hint = getContext().getResources().getString(R.string.error_server);
                    getCallBack().error(hint);
                }
            }
        }
    };


    @Override
    protected Map<String, String> getParamMap() {
        Map<String, String> param = new HashMap<>();
        // Credentials are sent only as a pair. If either is empty, neither goes in and the request
        // carries an empty map.
        if (!userName.isEmpty() && !passWord.isEmpty()) {
            param.put("username", userName);
            param.put("password", passWord);
        }
        return param;
    }

    /**
     * Each of these getters returns null until a successful reply holding the matching key has
     * been parsed.
     */
    public String getUserUid() {
        return userUid;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getRoleType() {
        return roleType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getQrcode() {
        return qrcode;
    }

}
