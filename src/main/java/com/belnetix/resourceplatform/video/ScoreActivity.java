/*
 * A rating dialog activity that submits a star rating for one item and hands the chosen rating
 * back to its caller. The caller passes a ScoreInfo extra holding the item's guid and type.
 * VideoScore posts message 201 (success) or 202 (failure) to mHandler, and on 201 the activity
 * returns the rating and closes.
 */
package com.belnetix.resourceplatform.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.video.utils.operator.VideoScore;

import java.io.Serializable;

public class ScoreActivity extends Activity implements View.OnClickListener {
    private Button btn_cancel;
    private Button btn_submit;
    private RatingBar rb_score;

    private String guid;
    private String type;

    /**
     * This shadows Activity.RESULT_OK, so callers must compare the result code against
     * ScoreActivity.RESULT_OK, which is 101.
     */
    public static final int RESULT_OK = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score);

        getBundle();

        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(this);

        rb_score = (RatingBar) findViewById(R.id.rbar_score);
    }

    private void getBundle() {
        // Requires a Serializable extra under "ScoreInfo"; without it this line throws and the
        // activity fails to start.
        ScoreInfo scoreinfo = (ScoreInfo) getIntent().getExtras().getSerializable("ScoreInfo");
        guid = scoreinfo.guid;
        type = scoreinfo.type;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_submit:
                scoreVideo();//提交
                break;
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // On success the raw star rating, not the doubled score, is returned as the
                // "score" extra.
                case 201:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.putExtra("score",rb_score.getRating());
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
                case 202:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Turns the star rating into a whole number from 0 to 10 and submits it; e.g. 3.5 stars
     * becomes 7.0 and is sent as "7". A missing or empty guid or type returns without sending
     * anything.
     */
    public void scoreVideo(){
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        float score = rb_score.getRating();
        score = score*2;
        String scoreStr = String.valueOf((int)score);
        if(guid == null || guid.isEmpty() || type == null || type.isEmpty()){
            return;
        }

        VideoScore videoScore = new VideoScore(getApplicationContext(),mHandler);
        videoScore.setIp(ip);
        videoScore.setParam(null,guid,scoreStr,type);
        videoScore.start();
    }

    public static class ScoreInfo implements Serializable {
        public String guid;
        public String type;
        public ScoreInfo(String videoguid,String objectType){
            guid = videoguid;
            type = objectType;
        }
    }
}
