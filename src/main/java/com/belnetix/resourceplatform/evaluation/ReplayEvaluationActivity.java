/*
 * Plays a recorded lesson in the top frame while three swipeable pages below show activity
 * details, a comment list and a question-packet list. The RadioGroup tab bar and the ViewPager
 * drive each other: tapping a tab moves the pager and records currentIndex, and a finished swipe
 * checks the matching tab, which fires the same listener. An underline image one third of the
 * screen wide slides with the scroll offset, using screenWidth captured in initTabLine. Child
 * fragments reach back through the implemented callbacks: getId hands out the intent's id, toSeek
 * forwards a seek to the play fragment, and setSpeaker and setTopic store text.
 */
package com.belnetix.resourceplatform.evaluation;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.play.BasePlayFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放评课Activity
 */
public class ReplayEvaluationActivity extends FragmentActivity implements EvaluationDetailFragment.EventCallback, EvaluationFinishedListFragment.DataInterface, EvaluationPlayFragment.EventCallback, EvaluationPacketFinishedListFragment.CallBack {
    private static final String EXTRA_ID = "extra.id";
    /**
     * Filled by the setSpeaker and setTopic callbacks; nothing in this class reads them.
     */
    public String speaker1, subject;
    private FrameLayout frameLayout;
    private RadioGroup rg_navigation;
    private ViewPager vp_content;
    private ImageView iv_tab_line;
    /**
     * Pixel width of the display, read once in initTabLine; each tab and the underline span a
     * third of it.
     */
    private int screenWidth;//屏幕宽度
    private RadioButton rb_detail_divider;//活动信息栏目的下划线
    private RadioButton rb_comment_divider;//评论列表栏目的下划线
    private RadioButton rb_packet_divider;//题包列表栏目的下划线
    /**
     * Tab the underline rests on (0 to 2), changed only by mOnNavigationListener; onPageScrolled
     * compares it with the scroll position to tell which way the user is dragging.
     */
    private int currentIndex;   //当前下划线位置
    private String activityId;
    private EvaluationPlayFragment fragment;
    /**
     * 播放章节选择事件
     */
    private BasePlayFragment.OnChapterChangeListener mOnChapterChangeListener = new BasePlayFragment.OnChapterChangeListener() {
        @Override
        public void onChapterChange(int chapter) {

        }
    };
    /**
     * Given to the play fragment; each call asks for the orientation opposite to the current
     * configuration, so repeated calls toggle between portrait and landscape.
     */
    private BasePlayFragment.OnScreenOrientationChangeListener mOnScreenOrientationChangeListener = new BasePlayFragment.OnScreenOrientationChangeListener() {
        @Override
        public void onScreenOrientationChange() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);//横屏
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            }
        }
    };
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        /**
         * 页面滚动中方法
         * 方便移动下划线图片
         * @param position 当前位置
         * @param positionOffset 偏移百分比
         * @param positionOffsetPixels 像素偏移量
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            //切换选项卡时下划线移动
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_tab_line
                    .getLayoutParams();
            //设置选项卡移动距离leftMargin为：偏移百分比*标签宽度+当前标签位置*标签宽度
            if (currentIndex == 0 && position == 0) {//第一页往第二页滚动
                // Dragging from page 0 toward page 1: with a 1080 px screen (360 px per tab) and
                // offset 0.5 the margin is 0.5 * 360 + 0 = 180.
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
            } else if (currentIndex == 1 && position == 0) {//第二页往第一页滚动
                // Dragging from page 1 back toward 0: the pager reports position 0 with the offset
                // shrinking from 1 toward 0, so offset 0.25 gives -(0.75) * 360 + 360 = 90.
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex
                        * (screenWidth / 3));
            } else if (currentIndex == 1 && position == 1) {//第二页往第三页滚动
                // Same rule one tab to the right: from page 1 toward 2, offset 0.5 gives 180 + 360
                // = 540.
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex
                        * (screenWidth / 3));
            } else if (currentIndex == 2 && position == 1) {//第三页往第二页滚动
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex
                        * (screenWidth / 3));
            }
            // Any other pairing of currentIndex and position leaves leftMargin at its previous
            // value before it is written back.
            iv_tab_line.setLayoutParams(lp);


        }

        /**
         * 页面跳转完后调用的方法
         */
        @Override
        public void onPageSelected(int position) {
            //在当前位置选中相应页面的标签
            ((RadioButton) rg_navigation.getChildAt(position)).setChecked(true);
            // The setChecked above fires mOnNavigationListener, which is what updates currentIndex
            // after a swipe; this block repeats the divider states that listener already set.
            if (position == 0) {//活动信息页
                rb_detail_divider.setChecked(true);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(false);
            } else if (position == 1) {//评论列表页
                rb_detail_divider.setChecked(false);
                rb_comment_divider.setChecked(true);
                rb_packet_divider.setChecked(false);
            } else if (position == 2) {//题包列表页。
                rb_detail_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(true);
            }
        }

        //当页面滚动状态改变时调用的方法
        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private RadioGroup.OnCheckedChangeListener mOnNavigationListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Matches the checked id against the first three children, so the group's first three
            // children must be the tabs in page order.
            if (checkedId == group.getChildAt(0).getId()) {
                vp_content.setCurrentItem(0);
                currentIndex = 0;
                rb_detail_divider.setChecked(true);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(false);
            } else if (checkedId == group.getChildAt(1).getId()) {
                vp_content.setCurrentItem(1);
                currentIndex = 1;
                rb_detail_divider.setChecked(false);
                rb_comment_divider.setChecked(true);
                rb_packet_divider.setChecked(false);
            } else if (checkedId == group.getChildAt(2).getId()) {
                vp_content.setCurrentItem(2);
                currentIndex = 2;
                rb_detail_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_packet_divider.setChecked(true);
            }
        }
    };

    private void setWindowSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;
        RelativeLayout.LayoutParams Params = new RelativeLayout.LayoutParams(width, height);
        frameLayout.setLayoutParams(Params);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as the application context start
     * this screen; without it Android rejects the launch.
     */
    public static void start(Context appContext, String activityId) {
        Intent starter = new Intent(appContext, ReplayEvaluationActivity.class);
        starter.putExtra(EXTRA_ID, activityId);
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(starter);
    }

    public void getIntentData() {
        Intent intent = getIntent();
        // Without the extra, activityId stays null and getId returns null.
        if (intent.hasExtra(EXTRA_ID)) {
            activityId = intent.getStringExtra(EXTRA_ID);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replay_evaluation);
        // initView creates the pager and its page fragments before getIntentData sets activityId,
        // so the id is not yet available while initView runs.
        initView();
        getIntentData();
        addPlayFragment();
    }

    private void addPlayFragment() {
        // After recreation, for example on rotation, the fragment manager already holds the play
        // fragment under this tag, so it is reused instead of creating a new one.
        Fragment fg = getSupportFragmentManager().findFragmentByTag("EvaluationPlayFragment");
        if (fg != null) {
            fragment = (EvaluationPlayFragment) fg;
        } else {
            fragment = EvaluationPlayFragment.newInstance(1);
        }
        // Listeners are set on every call because the anonymous listeners belong to this activity
        // instance, not to one that was destroyed.
        fragment.setOnScreenOrientationChangeListener(mOnScreenOrientationChangeListener);
        fragment.setOnChapterChangeListener(mOnChapterChangeListener);

        // commitAllowingStateLoss does not throw if the activity state has already been saved; the
        // transaction may then be lost on restore.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutPlay, fragment, "EvaluationPlayFragment")
                .commitAllowingStateLoss();
    }

    /**
     * 封装当前显示的碎片
     *
     * @return
     */
    private List<Fragment> getFragmentList() {
        // List order fixes the page indices 0, 1, 2 that the tabs, dividers and underline logic
        // all assume.
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(EvaluationDetailFragment.newInstance(1));//活动信息碎片：
        fragmentList.add(new EvaluationFinishedListFragment());//评论列表碎片
        fragmentList.add(new EvaluationPacketFinishedListFragment());//题包列表碎片
        return fragmentList;
    }

    private void initView() {
        rg_navigation = (RadioGroup) findViewById(R.id.rg_navigation);
        rg_navigation.setOnCheckedChangeListener(mOnNavigationListener);
        iv_tab_line = (ImageView) findViewById(R.id.iv_tab_line);
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        // FragmentPagerAdapter only asks getItem for a page its fragment manager does not already
        // hold, so after recreation the restored fragments are shown and these new instances are
        // not attached.
        vp_content.setAdapter(new InfoPagerAdapter(getSupportFragmentManager(), getFragmentList()));
        vp_content.setOnPageChangeListener(mOnPageChangeListener);
        vp_content.setOffscreenPageLimit(3);
        //三个栏目的下划线
        rb_detail_divider = (RadioButton) findViewById(R.id.rb_detail_divider);
        rb_comment_divider = (RadioButton) findViewById(R.id.rb_comment_divider);
        rb_packet_divider = (RadioButton) findViewById(R.id.rb_packet_divider);

        frameLayout = (FrameLayout) findViewById(R.id.frameLayoutPlay);
        initTabLine();
    }

    /**
     * 设置下划线的宽度为屏幕宽度的三分之一
     */
    private void initTabLine() {
        iv_tab_line = (ImageView) findViewById(R.id.iv_tab_line);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        //获取屏幕宽度
        screenWidth = outMetrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_tab_line.getLayoutParams();
        // For a 1080 px wide screen this gives 360 px, the same step onPageScrolled uses.
        lp.width = screenWidth / 3; //设置下划线的宽度为屏幕宽度的三分之一
        iv_tab_line.setLayoutParams(lp);
    }

    @Override
    public String getId() {
        return this.activityId;
    }

    @Override
    public void setGuid(String guid) {
    }

    /**
     * 跳转播放到指定位置
     *
     * @param chapter
     * @param sec
     */
    @Override
    public void toSeek(int chapter, int sec) {
        // Forwards a seek to the play fragment with seconds widened to Long; ignored while the
        // fragment is still null.
        if (fragment != null) {
            fragment.seekPlay(chapter, Long.valueOf(sec));
        }
    }

    @Override
    public void setSpeaker(String speaker) {
        this.speaker1 = speaker;
    }

    @Override
    public void setTopic(String topic) {
        this.subject = topic;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back in landscape switches to portrait and consumes the event instead of leaving; in
        // portrait it closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                finish();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
            }
            return true;
        }
        return false;
    }

    /**
     * 自定义的FragmentPagerAdapter，显示ViewPager中现实的Fragment
     */
    private class InfoPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragmentList;

        public InfoPagerAdapter(FragmentManager fm, List<Fragment> fList) {
            super(fm);
            this.fragmentList = fList;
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
}
