/*
 * Settings screen whose only behaviour is a back control that closes the activity.
 */
package com.belnetix.resourceplatform.center;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belnetix.resourceplatform.R;

/**
 * 设置页面：只有标题和返回按钮。
 */
public class SettingActivity extends Activity {

    private ImageView ivBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        // The layout must contain ivBack, otherwise setting the listener fails on a null view.
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
