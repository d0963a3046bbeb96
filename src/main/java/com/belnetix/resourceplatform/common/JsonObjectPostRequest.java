/*
 * Sends a Volley POST with the given map as form parameters and parses the reply body as a JSON
 * object. When the response headers carry a Set-Cookie entry, its value is copied into the parsed
 * object under the key "Cookie" for listeners to read. setSendCookie puts a cookie into the
 * request headers for a later call.
 */
package com.belnetix.resourceplatform.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectPostRequest extends Request<JSONObject> {
    private static final String TAG = "JsonObjectPostRequest";
    private Response.Listener<JSONObject> listener;
    private Map<String, String> paramMap;
    private Map<String, String> header = new HashMap<>(1);


    /**
     * Volley form-encodes the map returned by getParams into the POST body; a null or empty map
     * sends no body.
     */
    public JsonObjectPostRequest(String url, Response.Listener<JSONObject> lis, Response.ErrorListener errorListener, Map<String, String> map){
        super(Request.Method.POST, url, errorListener);
        paramMap = map;
        listener = lis;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return paramMap;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse networkResponse) {
        try {
            // The charset comes from the Content-Type header, and Volley's default is used when
            // the header gives none.
            String json = new String(
                    networkResponse.data,
                    HttpHeaderParser.parseCharset(networkResponse.headers));
            String cookies = null;
            // Pull the first "Set-Cookie=..." entry, ended by ';', ',' or '}', out of the header map's string form
            Pattern p = Pattern.compile("Set-Cookie=[^;,}]*[;,}]");
            // Volley's header map prints as {name=value, ...}, which is why ',' and '}' also end a
            // match.
            Matcher m = p.matcher(networkResponse.headers.toString());
            if (m.find()){
                cookies = m.group();
                LogHelper.d(TAG, "cookie from server received");
                // Drops the 11 characters of "Set-Cookie=" and the trailing ';', ',' or '}', so
                // "Set-Cookie=abc;" becomes "abc".
                cookies = cookies.substring(11, cookies.length() -1);
                JSONObject jsonObject = new JSONObject(json);
                // put replaces any "Cookie" field that the server already sent in the body.
                jsonObject.put("Cookie", cookies);
                return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(networkResponse));
            }else{
                JSONObject jsonObject = new JSONObject(json);
                return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(networkResponse));
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject jsonObject) {
        listener.onResponse(jsonObject);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return header;
    }

    /**
     * getHeaders returns this map when the request is sent, so call this before adding the request
     * to the queue; a second call replaces the earlier value.
     */
    public void setSendCookie(String cookies){
        System.out.println("send cookie");
        header.put("Cookie", cookies);
    }
}
