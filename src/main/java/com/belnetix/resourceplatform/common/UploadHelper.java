/*
 * Sends one recorded audio file to the platform's evaluation upload endpoint as a multipart POST,
 * together with its name, the seek position and the video guid it belongs to. Construct one helper
 * per file, optionally set a listener, then call upload. The request is tagged with the uuid so
 * that cancel can abort it. The handler records the outcome in uploadState and reports the uuid to
 * the listener, adding the id from the response's "data" field on success.
 */
package com.belnetix.resourceplatform.common;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadHelper {
    private static final String TAG = "UploadHelper";

    /**
     * Values of uploadState; the handler sets START, SUCCESS or FAIL.
     */
    public static final int UPLOAD_STATE_START = 1;
    public static final int UPLOAD_STATE_PAUSE = 2;
    public static final int UPLOAD_STATE_FAIL = 3;
    public static final int UPLOAD_STATE_SUCCESS = 4;
    public static final int UPLOAD_STATE_CANCEL = 5;

    private String guid;
    private long pos;
    private UUID uuid;

    private UploadResultListener uploadResultListener;
    /**
     * Each helper has its own client, so the Cookie header added in upload applies only to this
     * helper's requests.
     */
    private AsyncHttpClient client = new AsyncHttpClient();
    private Context appContext;
    private String filePath;
    private String fileName;
    private int uploadState;

    /**
     * Both callbacks pass back the uuid given at construction so the caller can match the result
     * to its item.
     */
    public interface UploadResultListener {
        void success(UUID uuid, String id);
        void fail(UUID uuid);
    }

    public UploadHelper(Context appContext, String filePath, String fileName, UUID uuid, String
            guid, long pos) {
        this.appContext = appContext;
        this.filePath = filePath;
        this.fileName = fileName;
        this.guid = guid;
        this.pos = pos;
        this.uuid = uuid;
        this.uploadState = UPLOAD_STATE_START;
        LogHelper.d(TAG, "filePath:" + filePath + ", fileName:" + fileName + ", uuid:" + uuid +
                ", guid:" + guid + ", pos:" + pos);
    }

    public void setUploadResultListener(UploadResultListener listener) {
        uploadResultListener = listener;
    }

    public void upload() {
        RequestParams params = new RequestParams();
        File file = new File(filePath);
        try {
            // If the file cannot be opened, the exception is only printed and the request is still
            // sent.
            params.put("uploadfile", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("name", fileName);
        params.put("seektime", pos);
        params.put("video_guid", guid);
        // Read with its port, unlike the RTMP URLs, because the HTTP request must reach the stored
        // port.
        String ip = SharedPrefsHelper.getPlatformIp(appContext);
        String s = "http://%1$s/%2$s";
        String url = String.format(s, ip, "/lrvp/api/public/evaluate/evaluate/uploadAudio");
        client.addHeader("Cookie", SharedPrefsHelper.getCookie(appContext));
        // The uuid tag is how cancel finds this request.
        client.post(appContext, url, params, handler).setTag(uuid);
    }

    public void cancel() {
        // true allows a request that is already running to be interrupted.
        client.cancelRequestsByTAG(uuid, true);
    }

    private AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
        @Override
        public void onStart() {
            LogHelper.d(TAG, "update start");
            uploadState = UPLOAD_STATE_START;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            String content = "";
            String id = "";
            // The body is rebuilt one byte per char, and each char is also logged.
            for (int j = 0; j < responseBody.length; j++) {
                content += (char) responseBody[j];
                LogHelper.d(TAG,""+(char)responseBody[j]);
            }
            // A body that is not JSON, or that lacks "data", leaves id as "", and success is still
            // reported with that empty id.
            try {
                JSONObject jsonObject = new JSONObject(content);
                if (jsonObject.has("data")) {
                    id = jsonObject.getString("data");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            LogHelper.d(TAG, "update success:");
            uploadState = UPLOAD_STATE_SUCCESS;
            if (uploadResultListener != null) {
                uploadResultListener.success(uuid, id);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable
                error) {
            LogHelper.d(TAG, "update fail");
            uploadState = UPLOAD_STATE_FAIL;
            if (uploadResultListener != null) {
                uploadResultListener.fail(uuid);
            }
        }
    };
}
