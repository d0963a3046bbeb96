/*
 * Shows one synchronous classroom. start() launches it with a classroom id; onCreate reads that
 * id, binds the views and sends an HTTP request. The success callback fills in the title, speaker,
 * main classroom and interactive-classroom list, then places a LivePlayFragment for the returned
 * play URL. The fragment's orientation callback goes to mOnScreenOrientationChangeListener, and a
 * failed request only shows a toast with the returned message.
 */
package com.belnetix.resourceplatform.live;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.entity.SynClassEntity;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpSynClassroomInfo;
import com.belnetix.resourceplatform.play.BasePlayFragmentNew;

/**
 * 同步课堂播放界面
 */
public class SynClassroomPlayActivity extends FragmentActivity {
    /**
     * Intent extra key for the classroom id; start() writes it and initVariables reads it.
     */
    public static final String EXTRA_ID = "id";

    private TextView txtTitle;
    private TextView txtSpeaker;
    private TextView txtMainClassroom;
    private ListView listView;

    private String id;

    /**
     * Toggles between the two orientations: portrait is switched to landscape and anything else to
     * portrait, so repeated calls alternate.
     */
    private BasePlayFragmentNew.OnScreenOrientationChangeListener mOnScreenOrientationChangeListener = new BasePlayFragmentNew.OnScreenOrientationChangeListener() {
        @Override
        public void onScreenOrientationChange() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    public static void start(Activity activity, String id) {
        Intent intent = new Intent(activity, SynClassroomPlayActivity.class);
        intent.putExtra(EXTRA_ID, id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syn_classroom_play);
        initVariables();
        // initVariables runs first so id is set before loadData sends it as the request parameter,
        // and the views are found before the request so updateUi can fill them.
        initViews();
        loadData();
    }

    private void initViews() {
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtSpeaker = (TextView) findViewById(R.id.txtSpeaker);
        txtMainClassroom = (TextView) findViewById(R.id.txtMainClassroom);
        listView = (ListView) findViewById(R.id.listView);
    }


    /**
     * Without the extra, id stays null and is still passed to the request as the parameter.
     */
    private void initVariables() {
        if (getIntent().hasExtra(EXTRA_ID)) {
            id = getIntent().getStringExtra(EXTRA_ID);
        }
    }

    private void loadData() {
        httpRequest();
    }

    /**
     * Reuses the fragment the manager already holds under the tag, such as one restored after the
     * activity was recreated, and otherwise creates one with a single stream. The listener is set
     * in both cases because it refers to this activity instance. commitAllowingStateLoss lets the
     * transaction run even when the callback arrives after the activity state was saved.
     */
    private void addPlayFragment(String playUrl,String title) {
        LivePlayFragment fragment;
        if(getSupportFragmentManager().findFragmentByTag("LivePlayFragment")!=null){
            fragment = (LivePlayFragment)getSupportFragmentManager().findFragmentByTag("LivePlayFragment");
        }else{
            fragment = LivePlayFragment.newInstance(playUrl, title);
        }
        fragment.setOnScreenOrientationChangeListener(mOnScreenOrientationChangeListener);

        getSupportFragmentManager().beginTransaction().replace(R.id.layoutPlay,fragment ,"LivePlayFragment").commitAllowingStateLoss();
    }


    private void httpRequest() {
        // The request targets the platform address kept in shared preferences; volley is final so
        // the callback can read the parsed entity from it.
        final HttpSynClassroomInfo volley = new HttpSynClassroomInfo(getApplicationContext(), SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        volley.setParam(id);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                updateUi(volley.getSynClassEntity());
            }

            @Override
            public void error(String result) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();

    }

    private void updateUi(SynClassEntity synClassEntity) {
        txtTitle.setText(synClassEntity.getName());
        // The speaker is appended to the text the view already shows rather than replacing it; the
        // main classroom line below works the same way.
        txtSpeaker.setText(txtSpeaker.getText().toString() + synClassEntity.getSpeaker());
        txtMainClassroom.setText(txtMainClassroom.getText().toString() + synClassEntity.getMainClass());
        // Each interactive classroom name becomes one list row drawn with item_textview.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getApplicationContext(), R.layout.item_textview, synClassEntity.getInteractiveClass());
        listView.setAdapter(adapter);
        addPlayFragment(synClassEntity.getPlayUrl(),synClassEntity.getName());
    }
}
