/*
 * Shows a downloaded document. onCreate reads the path, the file name and the display title from
 * the intent, then tries to build a TbsReaderView. If that works, the view fills fl_reader, and
 * openFile pre-opens the format taken from the name's extension before passing the path. If
 * construction throws IllegalAccessError, openWithViewer hands the file to another app through an
 * ACTION_VIEW intent. Either way, a failure ends in the open_document_failed toast.
 */
package com.belnetix.resourceplatform.video.vod;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * 文档附件预览: opens the downloaded document of extra filePath (type taken from extra fileName)
 * in TBS's TbsReaderView, titled by extra realName. The TBS SDK in use (44286) no longer has that
 * reader (its constructor throws), so the document is then handed to the device's viewer.
 */
public class SecondActivity extends Activity implements TbsReaderView.ReaderCallback {
    private final String TAG = "SecondActivity";

    private TextView tv_back;
    private TextView tv_title;
    private FrameLayout fl_reader;
    private TbsReaderView mTbsReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second);

        String filePath = getIntent().getStringExtra("filePath");
        String fileName = getIntent().getStringExtra("fileName");
        String realName = getIntent().getStringExtra("realName");
        LogHelper.i(TAG, "filePath:" + filePath + " fileName:" + fileName + " realName:" + realName);

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(realName != null ? realName : fileName);

        fl_reader = (FrameLayout) findViewById(R.id.fl_reader);
        // Only IllegalAccessError is caught. The early return skips addView and openFile, so
        // mTbsReaderView stays null and onDestroy leaves it alone.
        try {
            mTbsReaderView = new TbsReaderView(this, this);
        } catch (IllegalAccessError e) {
            LogHelper.i(TAG, "TbsReaderView:" + e.getMessage());
            openWithViewer(filePath, fileName);
            return;
        }
        fl_reader.addView(mTbsReaderView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        openFile(filePath, fileName);
    }

    private void openFile(String filePath, String fileName) {
        // The reader is given a scratch directory under the app's cache dir, which is created on
        // first use.
        File tempDir = new File(getCacheDir(), "TbsReaderTemp");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        // preOpen is asked first with the extension, e.g. "report.docx" gives "docx". Only when it
        // accepts the format is the file opened, with its path and the temp dir passed in a
        // Bundle.
        boolean result = mTbsReaderView.preOpen(parseFormat(fileName), false);
        LogHelper.i(TAG, "preOpen:" + result);
        if (result) {
            Bundle bundle = new Bundle();
            bundle.putString(TbsReaderView.KEY_FILE_PATH, filePath);
            bundle.putString(TbsReaderView.KEY_TEMP_PATH, tempDir.getPath());
            mTbsReaderView.openFile(bundle);
        } else {
            Toast.makeText(this, R.string.open_document_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void openWithViewer(String filePath, String fileName) {
        // The MIME type comes from the lower-cased extension, e.g. "Plan.PDF" gives "pdf" and then
        // application/pdf. An unknown extension yields null, and the intent then carries no type.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(parseFormat(fileName).toLowerCase());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(filePath)), type);
        // When no app can handle the intent, startActivity throws ActivityNotFoundException, which
        // is a RuntimeException. That case becomes a toast instead of a crash.
        try {
            startActivity(intent);
        } catch (RuntimeException e) {
            LogHelper.i(TAG, "viewer:" + e.getMessage());
            Toast.makeText(this, R.string.open_document_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private String parseFormat(String fileName) {
        // Returns the text after the last dot. With no dot, lastIndexOf gives -1, so the whole
        // name comes back, e.g. "README".
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }
}
