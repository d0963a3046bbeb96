/*
 * Runs a live evaluation screen: a play fragment in a fixed frame above a four-page ViewPager
 * (detail, chat, grade, packet) that stays in step with a RadioGroup. onCreate reads the id passed
 * through start(). That id feeds the chat info and the user-info request, and the fragments read
 * it through the callback getters, along with the guid they set and the playback position the play
 * fragment reports. When the reported position reaches the duration, a one-time countdown dialog
 * closes the activity after five seconds. Callers of the callback methods toggle a voice overlay
 * whose bars flicker on a self-reposting runnable, and back in landscape returns to portrait
 * instead of finishing.
 */
package com.belnetix.resourceplatform.evaluation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.chat.ChatFragment;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpEvaluationPerfectUserInfo;
import com.belnetix.resourceplatform.play.BasePlayFragment;
import com.belnetix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LiveEvaluationActivity extends FragmentActivity implements
        EvaluationDetailFragment.EventCallback, EvaluationGradeFragment.EventCallback, EvaluationPacketFragment.EventCallback, EvaluationPlayFragment.EventCallback {

    /**
     * Key under which start() stores the id and getIntentData() reads it back.
     */
    private static final String EXTRA_ID = "extra.id";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity Context such as the
     * application context, which Android rejects without that flag.
     */
    public static void start(Context appContext, String id) {
        Intent intent = new Intent(appContext, LiveEvaluationActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(intent);
    }

    /**
     * Leaves id null when the extra is absent, and getInfo() and httpPerfectUserInfo() then pass
     * that null along; must run before initView(), whose chat fragment reads id.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_ID))
            id = intent.getStringExtra(EXTRA_ID);
    }

    private ViewPager vp_content;
    private RadioGroup rg_navigation;
    private ImageView iv_tab_line;
    private RadioButton rb_detail_divider, rb_interaction_divider, rb_comment_divider, rb_packet_divider;
    private RelativeLayout rl_layout;
    private RelativeLayout rl_layout_cancel;
    private ImageView ivVoiceBarHigh,ivVoiceBarMiddle,ivVoiceBarLow;
    /**
     * Created in a field initializer, so it binds to the looper of the thread constructing the
     * activity, the main thread, and the runnable can touch views.
     */
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // The runnable reposts itself before checking visibility; hiding rl_layout removes it,
            // so the 200 ms loop runs only while the layout is shown.
            handler.postDelayed(this, 200);//每0.2秒触发一次
            // Only the middle and high bars change and the low bar is never touched, so temp 0
            // shows one bar, 1 shows two and 2 shows all three.
            if(rl_layout.getVisibility() == View.VISIBLE){
                Random random = new Random();
                int temp = random.nextInt(3);
                if(temp == 0){
                    ivVoiceBarMiddle.setVisibility(View.INVISIBLE);
                    ivVoiceBarHigh.setVisibility(View.INVISIBLE);
                }else if(temp == 1){
                    ivVoiceBarMiddle.setVisibility(View.VISIBLE);
                    ivVoiceBarHigh.setVisibility(View.INVISIBLE);
                }else if(temp == 2){
                    ivVoiceBarMiddle.setVisibility(View.VISIBLE);
                    ivVoiceBarHigh.setVisibility(View.VISIBLE);
                }
                Log.i("devtest10",""+temp);
            }

        }
    };

    private String id;
    private String guid;
    /**
     * Last values from mOnPosChangeListener, widened from the int arguments it receives.
     */
    private long pos;
    private long duration;
    /**
     * Set once the countdown starts so later position reports cannot open a second dialog or
     * timer.
     */
    private boolean isCountDownDialogRun = false;
    private CountDownTimer countDown;
    private AlertDialog countDownDialog;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    /**
     * Speaker and topic are accepted to satisfy the callback interfaces and are discarded.
     */
    @Override
    public void setSpeaker(String speaker) {

    }

    @Override
    public void setTopic(String topic) {

    }

    @Override
    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * Back is always consumed: portrait finishes, landscape only requests portrait and stays open.
     * Other keys return false without calling super, so the activity's default key handling is
     * skipped for them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                finish();
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            return true;
        }

        return false;
    }

    @Override
    public long getPos() {
        return pos;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * The visibility check keeps repeated calls from posting a second copy of the runnable, which
     * would double the flicker rate.
     */
    @Override
    public void showCancelSendUp() {
        if(rl_layout.getVisibility()!= View.VISIBLE){
            rl_layout.setVisibility(View.VISIBLE);
            handler.postDelayed(runnable, 200);//每0.2秒触发一次
        }
    }

    /**
     * Removing the callback first matters because the runnable reposts itself whether or not the
     * overlay is visible; calling this while already hidden is harmless.
     */
    @Override
    public void hideCancelSendUp() {
        handler.removeCallbacks(runnable);
        rl_layout.setVisibility(View.GONE);
    }

    /**
     * A separate overlay from rl_layout, shown and hidden without any animation loop.
     */
    @Override
    public void showCancelSend() {
        rl_layout_cancel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCancelSend() {
        rl_layout_cancel.setVisibility(View.GONE);
    }

    /**
     * Flips by the current configuration: portrait requests landscape, anything else requests
     * portrait. The requested orientation then stays fixed until toggled again or back is pressed.
     */
    private BasePlayFragment.OnScreenOrientationChangeListener mOnScreenOrientationChangeListener = new BasePlayFragment.OnScreenOrientationChangeListener() {
        @Override
        public void onScreenOrientationChange() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    };

    /**
     * duration is stored before the comparison, so pos is checked against the value just reported.
     * For example, pos 60000 and duration 60000 open the dialog. A report of pos 0 with duration 0
     * also opens it at once.
     */
    private BasePlayFragment.OnPosChangeListener mOnPosChangeListener = new BasePlayFragment.OnPosChangeListener() {
        @Override
        public void onPosChange(int pos, int duration) {
            LiveEvaluationActivity.this.pos = pos;
            LiveEvaluationActivity.this.duration = duration;
            if (pos >= LiveEvaluationActivity.this.duration && !isCountDownDialogRun) {
                isCountDownDialogRun = true;
                displayCountDownDialog(LiveEvaluationActivity.sDefaultSec);
            }
        }
    };
    private static final int sDefaultSec = 5;

    /**
     * Sends the evaluation id plus the stored user id and real name to the platform at the stored
     * ip; nothing here reads the response.
     */
    private void httpPerfectUserInfo() {
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        String uid = SharedPrefsHelper.getUserId(getApplicationContext());
        String realName = SharedPrefsHelper.getRealName(getApplicationContext());
        HttpEvaluationPerfectUserInfo volley = new HttpEvaluationPerfectUserInfo(getApplicationContext(), ip);
        volley.setParam(id, uid, realName);
        volley.start();
    }

    /**
     * The timer runs sec × 1000 ms with 1000 ms ticks, so sec 5 gives a 5000 ms countdown. Integer
     * division shows whole seconds left, for example 4999 ms shows "4".
     */
    private void displayCountDownDialog(long sec) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final TextView txtTime = new TextView(this);
        txtTime.setGravity(Gravity.CENTER);
        txtTime.setTextSize(14);

        countDown = new CountDownTimer((sec * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                txtTime.setText(String.valueOf(millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // The timer is cancelled only when the activity is destroyed, so the activity
                // closes after sec seconds even if the dialog is dismissed.
                finish();
            }
        };

        // Started before the dialog is built, so the countdown, not the dialog, controls when
        // finish() runs.
        countDown.start();

        builder.setTitle(getApplicationContext().getResources().getString(R.string.count_timer_title));
        builder.setView(txtTime);

        if (this != null) {
            countDownDialog = builder.show();
        }
    }

    private int screenWidth;//屏幕宽度
    private int currentIndex;

    /**
     * Each tab gets a quarter of the full display width, one per page: a 1080-pixel screen gives a
     * 270-pixel line.
     */
    private void initTabLine() {
        iv_tab_line = (ImageView) findViewById(R.id.iv_tab_line);
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        // 得到显示屏宽度
        screenWidth = dpMetrics.widthPixels;
        // 设置分割线的宽度为屏幕的1/4
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_tab_line.getLayoutParams();
        lp.width = screenWidth / 4;
        iv_tab_line.setLayoutParams(lp);

    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        // Checking the RadioButton at the same index fires mOnNavigationListener, which keeps the
        // pager and divider state in step. This assumes rg_navigation's children 0 to 3 are
        // RadioButtons in page order.
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) rg_navigation.getChildAt(position)).setChecked(true);

            if (position == 0) {
                rb_detail_divider.setChecked(true);
                rb_interaction_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(false);
            } else if (position == 1) {
                rb_detail_divider.setChecked(false);
                rb_interaction_divider.setChecked(true);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(false);
            } else if (position == 2) {
                rb_detail_divider.setChecked(false);
                rb_interaction_divider.setChecked(false);
                rb_comment_divider.setChecked(true);
                rb_packet_divider.setChecked(false);
            } else if (position == 3) {
                rb_detail_divider.setChecked(false);
                rb_interaction_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(true);
            }
        }
    };

    /**
     * Compares checkedId with the ids of children 0 to 3 to find the tab. It moves the pager to
     * that page, records currentIndex, and checks only the matching divider, since the divider
     * buttons are not grouped and must be cleared by hand. setCurrentItem on the page already
     * showing does nothing, so the loop with mOnPageChangeListener stops there.
     */
    private RadioGroup.OnCheckedChangeListener mOnNavigationListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == group.getChildAt(0).getId()) {
                if (vp_content != null)
                    vp_content.setCurrentItem(0);
                currentIndex = 0;
                rb_detail_divider.setChecked(true);
                rb_interaction_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(false);

            } else if (checkedId == group.getChildAt(1).getId()) {
                if (vp_content != null)
                    vp_content.setCurrentItem(1);
                currentIndex = 1;
                rb_detail_divider.setChecked(false);
                rb_interaction_divider.setChecked(true);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(false);

            } else if (checkedId == group.getChildAt(2).getId()) {
                if (vp_content != null)
                    vp_content.setCurrentItem(2);
                currentIndex = 2;
                rb_detail_divider.setChecked(false);
                rb_interaction_divider.setChecked(false);
                rb_comment_divider.setChecked(true);
                rb_packet_divider.setChecked(false);

            } else if (checkedId == group.getChildAt(3).getId()) {
                if (vp_content != null)
                    vp_content.setCurrentItem(3);
                currentIndex = 3;
                rb_detail_divider.setChecked(false);
                rb_interaction_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(true);

            }

        }
    };

    /**
     * List order fixes the page indices (0 detail, 1 chat, 2 grade, 3 packet) and must match the
     * RadioGroup child order used by both listeners.
     */
    private List<Fragment> getFragmentList() {
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(EvaluationDetailFragment.newInstance(0));
        fragmentList.add(ChatFragment.newInstance(2, getInfo()));
        fragmentList.add(new EvaluationGradeFragment());
        fragmentList.add(new EvaluationPacketFragment());
        return fragmentList;
    }


    /**
     * getIntentData() must precede initView() and httpPerfectUserInfo(), because both use id.
     * addPlayFragment() runs last, after the views exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_evaluation);

        getIntentData();
        initView();
        httpPerfectUserInfo();
        addPlayFragment();

    }

    /**
     * Cancelling the timer keeps onFinish() from calling finish() after destruction, and
     * dismissing the dialog releases its window along with the activity.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(runnable);
        if (countDown != null)
            countDown.cancel();
        if (countDownDialog != null)
            countDownDialog.dismiss();
        super.onDestroy();
    }

    /**
     * After recreation the FragmentManager restores the play fragment under its tag, so it is
     * reused and gets the listeners again. replace() with the same tag keeps exactly one play
     * fragment in the frame. commitAllowingStateLoss() lets the commit go through even after the
     * state has been saved.
     */
    private void addPlayFragment() {
        EvaluationPlayFragment fragment;
        if (getSupportFragmentManager().findFragmentByTag("EvaluationPlayFragment") != null) {
            fragment = (EvaluationPlayFragment) getSupportFragmentManager().findFragmentByTag("EvaluationPlayFragment");
        } else {
            fragment = EvaluationPlayFragment.newInstance(0);
        }
        fragment.setOnScreenOrientationChangeListener(mOnScreenOrientationChangeListener);
        fragment.setOnPosChangeListener(mOnPosChangeListener);

        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayoutPlay, fragment, "EvaluationPlayFragment").commitAllowingStateLoss();
    }

    /**
     * Serves a fixed list built once per onCreate. FragmentPagerAdapter asks getItem only when the
     * FragmentManager holds no fragment for that position, so after recreation the restored
     * fragments are shown rather than the new list entries.
     */
    private class InfoPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragmentList;

        public InfoPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    private void initView() {

        rg_navigation = (RadioGroup) findViewById(R.id.rg_navigation);
        rg_navigation.setOnCheckedChangeListener(mOnNavigationListener);

        iv_tab_line = (ImageView) findViewById(R.id.iv_tab_line);
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        vp_content.setAdapter(new InfoPagerAdapter(
                getSupportFragmentManager(), getFragmentList()));
        vp_content.setOnPageChangeListener(mOnPageChangeListener);
        // A limit of 3 with four pages keeps every page created while any one is shown, so
        // switching tabs does not recreate them.
        vp_content.setOffscreenPageLimit(3);

        rb_detail_divider = (RadioButton) findViewById(R.id.rb_detail_divider);
        rb_interaction_divider = (RadioButton) findViewById(R.id.rb_interaction_divider);
        rb_comment_divider = (RadioButton) findViewById(R.id.rb_comment_divider);
        rb_packet_divider = (RadioButton) findViewById(R.id.rb_packet_divider);

        rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
        rl_layout_cancel = (RelativeLayout) findViewById(R.id.rl_layout_cancel);
        ivVoiceBarHigh = (ImageView) findViewById(R.id.ivVoiceBarHigh);
        ivVoiceBarMiddle = (ImageView) findViewById(R.id.ivVoiceBarMiddle);
        ivVoiceBarLow = (ImageView) findViewById(R.id.ivVoiceBarLow);

        initTabLine();
    }

    /**
     * serverIp and the chat URL both come from the stored platform ip, the URL as http on port
     * 8081. The chat room id is the evaluation id, and the remaining fields are the logged-in
     * user's stored profile.
     */
    public ChatFragment.Info getInfo() {
        ChatFragment.Info info = new ChatFragment.Info();
        info.serverIp = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        info.charUrl = "http://" + SharedPrefsHelper.getPlatformIp(getApplicationContext(), false) + ":8081";
        info.chatRid = id;
        Log.i("LiveEvaluationActivity", (id));
        info.chatUid = SharedPrefsHelper.getUserId(getApplicationContext());
        info.nickName = SharedPrefsHelper.getRealName(getApplicationContext());
        info.userName = SharedPrefsHelper.getLoginUser(getApplicationContext());
        info.userPhoto = SharedPrefsHelper.getUserPhoto(getApplicationContext());
        return info;
    }
}
