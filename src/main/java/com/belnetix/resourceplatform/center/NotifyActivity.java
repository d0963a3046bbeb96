/*
 * Shows one notice passed in through intent extras. start packs the title, content and time into
 * an Intent, and onCreate reads them back after binding the views. TimeHelper turns the time into
 * the displayed text.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.utils.TimeHelper;

/**
 * 通知详情：标题、发布时间和内容。
 */
public class NotifyActivity extends Activity {

    /**
     * These keys are private, so start is the only code here that writes the extras onCreate
     * reads.
     */
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CONTENT = "content";
    private static final String EXTRA_TIME = "time";

    private ImageView ivBack;
    private TextView tvTitle;
    private TextView tvTime;
    private TextView tvContent;

    /**
     * time is the notice's timestamp in seconds.
     */
    public static void start(Context context, String title, String content, long time) {
        Intent intent = new Intent(context, NotifyActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        intent.putExtra(EXTRA_TIME, time);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        // The views must be bound before the extras are written into them.
        initViews();
        Intent intent = getIntent();
        tvTitle.setText(intent.getStringExtra(EXTRA_TITLE));
        tvContent.setText(intent.getStringExtra(EXTRA_CONTENT));
        // A missing time extra falls back to 0 before it is formatted.
        tvTime.setText(TimeHelper.getDateTimeFromTimestamp(intent.getLongExtra(EXTRA_TIME, 0)));
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTime = (TextView) findViewById(R.id.tvTime);
        tvContent = (TextView) findViewById(R.id.tvContent);
    }
}
