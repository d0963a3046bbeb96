/*
 * Shows a lecture's attachments in a list and, on tap, fetches the chosen file and opens it in an
 * image or document viewer. The host activity supplies the attachment data through the CallBack
 * interface once the fragment's activity exists. preview() queues a system DownloadManager request
 * and registers a DownloadObserver. Each change the observer reports runs queryDownloadStatus(),
 * which starts the viewer once the download succeeds. download() instead streams a file on a plain
 * thread into external storage. The fields mFileName, mRequestId and bStartIntent carry state
 * between preview() and the observer callbacks.
 */
package com.belnetix.resourceplatform.video;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.adapter.EnclosureAdapter;
import com.belnetix.resourceplatform.video.utils.info.Info;
import com.belnetix.resourceplatform.video.vod.ImageActivity;
import com.belnetix.resourceplatform.video.vod.SecondActivity;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class EnclosureFragment extends Fragment implements TbsReaderView.ReaderCallback {
    private Info info;

    public static final int WHAT_GET_BUNDLE_INFO = 1;
    public static final int WHAT_UPDATE_SCORE = 2;

    private CallBack callBack;

    private ListView listView;
    private WebView webView;

    private final String TAG = "DetailFragment";
    private EnclosureAdapter enclosureAdapter;

    //下载
    private DownloadManager mDownloadManager;
    /**
     * Only the most recent request id is kept, so a later preview() replaces it and onDestroy
     * removes only that one.
     */
    private long mRequestId;
    private String mFileName, mFilePath;
    private DownloadObserver mDownloadObserver;

    /**
     * Guards against starting the viewer more than once, since the observer can fire several times
     * after success; preview() resets it for each new file.
     */
    private boolean bStartIntent = false;
    private String mRealName;

    //全局的handle
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_GET_BUNDLE_INFO:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (callBack == null) {
            callBack = (CallBack) activity;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mDownloadObserver != null) {
            if (getActivity() != null) {
                getActivity().getContentResolver().unregisterContentObserver(mDownloadObserver);
            }
            mDownloadObserver = null;
        }
        if (mDownloadManager != null) {
            mDownloadManager.remove(mRequestId);
            mDownloadManager = null;
        }
    }

    /**
     * Reads the DownloadManager row for mRequestId and logs its progress. Only on
     * STATUS_SUCCESSFUL with no viewer started yet does it pick a viewer by mFileName's extension.
     * The cursor is closed in finally even if a column lookup throws.
     */
    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mRequestId);
        Cursor c = null;
        try {
            if (mDownloadManager != null) {
                c = mDownloadManager.query(query);
            }
            if (c != null && c.moveToFirst()) {
                int bytesDLIdx = c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                int bytesTLIdx = c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                Log.i("downloadUpdate: ", c.getInt(bytesDLIdx) + " " + c.getInt(bytesTLIdx) + " " + downloadStatus);

                //最终状态,成功下载完成
                if (DownloadManager.STATUS_SUCCESSFUL == downloadStatus && !bStartIntent) {
                    // Image extensions go to ImageActivity; every other downloaded type falls to
                    // SecondActivity.
                    if (mFileName.endsWith(".png") || mFileName.endsWith(".jpg") || mFileName.endsWith(".gif") || mFileName.endsWith(".bmp")) {
                        bStartIntent = true;
                        Intent intent = new Intent(getActivity(), ImageActivity.class);
                        // getLocalFile() resolves to the same Downloads/testdownload directory the
                        // request was queued into, so the viewer receives the path where the file
                        // lands.
                        intent.putExtra("filePath", getLocalFile().getPath());
                        intent.putExtra("fileName", mFileName);
                        intent.putExtra("realName", mRealName);

                        startActivity(intent);
                    } else {
                        bStartIntent = true;
                        Log.i("Detail lijie", "why");
                        Intent intent = new Intent(getActivity(), SecondActivity.class);
                        intent.putExtra("filePath", getLocalFile().getPath());
                        intent.putExtra("fileName", mFileName);
                        intent.putExtra("realName", mRealName);
                        startActivity(intent);
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_enclosure, container, false);
        listView = (ListView) v.findViewById(R.id.lv_enclosure);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The raw position is passed through here, because this plain ListView has no
                // pull-to-refresh header.
                preview(i);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (callBack != null) {
            info = callBack.getInfo();
            if (info != null) {
                mHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
                enclosureAdapter = new EnclosureAdapter(info.videoFile, this, info.speaker);
                listView.setAdapter(enclosureAdapter);
            }
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
    }

    private String parseName(String url) {
        String fileName = null;
        try {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } finally {
            if (TextUtils.isEmpty(fileName)) {
                fileName = String.valueOf(System.currentTimeMillis());
            }
        }
        return fileName;
    }

    /**
     * Implemented by the hosting activity. getBackPress() being true makes the download observer
     * ignore change notifications.
     */
    public interface CallBack {
        Info getInfo();

        void setDetailHandler(Handler handler);

        boolean getBackPress();
    }

    /**
     * Builds the file URL from the saved platform IP and the entry's path, then branches on the
     * URL's extension. Image and office/PDF types both queue a hidden-notification DownloadManager
     * request into Downloads/testdownload; the observer does the rest.
     */
    public void preview(int index) {
        bStartIntent = false;
        String url;
        String ip = SharedPrefsHelper.getPlatformIp(getActivity());

        String fileType;
        url = "http://" + ip + "/" + info.videoFile.get(index).getPath();
        fileType = info.videoFile.get(index).getName();
        mRealName = fileType;

        if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".gif") || url.endsWith(".bmp")) {
            mFileName = parseName(url);
            // When the entry's display name ends in .txt, any ".doc" in the local name is replaced
            // with ".txt", so a server name "notes.doc" is stored as "notes.txt".
            if (fileType.endsWith(".txt"))
                mFileName = mFileName.replace(".doc", ".txt");
            // mFileName has to be set before this call, since getLocalFile() builds its path from
            // it.
            mFilePath = getLocalFile().getPath();
            // Any earlier observer is dropped before a new one is registered, so at most one is
            // registered at a time.
            if (mDownloadObserver != null) {
                getActivity().getContentResolver().unregisterContentObserver(mDownloadObserver);
            }
            mDownloadObserver = new DownloadObserver(new Handler());
            // Passing true for notifyForDescendants makes the observer hear changes to any
            // download under this URI, which is why queryDownloadStatus filters by request id.
            getActivity().getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownloadObserver);

            mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "testdownload/" + mFileName);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            mRequestId = mDownloadManager.enqueue(request);
        } else if (url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls") || url.endsWith(".xlsx") || url.endsWith(".ppt") || url.endsWith(".pptx") || url.endsWith(".pdf")) {
            mFileName = parseName(url);
            if (fileType.endsWith(".txt"))
                mFileName = mFileName.replace(".doc", ".txt");
            mFilePath = getLocalFile().getPath();
            if (mDownloadObserver != null) {
                getActivity().getContentResolver().unregisterContentObserver(mDownloadObserver);
            }
            mDownloadObserver = new DownloadObserver(new Handler());
            getActivity().getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownloadObserver);

            mDownloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "testdownload/" + mFileName);
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            mRequestId = mDownloadManager.enqueue(request);
        } else if (fileType.endsWith(".pdf")) {
            Toast.makeText(getActivity(), "pdf", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(getActivity(), SecondActivity.class);
            intent.putExtra("filePath", "/storage/emulated/0/Download/QQMail/水稻蛋白质改良的研究进展.pdf");
            intent.putExtra("fileName", "水稻蛋白质改良的研究进展.pdf");
            startActivity(intent);
        }

    }

    /**
     * Copies one attachment on a background thread into the external storage root under the
     * entry's name, then toasts on the UI thread. Any failure is logged and both streams are
     * closed in finally.
     */
    public void download(final int i) {
        if (info.videoFile != null) {
            // The activity is captured before the thread starts, so the toast can still be posted
            // from the worker thread.
            final Activity activity = getActivity();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        String ip = SharedPrefsHelper.getPlatformIp(getActivity());
                        URL myURL;
                        String path;
                        path = Environment.getExternalStorageDirectory().getAbsolutePath();
                        long time = System.currentTimeMillis();
                        Log.i("DOWNLOAD", "startTime=" + time);

                        String url = "http://" + ip + "/" + info.videoFile.get(i).getPath();
                        Log.i("DOWNLOAD", "url=" + url);
                        String filename = info.videoFile.get(i).getName();
                        myURL = new URL(url);
                        URLConnection conn = myURL.openConnection();
                        conn.connect();
                        is = conn.getInputStream();
                        int fileSize = conn.getContentLength();//根据响应获取文件大小
                        // A reported content length of zero aborts before any output file is
                        // created.
                        if (fileSize == 0) throw new RuntimeException("无法获知文件大小 ");
                        if (is == null) throw new RuntimeException("stream is null");

                        File file1 = new File(path);
                        if (!file1.exists()) {
                            file1.mkdirs();
                        }

                        File outFile = new File(path, filename);
                        String basePath = file1.getCanonicalPath();
                        // The name is rejected when its canonical path does not sit under the
                        // storage root plus a trailing separator; e.g. "../x" resolves outside and
                        // throws.
                        if (!outFile.getCanonicalPath().startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator)) {
                            throw new RuntimeException("invalid file name: " + filename);
                        }

                        fos = new FileOutputStream(outFile);
                        Log.i("lijie", path + "/" + filename);
                        int downLoadFileSize = 0;
                        byte buf[] = new byte[1024];
                        while (true) {
                            int numread = is.read(buf);
                            if (numread == -1) {
                                break;
                            }
                            fos.write(buf, 0, numread);
                            downLoadFileSize += numread;
                        }
                        Log.i("DOWNLOAD", "download success");
                        Log.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - time));


                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity.getApplicationContext(), R.string.already_download_message, Toast.LENGTH_LONG).show();
                            }
                        });
                        is.close();
                    } catch (Exception ex) {
                        Log.e("DOWNLOAD", "error: " + ex.getMessage(), ex);
                    } finally {
                        try {
                            if (fos != null) fos.close();
                        } catch (Exception e) {
                            Log.e("DOWNLOAD", "close error: " + e.getMessage(), e);
                        }
                        try {
                            if (is != null) is.close();
                        } catch (Exception e) {
                            Log.e("DOWNLOAD", "close error: " + e.getMessage(), e);
                        }
                    }
                }
            }).start();
        }
    }

    private File getLocalFile() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/testdownload/", mFileName);
    }

    /**
     * Each notification re-queries the tracked download unless the host reports a back press in
     * progress.
     */
    private class DownloadObserver extends ContentObserver {

        private DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (!callBack.getBackPress()) {
                Log.i("downloadUpdate: ", "onChange(boolean selfChange, Uri uri)");
                queryDownloadStatus();
            }
        }
    }
}
