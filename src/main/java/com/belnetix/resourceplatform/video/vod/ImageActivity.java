/*
 * Shows one image file full screen. onCreate reads the file path and the title from the starting
 * intent, wires the back text to close the screen, and decodes the file straight into the image
 * view on the main thread.
 */
package com.belnetix.resourceplatform.video.vod;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;

/**
 * 图片附件预览: shows the downloaded image file of extra filePath, titled by extra realName.
 */
public class ImageActivity extends Activity {
    private final String TAG = "ImageActivity";

    private TextView tv_back;
    private TextView tv_title;
    private ImageView iv_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        String filePath = getIntent().getStringExtra("filePath");
        String realName = getIntent().getStringExtra("realName");
        LogHelper.i(TAG, "filePath:" + filePath + " realName:" + realName);

        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(realName);

        iv_image = (ImageView) findViewById(R.id.iv_image);
        // decodeFile returns null when the path is null or the file can't be decoded, and the view
        // then shows no picture. The whole file is decoded at its full size in one step.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        iv_image.setImageBitmap(bitmap);
    }
}
