/*
 * Plays a multi-segment course in an embedded IjkVideoView, with four pager tabs below it for
 * details, the segment list, comments and attachments. onCreate wires the controls and requests
 * course info by guid. The success callback builds a CourseInfo and posts WHAT_GET_BUNDLE_INFO to
 * MyHandler, which builds the pager and calls Player.initWidget to start playback at the saved
 * resume point. Player hands each command to one of three State objects (start, pause, stop),
 * which switch among themselves. A WHAT_UPDATE_UI message that reposts itself every second
 * refreshes the time label and seek bar relative to the current segment's start, and moves to the
 * next segment once the current one's end time is reached.
 */
package com.belnetix.resourceplatform.video.course;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpCourseAddSeekTime;
import com.belnetix.resourceplatform.http.HttpGetCourseInfo;
import com.belnetix.resourceplatform.http.HttpVideoAddPv;
import com.belnetix.resourceplatform.video.CommentFragment;
import com.belnetix.resourceplatform.video.DetailFragment;
import com.belnetix.resourceplatform.video.EnclosureFragment;
import com.belnetix.resourceplatform.video.course.fragment.AnthologyFragment;
import com.belnetix.resourceplatform.video.utils.info.CourseInfo;
import com.belnetix.resourceplatform.video.utils.info.Info;
import com.belnetix.resourceplatform.video.utils.info.PlayInfo;
import com.belnetix.resourceplatform.video.utils.operator.VideoScore;
import com.belnetix.resourceplatform.video.utils.operator.VideoStore;
import com.belnetix.view.EtahDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CoursePlayerActivity extends FragmentActivity implements AnthologyFragment.CallBack, DetailFragment.CallBack, CommentFragment.CallBack, EnclosureFragment.CallBack {
    private final static String TAG = "CoursePlayerActivity";

    /**
     * Key for the course guid, used both in the launching intent and in the bundle sent to the
     * full-screen activity.
     */
    private static final String GUID = "guid";

    //RequestCode
    private static final int REQUEST_CODE_FULL_PLAY = 1;
    private static final int REQUEST_CODE_SCORE = 0;

    //Message TYPE
    private static final int WHAT_GET_BUNDLE_INFO = 1;
    /**
     * Messages handled by MyHandler: WHAT_SHOW_CONTROL also schedules WHAT_HIDE_CONTROL
     * sDefaultTime later, and WHAT_UPDATE_UI reposts itself every second while the activity is
     * resumed.
     */
    private static final int WHAT_SHOW_CONTROL = 11;
    private static final int WHAT_HIDE_CONTROL = 12;
    private static final int WHAT_UPDATE_UI = 13;

    /**
     * Milliseconds the play controls stay visible after being shown before the scheduled hide
     * message hides them.
     */
    private final int sDefaultTime = 5000;

    /**
     * Holds this activity; scoreVideo passes it as the context of its dialog.
     */
    private CoursePlayerActivity instance;
    //视频
    private IjkVideoView vv_player;
    //播放控制层
    private View include_play_control;

    //播放控制主要控件
    private RelativeLayout reLayPlayerBar;

    //顶部控制栏
    private ImageView iv_back;
    private TextView tv_name;

    //底部控制栏
    private ImageView iv_full_play;
    private TextView tv_time;
    private SeekBar sb_seek;
    private CheckBox cbx_play;
    private RelativeLayout ly_buf_progress;
    private TextView tv_buf_progress;

    //窗口
    private FrameLayout fl_player_window;

    //课程guid
    private String guid;
    //屏幕宽度
    private int screenWidth;

    //UI Messagehandler
    private MyHandler myHandler = new MyHandler();
    /**
     * Set once course info has arrived; the per-second tick calls updateUi and checkEnd only after
     * this, so they never run before the pager and player are initialised.
     */
    private boolean getData = false;    //视频是否获取数据

    /**
     * Receives every playback command from the controls, fragments and handler, and forwards each
     * one to its current State.
     */
    private Player player;  //播放器 用状态模式控制
    /**
     * Null until the info request succeeds, and replaced by the copy returned from the full-screen
     * activity; nearly every reader checks it for null first.
     */
    private CourseInfo courseInfo;  //视频详细信息

    //导航栏
    private RadioGroup rg_navigation;
    private RadioButton rb_detail_divider, rb_anthology_divider, rb_comment_divider, rb_enclosure_divider;
    private ViewPager vp_content;   //viewpager里边含有fragment
    private ImageView iv_tab_line; //选项指标线
    private TextView tv_pv;
    private CheckBox cbx_score;
    private CheckBox cbx_store;
    /**
     * Index of the selected tab, 0 to 3. Only the radio group listener sets it, and
     * InfoPagerListener reads it to decide how far to slide the indicator line.
     */
    private int currentIndex;
    //Handler
    private Handler anthologyHandler;//selections
    /**
     * Registered by DetailFragment; httpRequestVideoScoreInfo sends it the refreshed score.
     */
    private Handler detailHandler;
    /**
     * Set only by onBackPressed and reported to the fragments through getBackPress.
     */
    private boolean bBackPress = false;

    /**
     * The NEW_TASK flag lets a caller whose context is not an activity start this screen.
     */
    public static void start(Context context, String guid) {
        Intent intent = new Intent(context, CoursePlayerActivity.class);
        intent.putExtra(GUID, guid);
        intent.setFlags(intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Parses the course JSON text through CourseApi and copies its fields into a new CourseInfo,
     * or returns null when toJavaBean fails. type is always "C", and resNum and knowledge_count
     * both take the knowledge count.
     */
    public static CourseInfo createCourseInfo(String content) {
        CourseApi mCourseApi = new CourseApi(content);
        if (mCourseApi != null && mCourseApi.toJavaBean()) {
            CourseInfo courseinfo = new CourseInfo();
            courseinfo.playInfoList = mCourseApi.getPlayInfo();
            courseinfo.cateList = mCourseApi.getCateInfo();

            courseinfo.pv = mCourseApi.getPv();
            courseinfo.addTime = mCourseApi.getAdd_time();
            courseinfo.id = mCourseApi.getId();
            courseinfo.isCollected = mCourseApi.getIs_collected();
            courseinfo.name = mCourseApi.getName();
            courseinfo.resNum = mCourseApi.getKnowledge_count();
            courseinfo.score = mCourseApi.getScore();
            courseinfo.isScore = mCourseApi.getIs_Score();
            courseinfo.speaker = mCourseApi.getFound_name();
            courseinfo.summary = mCourseApi.getDescription();
            courseinfo.eduClass = mCourseApi.getEdu_classes_id();
            courseinfo.eduMajor = mCourseApi.getMajor_id();
            courseinfo.eduSubject = mCourseApi.getSubject_id();
            courseinfo.eduType = mCourseApi.getEdu_type_id();
            courseinfo.type = "C";
            courseinfo.knowledge_count = mCourseApi.getKnowledge_count();
            courseinfo.thumb = mCourseApi.getPhoto();
            courseinfo.videoFile = mCourseApi.getVideoFile();
            // The resume point (chapter number and seconds into the segment) is copied only when
            // the response carries one; otherwise seekTimeInfo keeps whatever CourseInfo holds by
            // default.
            if(mCourseApi.getSeekTimeInfo() != null){
                courseinfo.seekTimeInfo.chapterNum = mCourseApi.getSeekTimeInfo().chapter_num;
                courseinfo.seekTimeInfo.seekTime = mCourseApi.getSeekTimeInfo().seektime;

                Log.i(TAG, courseinfo.seekTimeInfo.chapterNum + courseinfo.seekTimeInfo.seekTime);
            }
            return courseinfo;
        } else {
            return null;
        }
    }

    /**
     * Without the guid extra, guid stays null and no course info is requested, so the player never
     * starts.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent.hasExtra(GUID)) {
            guid = intent.getStringExtra(GUID);
            httpRequest(guid);
        }
    }

    /**
     * The Player is built before getIntentData starts the request, because the request's success
     * path ends in player.initWidget. The window starts at a 16:9 height until the video's real
     * ratio is known in onPrepared.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_player);

        instance = this;
        reLayPlayerBar = (RelativeLayout) findViewById(R.id.reLayPlayerBar);
        //对四个导航栏进行操作
        rg_navigation = (RadioGroup) findViewById(R.id.rg_navigation);
        rg_navigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab sets currentIndex and checks only its own divider button. The ViewPager
                // is then paged, but it stays null until course info arrives, so a tap before that
                // moves only the dividers.
                switch (checkedId) {
                    case R.id.rb_detail:
                        currentIndex = 0;
                        rb_detail_divider.setChecked(true);
                        rb_anthology_divider.setChecked(false);
                        rb_comment_divider.setChecked(false);
                        rb_enclosure_divider.setChecked(false);
                        break;
                    case R.id.rb_anthology:
                        currentIndex = 1;
                        rb_detail_divider.setChecked(false);
                        rb_anthology_divider.setChecked(true);
                        rb_comment_divider.setChecked(false);
                        rb_enclosure_divider.setChecked(false);
                        break;
                    case R.id.rb_comment:
                        currentIndex = 2;
                        rb_detail_divider.setChecked(false);
                        rb_anthology_divider.setChecked(false);
                        rb_comment_divider.setChecked(true);
                        rb_enclosure_divider.setChecked(false);
                        break;
                    case R.id.rb_enclosure:
                        currentIndex = 3;
                        rb_detail_divider.setChecked(false);
                        rb_anthology_divider.setChecked(false);
                        rb_comment_divider.setChecked(false);
                        rb_enclosure_divider.setChecked(true);
                        break;
                    default:
                        break;
                }
                if (vp_content != null) {
                    vp_content.setCurrentItem(currentIndex);
                }
            }
        });
        //浏览量
        tv_pv = (TextView) findViewById(R.id.tv_pv);
        cbx_score = (CheckBox) findViewById(R.id.cbx_score);
        cbx_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The score box is unchecked at once on tap. Only handler case 201 or an isScore
                // of "1" from the server leaves it checked and disabled.
                cbx_score.setChecked(false);
                displayNewGradeDialog();
            }
        });
        cbx_store = (CheckBox) findViewById(R.id.cbx_store);
        cbx_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time onClick runs, the CheckBox has already toggled, so isChecked is the
                // new state. A newly checked box sends "uncollected" and a newly unchecked one
                // sends "collected". Without course info the toggle is reverted and a toast is
                // shown.
                if (cbx_store.isChecked()) {
                    if (courseInfo != null) {
                        storeVideo("uncollected");
                    } else {
                        Toast.makeText(getApplicationContext(), "收藏失败", Toast.LENGTH_SHORT).show();
                        cbx_store.setChecked(!cbx_store.isChecked());
                    }
                } else {
                    if (courseInfo != null) {
                        storeVideo("collected");
                    } else {
                        Toast.makeText(getApplicationContext(), "取消收藏失败", Toast.LENGTH_SHORT).show();
                        cbx_store.setChecked(!cbx_store.isChecked());
                    }
                }
            }
        });

        //视频控制栏
        include_play_control = findViewById(R.id.include_play_control);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_full_play = (ImageView) findViewById(R.id.iv_full_play);
        iv_full_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through Player so the current position is saved and playback stopped before
                // the full-screen activity opens.
                player.fullscreen();
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        sb_seek = (SeekBar) findViewById(R.id.sb_seek);
        tv_buf_progress = (TextView) findViewById(R.id.tv_buf_progress);
        ly_buf_progress = (RelativeLayout) findViewById(R.id.ly_buf_progress);
        sb_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek bar runs from 0 to the segment's length in milliseconds, so the segment
                // start is added back. For example, stime "120" and progress 30000 seek to 150000
                // ms.
                if (courseInfo != null) {
                    if (courseInfo.playInfoList != null && courseInfo.playInfoList.size() > 0) {
                        String stime = courseInfo.playInfoList.get(courseInfo.currentAnthology).stime;
                        player.seek(seekBar.getProgress() + Integer.valueOf(stime) * 1000);
                    }
                }
            }
        });
        cbx_play = (CheckBox) findViewById(R.id.cbx_play);
        cbx_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled: checked means the user asked to play,
                // unchecked means pause.
                if (cbx_play.isChecked()) {
                    player.resumePlay();
                } else {
                    player.pausePlay();
                }
            }
        });

        //播放窗口
        fl_player_window = (FrameLayout) findViewById(R.id.fl_player_window);
        fl_player_window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the hidden controls shows them, which schedules a hide 5 s later. A
                // touch on visible controls hides them only when it lands above the bottom bar, so
                // taps on the bar keep it visible. Returning false leaves the event unconsumed.
                if (include_play_control.getVisibility() == View.INVISIBLE) {//显示控制条
                    //防止短时间产生大量消息 现将之前的消息都清理干净
                    myHandler.removeMessages(WHAT_HIDE_CONTROL);
                    myHandler.removeMessages(WHAT_SHOW_CONTROL);
                    myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
                } else {
                    int wHeight = v.getMeasuredHeight();//窗口高度
                    int playerBarHeight = reLayPlayerBar.getMeasuredHeight();
                    float eventY = event.getY();
                    // For example, with a 600 px window and an 80 px bar, touches with y below 520
                    // hide the controls, and touches from 520 down keep them.
                    if (wHeight > playerBarHeight && eventY < (wHeight - playerBarHeight)) {
                        myHandler.removeMessages(WHAT_HIDE_CONTROL);
                        myHandler.removeMessages(WHAT_SHOW_CONTROL);
                        myHandler.obtainMessage(WHAT_HIDE_CONTROL).sendToTarget();
                    }
                }
                return false;
            }
        });


        //设置缓存百分比和prepared情况
        vv_player = (IjkVideoView) findViewById(R.id.vv_player);
        vv_player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {

                // Resizes the window to the video's real aspect ratio. It then seeks to the larger
                // of the saved position and the segment start, so playback never begins before the
                // segment. For example, stime 60 with currentPos 0 seeks to 60000 ms.
                if (courseInfo != null) {
                    int width = mp.getVideoWidth();
                    int height = mp.getVideoHeight();
                    long mDuration = mp.getDuration();
                    LogHelper.d(TAG, "Width:" + width + " Height:" + height + " Duration:" + mDuration);
                    float ratio = (float) height / (float) width;
                    setWindowSize(ratio);

                long currentPos = courseInfo.currentPos;
                String stime = courseInfo.playInfoList.get(courseInfo.currentAnthology).stime;
                // Converts the segment start from seconds to milliseconds for comparison with
                // currentPos.
                long stimel = Long.valueOf(new Long(stime).intValue() * 1000);
                if (stimel > currentPos) {
                    currentPos = stimel;
                }
                    System.out.println("currentPos:"+currentPos);
                    // Player.seek ignores 0, so a segment that starts at 0 with no saved position
                    // just plays from the start.
                    player.seek(Long.valueOf(currentPos).intValue());
                    cbx_play.setChecked(true);
                }
            }
        });
        vv_player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {

            }
        });
        vv_player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent) {
                // Percentages arriving while the buffering overlay is hidden are dropped.
                if (tv_buf_progress.getVisibility() == View.VISIBLE) {
                    tv_buf_progress.setText(String.valueOf(percent));
                }
            }
        });
        vv_player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:   // MEDIA_INFO_BUFFERING_START 701,开始缓冲
                        System.out.println("MEDIA_INFO_BUFFERING_START");
                        ly_buf_progress.setVisibility(View.VISIBLE);
                        // Playback pauses while buffering and restarts when buffering ends unless
                        // the user has paused meanwhile, with the percentage shown in between.
                        mp.pause();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:     // MEDIA_INFO_BUFFERING_END 702,结束缓冲
                        System.out.println("MEDIA_INFO_BUFFERING_END");
                        ly_buf_progress.setVisibility(View.INVISIBLE);
                        // Resets the overlay text so the next buffering period does not briefly
                        // show the last percentage.
                        tv_buf_progress.setText("0");
                        if (cbx_play.isChecked()) {
                            mp.start();
                        }
                        break;
                }
                // Returning true marks every info event as handled, including the ones the switch
                // ignores.
                return true;
            }
        });

        //设置窗口宽高
        setWindowSize(0.5625f);
        //初始化播放器
        player = new Player(vv_player);

        getIntentData();

        //视频头部切换栏
        initTabLine();
        //导航栏分隔指示
        rb_detail_divider = (RadioButton) findViewById(R.id.rb_detail_divider);
        rb_anthology_divider = (RadioButton) findViewById(R.id.rb_anthology_divider);
        rb_comment_divider = (RadioButton) findViewById(R.id.rb_comment_divider);
        rb_enclosure_divider = (RadioButton) findViewById(R.id.rb_enclosure_divider);

        // Reports a view of this course with type "C" on every creation of the activity; guid is
        // null here if the intent had no guid extra.
        httpRequestVideoAddPv("C", guid);
    }

    /**
     * 保存观看时间
     *
     * @param guid
     * @param index
     * @param time
     */
    public void saveSeekTime(String guid, int index, long time) {
        // time is in seconds, and values of 5 or less are not saved, so barely started playback
        // leaves no resume point. Failures are shown as a toast and success is ignored.
        if(time <= 5){
            return;
        }
        Log.i("SeekTimeLog", "save guid=" + guid + " index=" + String.valueOf(index) + " time=" + String.valueOf(time));
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpCourseAddSeekTime volley = new HttpCourseAddSeekTime(getApplicationContext(), ip);
        volley.setParam(guid, index, time);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
            }

            @Override
            public void error(String error) {
                Toast.makeText(getApplicationContext(),error, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    /**
     * 发送观看视频信息
     *
     * @param type
     * @param guid
     */
    private void httpRequestVideoAddPv(String type, String guid) {
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpVideoAddPv volley = new HttpVideoAddPv(getApplicationContext(), ip);
        volley.setParam(type,guid);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                //nothing to do;
            }

            @Override
            public void error(String error) {
            }
        });
        volley.start();
    }

    /**
     * 按屏幕宽度和宽高比设置播放窗口大小
     *
     * @param ratio
     */
    private void setWindowSize(float ratio) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);

        //设置窗口宽高
        int mScreenWidth = dm.widthPixels;
        int mVideoHeight = Float.valueOf(ratio * mScreenWidth).intValue();

        RelativeLayout.LayoutParams mLayoutParam =
                new RelativeLayout.LayoutParams(mScreenWidth,mVideoHeight);

        fl_player_window.setLayoutParams(mLayoutParam);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen stays on only while this activity is in the foreground; onPause clears the
        // flag. Showing the controls also schedules their hide.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
        // Starts the once-a-second UI tick. onPause removes the pending tick, so each resume
        // starts exactly one loop.
        myHandler.obtainMessage(WHAT_UPDATE_UI).sendToTarget();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //暂停播放
        if (player != null) {
            player.pausePlay();
        }

        //关闭UI更新
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myHandler.removeMessages(WHAT_UPDATE_UI);
        if (courseInfo != null&& courseInfo.playInfoList != null && courseInfo.playInfoList.size() >0) {
            // Saves the resume point with the current segment's knowledge_guid, the course guid
            // parsed as an int, and the seek bar progress in whole seconds. Progress is relative
            // to the segment start, so 65400 ms is sent as 65. parseInt throws
            // NumberFormatException if the guid is not numeric.
            saveSeekTime(courseInfo.playInfoList.get(courseInfo.currentAnthology).knowledge_guid, Integer.parseInt(guid), sb_seek.getProgress() / 1000);
        }

    }

    @Override
    public void onBackPressed() {
        // Recorded before finishing so fragments asking getBackPress during teardown can tell a
        // back press from other exits.
        bBackPress = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // From StartState or PauseState this switches to StopState and stops playback; in
            // StopState it stops directly.
            player.stopPlay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            //视频全屏播放回传结果
            case REQUEST_CODE_FULL_PLAY:
                // Only result code 101 with a CourseInfo in the extras is used. The returned copy,
                // which carries the full-screen position in currentPos, replaces the local one.
                if (resultCode == 101) {
                    Bundle b = intent.getExtras();
                    if (b.getSerializable("CourseInfo") != null) {
                        Log.v(TAG, "onActivityResult");
                        courseInfo = (CourseInfo) b.getSerializable("CourseInfo");
                        // fullscreen left the player in StopState, so startPlay moves it to
                        // StartState and reloads the segment, and onPrepared then seeks to the
                        // returned currentPos.
                        player.startPlay();
                    }
                }
                break;
            default:
                break;
        }

    }


    /**
     * 视频类型切换栏
     * <p/>
     * 指示线宽度设为屏幕宽度的四分之一
     * dm.widthPixels通过dpMetrics类获取屏幕宽度（像素为单位）
     */
    private void initTabLine() {
        iv_tab_line = (ImageView) findViewById(R.id.iv_tab_line);
        //获取手机屏幕分辨率
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);

        // Kept in a field because InfoPagerListener needs the screen width to position the
        // indicator line during every scroll.
        screenWidth = dpMetrics.widthPixels;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_tab_line.getLayoutParams();
        // The indicator line is one quarter of the screen width, one slot for each of the four tabs.
        lp.width = screenWidth / 4;
        iv_tab_line.setLayoutParams(lp);

    }


    /**
     * initViewpager fragment
     */
    private void initViewPagerInfo() {

        // Runs only once course info has arrived. An offscreen limit of 3 keeps all four pages
        // created at once, so each fragment can register its callbacks without being visited
        // first.
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        vp_content.setOnPageChangeListener(new InfoPagerListener());
        List<Fragment> list = getFragmentList();
        vp_content.setAdapter(new InfoPagerAdapter(getSupportFragmentManager(), list));
        vp_content.setOffscreenPageLimit(3);    //根据所需要的预加载数量来设置
    }

    /**
     * 获得所有的fragment的对象
     *
     * @return
     */
    private List<Fragment> getFragmentList() {
        // The order must match tab indices 0 to 3 as used by the radio group listener,
        // onPageSelected and InfoPagerListener.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new DetailFragment());
        list.add(new AnthologyFragment());
        list.add(new CommentFragment());
        list.add(new EnclosureFragment());
        return list;
    }

    /*
    * AnthologyFragment callback
    * */
    @Override
    public void clickItem(int which) {
        // which is passed through unchecked; an out-of-range index makes StartState show the
        // missing-video toast instead of playing.
        player.chooseAnthology(which);
    }

    @Override
    public void setHandler(Handler handler) {
        anthologyHandler = handler;
    }

    /*
    * DetailFragment callback*/
    @Override
    public void setDetailHandler(Handler handler) {
        detailHandler = handler;
    }


    /*
    * commen callback*/
    @Override
    public Info getInfo() {
        // Returns null until course info has loaded, so fragments must handle a null result.
        return courseInfo;
    }

    /*
    *
    * Activit is back press*/
    @Override
    public boolean getBackPress() {
        return bBackPress;
    }

    /*
    * GUI
    * */
    private void updateUi() {
        // Shows time and progress relative to the current segment, not the whole video. For
        // example, with stime 60, etime 180 and a position of 75000 ms, currentPos is 15000 and
        // playDuration 120000, so the label reads 00:00:15 / 00:02:00 and the bar's max is 120000.
        // It returns early when currentAnthology is out of range or its entry is null.
        if (courseInfo != null) {
            if (courseInfo.playInfoList.size() <= courseInfo.currentAnthology) {
                return;
            }

            if(courseInfo.playInfoList.get(courseInfo.currentAnthology) == null){
                return;
            }

            long duration = vv_player.getDuration();
            long pos = vv_player.getCurrentPosition();

            //每集视频只显示本集起止时间内的进度
            long stimel = Long.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).stime) * 1000;
            long etimel = Long.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).etime) * 1000;
            long playDuration = etimel - stimel;

            // SimpleDateFormat prints in the local zone, so a bare duration would print the zone's
            // hour. The zone's offset at the epoch, negated (-480 minutes for UTC+8), is added
            // in ms to cancel the shift so 0 prints as 00:00:00. For example, 65000 ms shows as
            // 00:01:05, and a span of 24 hours or more wraps around.
            long offset = -TimeZone.getDefault().getOffset(0L);
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");

            long currentPos = 0;
            // Before the video reaches the segment start (for instance right after loading), the
            // relative position is held at 0 rather than shown as negative.
            if( pos - stimel > 0){
                currentPos = pos - stimel;
            }

            String mTime = df.format(Long.valueOf(currentPos+offset)) + " / " + df.format(Long.valueOf(playDuration+offset));

            tv_time.setText(mTime);
            sb_seek.setMax(new Long(playDuration).intValue());
            sb_seek.setProgress(new Long(currentPos).intValue());
        }
    }

    /**
     * Runs every second after updateUi. Once the position reaches the segment's end time (etime
     * "180" means 180000 ms), it asks Player to move to the next segment or stop after the last
     * one.
     */
    private void checkEnd() {
        if (courseInfo != null) {

            if (courseInfo.playInfoList.size() <= courseInfo.currentAnthology) {
                return;
            }

            if(courseInfo.playInfoList.get(courseInfo.currentAnthology) == null){
                return;
            }

            long pos = vv_player.getCurrentPosition();
            long end = Long.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).etime) * 1000;
            if (pos >= end) {
                player.next();
            }
        }


    }

    /*
    * 收藏/取消收藏*/
    private void storeVideo(String status) {
        // The request is given myHandler; that handler's cases 203 to 206 set cbx_store and
        // courseInfo.isCollected.
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        VideoStore videoStore = new VideoStore(getApplicationContext(), myHandler);
        videoStore.setIp(ip);
        videoStore.setParam(null, courseInfo.id, status, "C");
        videoStore.start();

    }

    /*
    * 评分*/
    public void scoreVideo() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_rating, null);
        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        EtahDialog etahDialog = new EtahDialog(instance);
        etahDialog.setTitle(R.string.title_activity_score);
        etahDialog.setView(view);
        etahDialog.setNegativeButton(R.string.cancel, null);
        etahDialog.setPositiveButton(R.string.submit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
                // The 5-star bar is doubled and truncated to an integer string; for example 3.5
                // stars become "7".
                String score = String.valueOf((int) (ratingBar.getRating() * 2));
                VideoScore videoScore = new VideoScore(getApplicationContext(), myHandler);
                videoScore.setIp(ip);
                videoScore.setParam(null, guid, score, "C");
                videoScore.start();
            }
        });
    }

    /**
     * Builds a rating dialog from a custom layout with its own cancel and submit views instead of
     * the dialog's buttons. Submitting sends rating times 2 (4.5 stars becomes "9") with type "C"
     * and closes the dialog.
     */
    private void displayNewGradeDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_new_rating, null);

        final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);

        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_submit);
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
                String score = String.valueOf((int) (ratingBar.getRating() * 2));
                VideoScore videoScore = new VideoScore(getApplicationContext(), myHandler);
                videoScore.setIp(ip);
                videoScore.setParam(null, guid, score, "C");
                videoScore.start();
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Fetches the course info again only to pass its "score" string to DetailFragment as message
     * 2. Nothing is sent if the field is missing or no detail handler is registered.
     */
    private void httpRequestVideoScoreInfo(String guid) {
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        final HttpGetCourseInfo volley = new HttpGetCourseInfo(getApplicationContext(), ip);
        volley.setParam(guid);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                JSONObject jsonObject = volley.getVideoInfo();
                if (jsonObject != null) {
                    if (jsonObject.has("score") && detailHandler != null) {
                        try {
                            String score = jsonObject.getString("score");
                            if (detailHandler != null) {
                                detailHandler.obtainMessage(2, score).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void error(String error) {
            }
        });
        volley.start();
    }

    /*
    * HTTP*/
    private void httpRequest(String guid) {
        final String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        final HttpGetCourseInfo volley = new HttpGetCourseInfo(getApplicationContext(), ip);
        volley.setParam(guid);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                if (volley.getVideoInfo() != null) {

                    JSONObject videoInfoJsonObject = volley.getVideoInfo();
                    String content = videoInfoJsonObject.toString();
                    Log.i(TAG, content);
                    courseInfo = createCourseInfo(content);

                    if (courseInfo != null) {
                        if (courseInfo.thumb != null) {
                            courseInfo.thumb = "http://" + ip + "/" + courseInfo.thumb;
                        }
                        myHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
                    }
                }
            }

            @Override
            public void error(String error) {
                Toast.makeText(getApplicationContext(), error, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    /*
   * State Mode*/
    private interface State {
        public void startPlay();

        public void resumePlay();

        public void pausePlay();

        public void stopPlay();

        public void seekPlay(int seekTo);
    }

    /**
     * The playing state. Its methods are synchronized on the state object, not on the Player or
     * the activity.
     */
    private class StartState implements State {
        private Player player;

        public StartState(Player player) {
            this.player = player;
        }

        @Override
        synchronized public void startPlay() {
            if (courseInfo != null) {
                cbx_play.setChecked(true);
                final int index = courseInfo.currentAnthology;
                if (courseInfo.playInfoList != null
                        && courseInfo.playInfoList.size() > index
                        && courseInfo.playInfoList.get(index) != null
                        && courseInfo.playInfoList.get(index).url != null) {
                    final String url = courseInfo.playInfoList.get(index).url;
                    player.mVideoView.setVideoPath(url);
                    player.mVideoView.start();
                    // If AnthologyFragment has not registered its handler yet, a background thread
                    // checks every 100 ms and sends the segment index once the handler appears.
                    if(anthologyHandler != null){
                        anthologyHandler.obtainMessage(2, index).sendToTarget();
                    }else{
                        // 等待选集页注册Handler后再通知当前选集
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                while(anthologyHandler == null){
                                    try {
                                        Thread.sleep(100);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                anthologyHandler.obtainMessage(2, index).sendToTarget();
                            }
                        }).start();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_is_not_exist), Toast.LENGTH_SHORT).show();
                }
            }

        }

        @Override
        synchronized public void resumePlay() {
            // Restarts the already loaded video without setting its path again, so playback
            // continues from where it paused.
            cbx_play.setChecked(true);
            player.mVideoView.start();
        }

        @Override
        synchronized public void pausePlay() {
            // Switches to PauseState and repeats the call so PauseState does the actual pause.
            player.setState(player.getPauseState());
            player.pausePlay();
        }

        @Override
        synchronized public void stopPlay() {
            // Switches to StopState and repeats the call so StopState does the actual stop.
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        synchronized public void seekPlay(int position) {
            player.mVideoView.seekTo(position);
        }
    }

    /**
     * The stopped state: pausing and seeking do nothing here, so seeks issued while stopped are
     * dropped.
     */
    private class StopState implements State {
        private Player player;

        public StopState(Player player) {
            this.player = player;
        }

        @Override
        synchronized public void startPlay() {
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        synchronized public void resumePlay() {
            // Resuming from stop resets the saved position to 0 and reloads the segment, so
            // onPrepared seeks to the segment start rather than the old position.
            if (courseInfo != null) {
                courseInfo.currentPos = 0;
                player.setState(player.getStartState());
                player.startPlay();
            }
        }

        @Override
        synchronized public void pausePlay() {
        }

        @Override
        synchronized public void stopPlay() {
            // Stops playback only when course info exists; otherwise only the state has changed.
            if (courseInfo != null) {
                courseInfo.currentState = 4;
                cbx_play.setChecked(false);
                vv_player.stopPlayback();
            }
        }

        @Override
        synchronized public void seekPlay(int position) {
        }
    }

    /**
     * The paused state: starting reloads the segment, while resuming keeps the loaded video and
     * continues it.
     */
    private class PauseState implements State {
        private Player player;

        public PauseState(Player player) {
            this.player = player;
        }

        @Override
        synchronized public void startPlay() {
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        synchronized public void resumePlay() {
            player.setState(player.getStartState());
            player.resumePlay();
        }

        @Override
        synchronized public void pausePlay() {
            // Unchecks the play box so the buffering-end handler in onCreate will not restart
            // playback while paused.
            cbx_play.setChecked(false);
            vv_player.pause();
            if (courseInfo != null) {
                courseInfo.currentState = 2;
            }
        }

        @Override
        synchronized public void stopPlay() {
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        synchronized public void seekPlay(int position) {
            player.mVideoView.seekTo(position);
        }
    }

    /**
     * The three State objects are created once in field initialisers and reused, and the current
     * state begins as mStartState.
     */
    public class Player {
        private State mState;
        private State mStartState = new StartState(this);
        private State mPauseState = new PauseState(this);
        public IjkVideoView mVideoView;  //视频播放器对象
        private State mStopState = new StopState(this);

        public Player(IjkVideoView videoView) {
            mVideoView = videoView;
            mState = mStartState;
        }

        /**
         * Fills the header from course info: isCollected "0" unchecks the store box and any other
         * value checks it, and isScore "1" locks the score box. It then starts the current segment
         * and seeks to the resume point, segment start plus saved seconds. For example, stime "60"
         * and seekTime "30" give 90000 ms. Integer.valueOf throws if either string is not numeric.
         */
        public synchronized void initWidget() {
            if (courseInfo != null) {
                if (courseInfo.pv != null) {
                    tv_pv.setText(courseInfo.pv);
                }
                if (courseInfo.name != null) {
                    tv_name.setText(courseInfo.name);
                }
                if (courseInfo.isCollected != null) {
                    if (courseInfo.isCollected.equals("0")) {
                        cbx_store.setChecked(false);
                    } else {
                        cbx_store.setChecked(true);
                    }
                }
                if (courseInfo.isScore != null && courseInfo.isScore.equals("1")) {
                    cbx_score.setChecked(true);
                    cbx_score.setEnabled(false);
                }
                List<PlayInfo> info = courseInfo.playInfoList;
                if (info != null && info.size() > 0) {
                    int seekTimeSecond = Integer.valueOf(courseInfo.seekTimeInfo.seekTime)
                            + (Integer.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).stime));
                    player.startPlay();
                    // currentPos is also set so that onPrepared seeks to the resume point rather
                    // than only to the segment start.
                    courseInfo.currentPos = Long.valueOf(seekTimeSecond).intValue() * 1000;
                    player.seek(Long.valueOf(seekTimeSecond).intValue() * 1000);
                }
            }
        }

        public void startPlay() {

            if (mState != null) {
                mState.startPlay();
            }
        }

        public void resumePlay() {
            if (mState != null) {
                mState.resumePlay();
            }
        }

        public void pausePlay() {
            if (mState != null) {
                mState.pausePlay();
            }
        }

        public void stopPlay() {
            if (mState != null) {
                mState.stopPlay();
            }
        }

        public void seek(int msec) {
            // Positions of 0 or less are ignored, so seeking to the very start of the video never
            // reaches the current state.
            if (msec > 0 && mState != null) {
                mState.seekPlay(msec);
            }
        }

        /**
         * Saves the absolute position (seek bar progress plus segment start in ms) into currentPos
         * and stops playback. It then passes the serialized CourseInfo and the guid to the
         * full-screen activity, whose result arrives in onActivityResult.
         */
        public synchronized void fullscreen() {
            if (courseInfo != null) {
                courseInfo.currentPos = sb_seek.getProgress() + (Integer.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).stime) * 1000);
            }
            if (mState != null) {
                mState.stopPlay();
            }
            Intent intent = new Intent(getApplicationContext(), CoursePlayerFullActivity.class);
            Bundle b = new Bundle();
            b.putSerializable("CourseInfo", courseInfo);
            b.putString(GUID, guid);
            intent.putExtras(b);
            startActivityForResult(intent, REQUEST_CODE_FULL_PLAY);
        }

        public synchronized void next() {
            if (courseInfo != null) {
                // With 3 segments, index 2 is the last (2 + 1 == 3), so playback stops; otherwise
                // the next segment starts from its beginning.
                if (courseInfo.currentAnthology + 1 == courseInfo.playInfoList.size()) {
                    player.stopPlay();
                } else {
                    courseInfo.currentAnthology++;
                    courseInfo.currentPos = 0;
                    player.startPlay();
                }
            }
        }

        public synchronized void chooseAnthology(int index) {
            if (courseInfo != null) {
                // No range check is made here; StartState.startPlay shows the missing-video toast
                // if the index is out of range.
                courseInfo.currentAnthology = index;
                courseInfo.currentPos = 0;
                player.startPlay();
            }
        }

        public void setState(State state) {
            mState = state;
        }

        public State getStartState() {
            return mStartState;
        }

        public State getPauseState() {
            return mPauseState;
        }

        public State getStopState() {
            return mStopState;
        }
    }

    /*
    * customMessageHandler*/
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_GET_BUNDLE_INFO:
                    // The pager must exist before initWidget starts playback, because StartState's
                    // notice to the segment list waits for AnthologyFragment to register.
                    getData = true;
                    initViewPagerInfo();
                    player.initWidget();
                    break;
                case WHAT_SHOW_CONTROL:
                    include_play_control.setVisibility(View.VISIBLE);
                    // A touch clears any pending show or hide messages before showing, so each
                    // show has only one hide scheduled.
                    myHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROL, sDefaultTime);
                    break;
                case WHAT_HIDE_CONTROL:
                    include_play_control.setVisibility(View.INVISIBLE);
                    break;
                case WHAT_UPDATE_UI:
                    // The next tick is queued before the work runs, so the loop keeps going even
                    // before data arrives; only onPause removes it.
                    myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_UI, 1000);
                    if (getData) {
                        updateUi();
                        checkEnd();
                    }
                    break;
                case 201:       //评分结果，禁用评分并刷新分数
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_score.setChecked(true);
                    cbx_score.setEnabled(false);
                    httpRequestVideoScoreInfo(guid);
                    break;
                // Case 202 only shows the message text and leaves the score box as it is.
                case 202:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case 203:    //收藏成功
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(true);
                    if (courseInfo != null) {
                        courseInfo.isCollected = "1";
                    }
                    break;
                // Case 204 unchecks the store box without changing courseInfo.isCollected.
                case 204:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(false);
                    break;
                case 205:   //取消收藏
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(false);
                    if (courseInfo != null) {
                        courseInfo.isCollected = "0";
                    }
                    break;
                // Case 206 re-checks the store box without changing courseInfo.isCollected.
                case 206:
                    Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(true);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 视频介绍、目录adapter
     */
    public class InfoPagerAdapter extends FragmentPagerAdapter {

        /**
         * All fragments are created up front by getFragmentList, and getItem returns them by
         * position.
         */
        private List<Fragment> fragmentList;

        public InfoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentList = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragmentList.get(position);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

    }

    /**
     * 控制动画偏移量
     * 通过设置leftmargin控制tab_indicator的移动
     *
     */
    public class InfoPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Moves the indicator line by setting its left margin in quarter-screen slots. Each of the
         * six adjacent page pairs adds the scroll offset to currentIndex's slot when moving right.
         * When moving left, position is currentIndex minus 1, and -(1 - offset) is subtracted
         * instead.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (iv_tab_line.getLayoutParams());
            if (currentIndex == 0 && position == 0) {//0->1
                // For example, with screenWidth 1080 each quarter is 270. Dragging from page 0
                // halfway gives 0.5*270 + 0 = 135, and dragging back from page 1 halfway gives
                // -0.5*270 + 270 = 135.
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 1 && position == 0) {//1->0
                // While dragging back from page 1, the offset falls from 1 to 0, so the margin
                // moves from 270 down to 0 when the screen is 1080 px wide.
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 1 && position == 1) {//1->2
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 2 && position == 1) {//2->1
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 2 && position == 2) {//2->3
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            } else if (currentIndex == 3 && position == 2) {//3->2
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentIndex * (screenWidth / 4));
            }
            // Pairs not listed above, such as a jump of two pages, leave the margin unchanged,
            // though the params are still applied again.
            iv_tab_line.setLayoutParams(lp);
        }

        /**
         * The radio button checked here is assumed to be at the same index in rg_navigation as the
         * page. Checking it fires the group's listener, which updates currentIndex and pages the
         * ViewPager to the page already showing.
         */
        @Override
        public void onPageSelected(int position) {
            ((RadioButton) rg_navigation.getChildAt(position)).setChecked(true);
            if (position == 0) {
                rb_detail_divider.setChecked(true);
                rb_anthology_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_enclosure_divider.setChecked(false);
            } else if (position == 1) {
                rb_detail_divider.setChecked(false);
                rb_anthology_divider.setChecked(true);
                rb_comment_divider.setChecked(false);
                rb_enclosure_divider.setChecked(false);
            } else if (position == 2) {
                rb_detail_divider.setChecked(false);
                rb_anthology_divider.setChecked(false);
                rb_comment_divider.setChecked(true);
                rb_enclosure_divider.setChecked(false);
            } else if (position == 3) {
                rb_detail_divider.setChecked(false);
                rb_anthology_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_enclosure_divider.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
