/*
 * Sends one synchronous POST and returns the whole response body as text. The connection gets 10 s
 * timeouts, a form content type, the saved cookie if there is one, and a fixed-length UTF-8 body.
 * The reply is read only on status 200. Every error path returns the same empty string, so callers
 * can't tell a failure from an empty reply.
 */
package com.belnetix.utils;

import android.content.Context;

import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking form POST for worker threads. The body is already joined as "k=v&..." (or null) and
 * the stored session cookie goes along. Returns the response text, or "" on any failure.
 */
public class HttpRequest {
    private static final String TAG = "HttpRequest";
    private static final int TIMEOUT = 10000;

    public static String sendPost(Context context, String url, String param) {
        if (url == null || url.isEmpty())
            return "";
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String cookie = SharedPrefsHelper.getCookie(context);
            if (cookie != null && !cookie.isEmpty())
                conn.setRequestProperty("Cookie", cookie);
            byte[] body = (param == null ? "" : param).getBytes("UTF-8");
            // Fixed-length mode sends the exact byte count as Content-Length and streams the body
            // without buffering it. The length counts UTF-8 bytes, not characters, so "é" counts
            // as 2.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.flush();
            out.close();

            int code = conn.getResponseCode();
            // Any status other than 200 is logged and treated as a failure.
            if (code != HttpURLConnection.HTTP_OK) {
                LogHelper.e(TAG, "response code " + code + " for " + url);
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int len;
            while ((len = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            in.close();
            return buffer.toString("UTF-8");
        } catch (Exception e) {
            LogHelper.e(TAG, "post " + url + " failed: " + e);
            return "";
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }
}
