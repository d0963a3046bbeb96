/*
 * Opens an external scanner app through the zxing scan intent when the screen first appears, and
 * again on each button tap, then puts the scanned text into the result view. A missing scanner
 * shows a toast instead.
 */
package com.belnetix.resourceplatform.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;

/**
 * Scans a QR code with the device's scanner app and shows the text it read.
 */
public class ScanCodeActivity extends Activity {
    private static final String TAG = "ScanCodeActivity";
    /**
     * Handled by any installed app answering this action; if none does, starting it throws
     * ActivityNotFoundException.
     */
    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    private static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";
    /**
     * Lets onActivityResult tell the scan reply from any other result.
     */
    private static final int REQUEST_SCAN = 1;
    private TextView txtScanResult;

    /**
     * Callers pass the application context, hence the new task.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ScanCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_code);
        txtScanResult = (TextView) findViewById(R.id.txtScanResult);
        Button btnScan = (Button) findViewById(R.id.btnScan);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan();
            }
        });
        // Scans only on first creation; after a rotation or restore the scanner is not relaunched,
        // and the button rescans.
        if (savedInstanceState == null)
            startScan();
    }

    private void startScan() {
        Intent intent = new Intent(ACTION_SCAN);
        // Asks the scanner for QR codes only.
        intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
        try {
            startActivityForResult(intent, REQUEST_SCAN);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.scan_no_scanner, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan or empty reply leaves the earlier result shown.
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra(EXTRA_SCAN_RESULT);
            LogHelper.d(TAG, "scan result:" + result);
            if (result != null)
                txtScanResult.setText(result);
        }
    }
}
