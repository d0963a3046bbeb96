/*
 * Plays one video of type "K", picked by a guid, and shows detail, comment and attachment pages
 * under the player. onCreate wires the views and starts an info request. When the request
 * succeeds, a WeikeInfo is built and a message on MyHandler builds the pager and calls
 * Player.initWidget, which picks the first state and seeks to the saved position. Player sends
 * start, resume, pause, stop and seek to StartState, PauseState or StopState, and all three share
 * the activity's weikeInfo and widgets. While the activity is resumed, a one-second UPDATE_UI tick
 * maps the player position into the current segment's stime–etime window for the time label, the
 * seek bar and the end check.
 */
package com.belnetix.resourceplatform.video.weike;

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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.belnetix.resourceplatform.http.HttpGetWeikeInfo;
import com.belnetix.resourceplatform.http.HttpVideoAddPv;
import com.belnetix.resourceplatform.http.HttpWeikeAddSeekTime;
import com.belnetix.resourceplatform.video.CommentFragment;
import com.belnetix.resourceplatform.video.DetailFragment;
import com.belnetix.resourceplatform.video.EnclosureFragment;
import com.belnetix.resourceplatform.video.utils.info.Info;
import com.belnetix.resourceplatform.video.utils.info.PlayInfo;
import com.belnetix.resourceplatform.video.utils.info.WeikeInfo;
import com.belnetix.resourceplatform.video.utils.operator.VideoScore;
import com.belnetix.resourceplatform.video.utils.operator.VideoStore;
import com.belnetix.view.EtahDialog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class WeikePlayActivity extends FragmentActivity implements DetailFragment.CallBack,
        CommentFragment.CallBack,EnclosureFragment.CallBack
{
    private static final String TAG = "WeikePlayActivity";
    private static final String GUID = "guid";
    /**
     * Message codes for MyHandler. The score and store outcomes use the plain literals 201 to 206
     * in handleMessage instead of named constants.
     */
    private static final int WHAT_GET_BUNDLE_INFO = 1;
    private static final int WHAT_SHOW_CONTROL = 11;
    private static final int WHAT_HIDE_CONTROL = 12;
    private static final int WHAT_UPDATE_UI = 13;


    /**
     * Handler that DetailFragment hands over through setDetailHandler. httpRequestVideoScoreInfo
     * posts the refreshed score string to it as message what 2, and only when it has been set.
     */
    private Handler detailHandler;

    private static final int REQUEST_CODE_FULL_PLAY = 1;
    private static final int REQUEST_CODE_SCORE = 0;
    /**
     * Delay in milliseconds before the control overlay hides itself after a WHAT_SHOW_CONTROL
     * message.
     */
    private final int sDefaultTime = 5000;

    /**
     * Screen width in pixels, set by initTabLine. InfoPagerListener uses it to place the tab
     * underline while the pager scrolls.
     */
    private int screenWidth;
    /**
     * Null until the info request succeeds, so most handlers check it before use. onActivityResult
     * replaces it with the instance returned by the fullscreen activity.
     */
    private WeikeInfo weikeInfo;
    private WeikePlayActivity instance;

    private ViewPager vp_content;

    private RelativeLayout reLayPlayerBar;

    private TextView tv_pv;
    private CheckBox cbx_score;
    private CheckBox cbx_store;

    private View include_play_control;
    private ImageView iv_back;
    private ImageView iv_full_play;
    private TextView tv_name;

    private TextView tv_time;
    private SeekBar sb_seek;

    private RelativeLayout ly_buf_progress;
    private TextView tv_buf_progress;

    private CheckBox cbx_play;

    private FrameLayout fl_player_window;
    private IjkVideoView vv_player;
    private Player player;

    private RadioGroup rg_navigation;
    private RadioButton rb_detail_divider,rb_comment_divider,rb_enclosure_divider;
    private ImageView iv_tab_line;

    /**
     * Selected tab index, 0 to 2. The radio group listener sets it, and InfoPagerListener reads it
     * as the start point of the underline movement.
     */
    private int currentIndex;

    private String guid;

    /**
     * Created while the activity is built, so it is bound to that thread's looper. Network
     * callbacks post here, and the pager and widgets are then set up from the handler's message
     * loop.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Becomes true only when the info has loaded. UPDATE_UI ticks skip updateUi and checkEnd until
     * then, because both read weikeInfo without a null check.
     */
    private boolean getData = false;
    /**
     * Set only by onBackPressed. Fragments read it through getBackPress to tell a back press apart
     * from other ways of leaving.
     */
    private boolean bBackPress = false;

    /**
     * Entry point that passes the guid as an extra. FLAG_ACTIVITY_NEW_TASK lets a context that is
     * not an activity start it.
     */
    public static void start(Context context, String guid)
    {
        Intent intent = new Intent(context, WeikePlayActivity.class);
        intent.putExtra(GUID, guid);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private class MyHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                // Posted by httpRequest once weikeInfo exists. The pager is built only here, so
                // vp_content stays null until this message runs, and the player gets its first
                // state from initWidget.
                case WHAT_GET_BUNDLE_INFO:
                    getData = true;
                    initViewPagerInfo();
                    player.initWidget();
                    break;
                // Any pending hide is dropped and a new one is scheduled, so each show keeps the
                // controls up for a full five seconds from that moment.
                case WHAT_SHOW_CONTROL:
                    include_play_control.setVisibility(View.VISIBLE);
                    myHandler.removeMessages(WHAT_HIDE_CONTROL);
                    myHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROL, sDefaultTime);
                    break;

                case WHAT_HIDE_CONTROL:
                    include_play_control.setVisibility(View.INVISIBLE);
                    break;

                case WHAT_UPDATE_UI:
                    // The tick posts its next run before doing any work, so it keeps going even
                    // while updateUi returns early. onPause removes it to end the loop.
                    myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_UI, 1000);
                    if (getData)
                    {
                        updateUi();
                        checkEnd();
                    }
                    break;

                // score succeeded
                case 201:
                    Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    // The score box is checked and locked only here, on success. The info is then
                    // fetched again so the detail page receives the new average score.
                    cbx_score.setChecked(true);
                    cbx_score.setEnabled(false);
                    httpRequestVideoScoreInfo(guid);
                    break;

                // score failed
                case 202:
                    Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    break;

                // store succeeded
                case 203:
                    Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    // weikeInfo.isCollected is kept in step with the box, so the flag that is
                    // serialized for the fullscreen activity matches what the user sees.
                    cbx_store.setChecked(true);
                    if(null != weikeInfo)
                    {
                        weikeInfo.isCollected = "1";
                    }
                    break;

                // store failed
                case 204:
                    Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    // On failure the box goes back to the state it had before the tap, which had
                    // checked it.
                    cbx_store.setChecked(false);
                    break;

                // cancel store succeeded
                case 205:
                    Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    cbx_store.setChecked(false);
                    if(null != weikeInfo)
                    {
                        weikeInfo.isCollected = "0";
                    }
                    break;

                // cancel store failed
                case 206:
                    Toast.makeText(getApplicationContext(),msg.obj.toString(),Toast.LENGTH_SHORT).show();
                    // The tap had unchecked the box, so a failed cancel checks it again.
                    cbx_store.setChecked(true);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_weike_play);

        instance = this;

        reLayPlayerBar = (RelativeLayout) findViewById(R.id.reLayPlayerBar);

        rg_navigation = (RadioGroup) findViewById(R.id.rg_navigation);
        // A tab click sets currentIndex, mirrors the choice on the three divider buttons and moves
        // the pager. InfoPagerListener mirrors swipes back into this group.
        rg_navigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                switch (checkedId)
                {
                    case R.id.rb_detail:
                        currentIndex = 0;
                        rb_detail_divider.setChecked(true);
                        rb_comment_divider.setChecked(false);
                        rb_enclosure_divider.setChecked(false);
                        break;

                    case R.id.rb_comment:
                        currentIndex = 1;
                        rb_detail_divider.setChecked(false);
                        rb_comment_divider.setChecked(true);
                        rb_enclosure_divider.setChecked(false);
                        break;

                    case R.id.rb_enclosure:
                        currentIndex = 2;
                        rb_detail_divider.setChecked(false);
                        rb_comment_divider.setChecked(false);
                        rb_enclosure_divider.setChecked(true);
                        break;

                    default:
                        break;
                }

                vp_content.setCurrentItem(currentIndex);
            }
        });

        tv_pv = (TextView) findViewById(R.id.tv_pv);
        cbx_score = (CheckBox) findViewById(R.id.cbx_score);
        cbx_score.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A CheckBox toggles itself before onClick runs, so the box is unchecked again
                // here. It becomes checked only when the score request succeeds, in case 201.
                cbx_score.setChecked(false);
                displayNewGradeDialog();
            }
        });

        cbx_store = (CheckBox) findViewById(R.id.cbx_store);
        cbx_store.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isChecked() already reflects the tap. A box that is now checked sends status
                // "uncollected" and one that is now unchecked sends "collected". Without weikeInfo
                // the tap is undone and a failure toast is shown.
                if(cbx_store.isChecked())
                {
                    if(null != weikeInfo)
                    {
                        storeVideo("uncollected");
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"收藏失败",Toast.LENGTH_SHORT).show();
                        cbx_store.setChecked(false);
                    }
                }
                else
                {
                    if(null != weikeInfo)
                    {
                        storeVideo("collected");
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(),"取消收藏失败",Toast.LENGTH_SHORT).show();
                        cbx_store.setChecked(true);
                    }
                }
            }
        });

        include_play_control = findViewById(R.id.include_play_control);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        iv_full_play = (ImageView) findViewById(R.id.iv_full_play);
        iv_full_play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                player.fullscreen();
            }
        });

        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);

        sb_seek = (SeekBar) findViewById(R.id.sb_seek);
        ly_buf_progress = (RelativeLayout) findViewById(R.id.ly_buf_progress);
        tv_buf_progress = (TextView) findViewById(R.id.tv_buf_progress);

        sb_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // The playInfoList.get call itself fails for an index out of range. The null test
                // only covers a null entry at a valid index.
                if (null != weikeInfo
                        && null != weikeInfo.playInfoList.get(weikeInfo.currentAnthology))
                {
                    String stime = weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime;
                    String etime = weikeInfo.playInfoList.get(weikeInfo.currentAnthology).etime;

                    System.out.println("getProgress=" + seekBar.getProgress());

                    // Progress counts milliseconds from the segment start, so stime seconds are
                    // added back. For example, stime "30" and progress 5000 seek to 35000 ms.
                    // stime must parse as an integer.
                    player.seek(seekBar.getProgress() + Integer.valueOf(stime) * 1000);
                }
            }
        });

        cbx_play = (CheckBox) findViewById(R.id.cbx_play);
        cbx_play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The box has toggled before onClick, so checked means resume and unchecked means
                // pause. Both do nothing until Player has a state.
                if (cbx_play.isChecked())
                {
                    player.resumePlay();
                }
                else
                {
                    player.pausePlay();
                }
            }
        });

        fl_player_window = (FrameLayout) findViewById(R.id.fl_player_window);
        fl_player_window.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // A touch on hidden controls shows them and starts the auto-hide timer.
                if (include_play_control.getVisibility() == View.INVISIBLE)
                {
                    myHandler.removeMessages(WHAT_HIDE_CONTROL);
                    myHandler.removeMessages(WHAT_SHOW_CONTROL);
                    myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
                }
                else
                {
                    // Visible controls are hidden only when the touch is above a bottom strip as
                    // tall as reLayPlayerBar. For example, with a 600 px window and a 100 px bar,
                    // a touch at y 550 keeps the controls and one at y 300 hides them.
                    int LayoutHeight = v.getMeasuredHeight();
                    int includeHeight = reLayPlayerBar.getMeasuredHeight();
                    float eventY = event.getY();
                    if (LayoutHeight > includeHeight
                            && eventY < (LayoutHeight - includeHeight)) //点击了VideoView区域
                    {
                        myHandler.removeMessages(WHAT_HIDE_CONTROL);
                        myHandler.removeMessages(WHAT_SHOW_CONTROL);
                        myHandler.obtainMessage(WHAT_HIDE_CONTROL).sendToTarget();
                    }

                }

                // Returning false does not consume the touch, so other handlers still receive it.
                return false;
            }
        });

        vv_player = (IjkVideoView) findViewById(R.id.vv_player);
        vv_player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(IMediaPlayer mp)
            {
                if (weikeInfo != null)
                {
                    int Width = mp.getVideoWidth();
                    int Height = mp.getVideoHeight();
                    long Duration = mp.getDuration();

                    LogHelper.d(TAG, "Width:" + Width + " Height:" + Height + " Duration:" + Duration);

                    // Height over width sets the frame size. For example, a 1280×720 video gives
                    // 0.5625, and on a 1080 px wide screen the frame becomes 607 px tall.
                    float fRatio = (float) Height / Width;
                    setWindowSize(fRatio);

                    cbx_play.setChecked(true);
                    long currentPos = weikeInfo.currentPos;
                    // The start point is the later of the segment start and the saved position.
                    // For example, stime "10" with currentPos 4000 gives 10000 ms, and stime "10"
                    // with currentPos 50000 gives 50000.
                    String stime = weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime;
                    long time = Long.valueOf(new Long(stime).intValue() * 1000);
                    currentPos = (time > currentPos ? time : currentPos);

                    Log.v(TAG, "currentPos:" + currentPos);
                    // Player.seek ignores 0, so a segment starting at 0 with nothing saved leaves
                    // the player where it is.
                    player.seek(Long.valueOf(currentPos).intValue());
                }
            }
        });

        vv_player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(IMediaPlayer mp)
            {

            }
        });

        vv_player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener()
        {
            @Override
            public void onBufferingUpdate(IMediaPlayer mp, int percent)
            {
                // The percentage is written only while its label is visible. BUFFERING_END resets
                // it to "0".
                if (tv_buf_progress.getVisibility() == View.VISIBLE)
                {
                    tv_buf_progress.setText(String.valueOf(percent));
                }

            }
        });

        vv_player.setOnInfoListener(new IMediaPlayer.OnInfoListener()
        {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra)
            {
                switch (what)
                {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        System.out.println("MEDIA_INFO_BUFFERING_START");
                        ly_buf_progress.setVisibility(View.VISIBLE);
                        // Playback is paused while buffering and started again at BUFFERING_END,
                        // unless the user has paused meanwhile.
                        // The percentage text is reset to "0" for the next buffering.
                        mp.pause();
                        break;

                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        System.out.println("MEDIA_INFO_BUFFERING_END");
                        ly_buf_progress.setVisibility(View.INVISIBLE);
                        tv_buf_progress.setText("0");
                        if (cbx_play.isChecked()) {
                            mp.start();
                        }
                        break;

                    default:
                        break;
                }

                // Every info code is reported as handled, including the ones the switch does not
                // act on.
                return true;
            }
        });

        // Default height at the 0.5625 ratio until onPrepared applies the video's own ratio.
        setWindowSize(0.5625f);

        // The Player starts with no state. Its start, resume, pause, stop and seek calls do
        // nothing until initWidget sets one.
        player = new Player(vv_player);

        // Only starts the request. weikeInfo arrives later through myHandler, after onCreate has
        // returned.
        getIntentData();

        initTabLine();

        rb_detail_divider = (RadioButton) findViewById(R.id.rb_detail_divider);
        rb_comment_divider = (RadioButton) findViewById(R.id.rb_comment_divider);
        rb_enclosure_divider = (RadioButton) findViewById(R.id.rb_enclosure_divider);

        // Counts one view for this type "K" video. Both callbacks of the request are empty, so the
        // outcome is ignored.
        httpRequestVideoAddPv("K", guid);
    }

    private void httpRequestVideoAddPv(String videoType, String guid)
    {
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpVideoAddPv volley = new HttpVideoAddPv(getApplicationContext(), ip);
        volley.setParam(videoType, guid);
        volley.setCallBack(new HttpBase.CallBack()
        {
            @Override
            public void success()
            {
            }

            @Override
            public void error(String result)
            {
            }
        });

        volley.start();
    }

    public void saveSeekTime(String guid,long seekTime)
    {

        // seekTime is in seconds, and values of 5 or less are not sent. For example, onPause with
        // progress 4999 ms passes 4, so nothing is saved. A server error shows the returned text
        // as a toast.
        if(seekTime <=5)
            return;
        Log.v("SeekTime","save guid="+guid+ " time="+String.valueOf(seekTime));
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpWeikeAddSeekTime volley = new HttpWeikeAddSeekTime(getApplicationContext(), ip);
        volley.setParam(guid, seekTime);
        volley.setCallBack(new HttpBase.CallBack()
        {
            @Override
            public void success()
            {

            }

            @Override
            public void error(String result)
            {
                Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
            }
        });

        volley.start();
    }

    @Override
    public void onBackPressed()
    {
        // Sets the flag that fragments read through getBackPress, then finishes as usual.
        bBackPress = true;
        finish();
    }

    private void getIntentData()
    {
        Intent intent = getIntent();
        // Without the guid extra no request is made, so weikeInfo stays null and the player never
        // gets a state.
        if (intent.hasExtra(GUID))
        {
            guid = intent.getStringExtra(GUID);
            httpRequest(guid);
        }
    }

    private void setWindowSize(float ratio)
    {
        DisplayMetrics dp = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dp);
        // This local shadows the screenWidth field. Only the frame size is changed here, and the
        // field keeps the value from initTabLine.
        int screenWidth = dp.widthPixels;
        // Width times ratio, truncated. For example, 1080 × 0.5625 = 607.5 gives 607.
        int screenHeight = Float.valueOf(screenWidth * ratio).intValue();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        fl_player_window.setLayoutParams(params);
    }

    @Override
    protected void onResume()
    {

        super.onResume();
        // The screen stays on only while the activity is in front, and onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Shows the controls, which schedules their auto-hide, and starts the one-second UI tick.
        myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
        myHandler.obtainMessage(WHAT_UPDATE_UI).sendToTarget();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The tick is stopped before pausing so updateUi and checkEnd do not run while the
        // activity is in the background.
        myHandler.removeMessages(WHAT_UPDATE_UI);
        if (player != null)
        {
            player.pausePlay();
        }

        if(weikeInfo != null)
        {
            // Saves whole seconds from the segment start, because integer division truncates the
            // millisecond progress. For example, 12750 ms is saved as 12.
            saveSeekTime(weikeInfo.id,sb_seek.getProgress()/1000);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (player != null)
        {
            // Stops through the current state. If the info never loaded there is no state and
            // nothing happens.
            player.stopPlay();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 101 from the fullscreen activity brings back a WeikeInfo with its own
        // currentAnthology and currentPos. fullscreen() had moved the player into StopState when a
        // state was set, so startPlay switches to StartState, reloads the URL, and onPrepared
        // seeks to currentPos.
        if (requestCode == REQUEST_CODE_FULL_PLAY && resultCode == 101)
        {
            Bundle bundle = data.getExtras();
            Serializable serializable = bundle.getSerializable("WeikeInfo");
            if (serializable != null)
            {
                weikeInfo = (WeikeInfo) serializable;
                player.startPlay();
            }
        }
    }

    /**
     * 初始化view
     **/
    private void initTabLine()
    {
        iv_tab_line = (ImageView) findViewById(R.id.iv_tab_line);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_tab_line.getLayoutParams();
        // The underline is a third of the screen wide, one slot for each of the three tabs.
        params.width = screenWidth / 3;
        iv_tab_line.setLayoutParams(params);
    }

    private void initViewPagerInfo()
    {
        vp_content = (ViewPager) findViewById(R.id.vp_content);
        vp_content.setOnPageChangeListener(new WeikePlayActivity.InfoPagerListener());

        List<Fragment> fragmentList = getFragmentList();
        PagerAdapter adapter = new WeikePlayActivity.InfoPagerAdapter(getSupportFragmentManager(), fragmentList);
        vp_content.setAdapter(adapter);
        // A limit of 2 keeps all three fragments alive whichever page is shown, so switching tabs
        // does not rebuild them.
        vp_content.setOffscreenPageLimit(2);
    }

    private List<Fragment> getFragmentList()
    {
        List<Fragment> fragments = new ArrayList<>();
        // The order must match tab indexes 0 to 2 and the order of the radio group's children,
        // which onPageSelected looks up by position.
        fragments.add(new DetailFragment());
        fragments.add(new CommentFragment());
        fragments.add(new EnclosureFragment());

        return fragments;
    }

    @Override
    public void setDetailHandler(Handler handler)
    {
        detailHandler = handler;
    }

    @Override
    public Info getInfo()
    {
        // Null before the info has loaded, so fragments that call this early get no data.
        return weikeInfo;
    }

    @Override
    public boolean getBackPress()
    {
        return bBackPress;
    }

    //=======================================================player 播放类
    private class PauseState implements WeikePlayActivity.State
    {
        /**
         * In the paused state, start and resume switch to StartState and dispatch again, while
         * pausePlay does the actual pausing.
         */
        private WeikePlayActivity.Player player;

        public PauseState(WeikePlayActivity.Player player)
        {
            this.player = player;
        }

        @Override
        public synchronized void startPlay()
        {
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        public synchronized void resumePlay()
        {
            player.setState(player.getStartState());
            player.resumePlay();
        }

        @Override
        public synchronized void pausePlay()
        {
            if (weikeInfo != null)
            {
                cbx_play.setChecked(false);
                vv_player.pause();
                // currentState 2 marks the video as paused, and initWidget reads it to come up
                // paused. currentPos stores the absolute position. For example, progress 5000 with
                // stime "30" gives 35000 ms.
                weikeInfo.currentState = 2;
                weikeInfo.currentPos = sb_seek.getProgress() + Integer.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime) * 1000;
            }
        }

        @Override
        public synchronized void stopPlay()
        {
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int progress)
        {
            // Seeking while paused moves the position without resuming playback.
            player.mVideoView.seekTo(progress);
        }

    }

    private class StartState implements WeikePlayActivity.State
    {
        /**
         * StartState does the actual loading and resuming. Its pause and stop switch to the
         * matching state and dispatch again.
         */
        private WeikePlayActivity.Player player;

        public StartState(WeikePlayActivity.Player player)
        {
            this.player = player;
        }

        @Override
        public synchronized void startPlay()
        {
            if (weikeInfo != null)
            {
                cbx_play.setChecked(true);

                // The path is set only for a valid index with a URL. Otherwise the player moves to
                // StopState, stops and shows a "video does not exist" toast.
                int index = weikeInfo.currentAnthology;
                // 当前播放url是有效的
                if (weikeInfo.playInfoList != null &&
                        weikeInfo.playInfoList.size() > index &&
                        weikeInfo.playInfoList.get(index) != null &&
                        weikeInfo.playInfoList.get(index).url != null)
                {
                    String url = weikeInfo.playInfoList.get(index).url;
                    // Setting the path starts preparation, and onPrepared then resizes the window
                    // and seeks to the saved position.
                    player.mVideoView.setVideoPath(url);
                    player.mVideoView.start();

                    cbx_play.setChecked(true);
                }
                else
                {
                    player.setState(player.getStopState());
                    player.stopPlay();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_is_not_exist), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public synchronized void resumePlay()
        {
            cbx_play.setChecked(true);
            vv_player.start();
        }

        @Override
        public synchronized void pausePlay()
        {
            // The state is switched first so that the dispatched call reaches
            // PauseState.pausePlay, which does the work.
            player.setState(player.getPauseState());
            player.pausePlay();
        }

        @Override
        public synchronized void stopPlay()
        {
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public void seekPlay(int progress)
        {
            player.mVideoView.seekTo(progress);
        }

    }

    private class StopState implements WeikePlayActivity.State
    {
        /**
         * In StopState, resume restarts the segment from its beginning, pause and seek are
         * ignored, and stopPlay performs the actual stop.
         */
        private WeikePlayActivity.Player player;

        public StopState(WeikePlayActivity.Player player)
        {
            this.player = player;
        }

        @Override
        public synchronized void startPlay()
        {
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        public synchronized void resumePlay()
        {
            if (weikeInfo != null)
            {
                // Setting currentPos to 0 makes onPrepared start at the segment's stime, because
                // it takes the larger of the two.
                weikeInfo.currentPos = 0;
                player.setState(player.getStartState());
                player.startPlay();
            }
        }

        @Override
        public synchronized void pausePlay()
        {

        }

        @Override
        public synchronized void stopPlay()
        {
            if (weikeInfo != null)
            {
                // Stop uses the same currentState value as pause, so a later initWidget would come
                // up paused.
                weikeInfo.currentState = 2;
                cbx_play.setChecked(false);
                vv_player.stopPlayback();
            }
        }

        @Override
        public synchronized void seekPlay(int progress)
        {

        }

    }

    /**
     * Playback actions that each state implements. Player forwards every call to its current
     * state.
     */
    private interface State
    {

        void startPlay();

        void resumePlay();

        void pausePlay();

        void stopPlay();

        void seekPlay(int progress);

    }

    public class Player
    {

        /**
         * Current state, null until initWidget sets it. Each of the three state objects is created
         * once with this Player and reused on every switch.
         */
        private WeikePlayActivity.State mState;
        private WeikePlayActivity.State mStartState = new WeikePlayActivity.StartState(this);
        private WeikePlayActivity.State mPauseState = new WeikePlayActivity.PauseState(this);
        private WeikePlayActivity.State mStopState = new WeikePlayActivity.StopState(this);

        public IjkVideoView mVideoView;

        public Player(IjkVideoView videoView)
        {
            mVideoView = videoView;
        }

        /**
         * Fills the labels and boxes from weikeInfo, then picks the first state. Returns early
         * while weikeInfo is null.
         */
        public synchronized void initWidget()
        {
            if (weikeInfo == null)
                return;

            if (weikeInfo.pv != null)
            {
                tv_pv.setText(weikeInfo.pv);
            }

            if (weikeInfo.name != null)
            {
                tv_name.setText(weikeInfo.name);
            }

            if (weikeInfo.isCollected != null)
            {
                // "0" unchecks the store box and any other non-null value checks it. A null flag
                // leaves the box as it is.
                if (weikeInfo.isCollected.equals("0"))
                {
                    cbx_store.setChecked(false);
                }
                else
                {
                    cbx_store.setChecked(true);
                }
            }

            // The score box is locked only when isScore is "1", the same as after a successful
            // score in case 201.
            if (weikeInfo.isScore != null && weikeInfo.isScore.equals("1"))
            {
                cbx_score.setChecked(true);
                cbx_score.setEnabled(false);
            }

            List<PlayInfo> playInfoList = weikeInfo.playInfoList;
            if (playInfoList != null)
            {
                // Unless the video is marked as paused (2), playback starts and seeks to the saved
                // seek time plus the segment start. For example, seekTime "40" and stime "10" give
                // 50000 ms. Both strings, and chapterNum, must parse as integers.
                if (weikeInfo.currentState != 2)
                {
                    player.setState(player.getStartState());
                    player.startPlay();
                    int seekTimeSecond = Integer.valueOf(weikeInfo.seekTimeInfo.seekTime) + Integer.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime);
                    int chapterNum = Integer.valueOf(weikeInfo.seekTimeInfo.chapterNum);
                    // The position is also kept in currentPos because the seek above can run
                    // before preparation. onPrepared seeks again to the larger of stime and
                    // currentPos.
                    weikeInfo.currentPos = Long.valueOf(seekTimeSecond).intValue() * 1000;
                    player.seek(Long.valueOf(seekTimeSecond).intValue() * 1000);
                }
                else
                {
                    player.setState(player.getPauseState());
                    player.pausePlay();
                }
            }


        }

        public void startPlay()
        {
            if (mState != null)
            {
                mState.startPlay();
            }
        }

        public void resumePlay()
        {
            if (mState != null)
            {
                mState.resumePlay();
            }
        }

        public void pausePlay()
        {
            if (mState != null)
            {
                mState.pausePlay();
            }
        }

        public void stopPlay()
        {
            if (mState != null)
            {
                mState.stopPlay();
            }
        }

        public void seek(int progress)
        {
            // Zero or negative positions are ignored, so a seek to the very start does nothing.
            if (progress > 0)
            {
                if (mState != null)
                {
                    mState.seekPlay(progress);
                }
            }
        }

        public synchronized void fullscreen()
        {
            if (null != weikeInfo)
            {
                if(null != weikeInfo.playInfoList && weikeInfo.playInfoList.size() > 0)
                {
                    // The seek bar counts from the segment start, so stime is added back to store
                    // an absolute position. With no segments the raw progress is stored.
                    weikeInfo.currentPos = sb_seek.getProgress() + Integer.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime) * 1000;
                }
                else
                {
                    weikeInfo.currentPos = sb_seek.getProgress();
                }
            }

            if (mState != null)
            {
                // Playback here is stopped before the fullscreen activity takes over. Its result
                // comes back in onActivityResult under REQUEST_CODE_FULL_PLAY.
                mState.stopPlay();
            }
            Intent intent = new Intent(getApplicationContext(), WeikePlayFullActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("WeikeInfo", weikeInfo);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE_FULL_PLAY);
        }

        public synchronized void next()
        {
            if (weikeInfo != null)
            {
                // At the last segment playback stops. Otherwise the next segment starts from its
                // beginning. For example, with 3 segments, index 2 stops and index 1 moves to 2.
                if (weikeInfo.currentAnthology + 1 == weikeInfo.playInfoList.size())
                {
                    player.stopPlay();
                }
                else
                {
                    weikeInfo.currentAnthology++;
                    weikeInfo.currentPos = 0;
                    player.startPlay();
                }
            }
        }

        public void setState(WeikePlayActivity.State state)
        {
            mState = state;
        }

        public WeikePlayActivity.State getStartState()
        {
            return mStartState;
        }

        public WeikePlayActivity.State getPauseState()
        {
            return mPauseState;
        }

        public WeikePlayActivity.State getStopState()
        {
            return mStopState;
        }

    }

    public class InfoPagerAdapter extends FragmentPagerAdapter
    {
        private List<Fragment> fragmentList;

        public InfoPagerAdapter(FragmentManager fm, List<Fragment> fragments)
        {
            super(fm);
            fragmentList = fragments;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Returns the prebuilt fragment for each position, so the same three instances are
            // reused.
            return fragmentList.get(position);
        }

        @Override
        public int getCount()
        {
            return fragmentList.size();
        }
    }

    public class InfoPagerListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
            ViewGroup.LayoutParams params = iv_tab_line.getLayoutParams();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)params;
            // Each case moves the underline from currentIndex times half the screen by
            // positionOffset half-widths. For example, with a 1080 px screen, currentIndex 0,
            // position 0 and offset 0.5 give 270, and currentIndex 1, position 0 and offset 0.5
            // give -270 + 540 = 270. Any other pairing keeps the last margin.
            if (currentIndex == 0 && position == 0)
            {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2)) + currentIndex * (screenWidth / 2);
            }
            else if (currentIndex == 1 && position == 0)
            {
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
            }
            else if (currentIndex == 1 && position == 1)
            {
                lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
            }
            else if (currentIndex == 2 && position == 1)
            {
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 2) + currentIndex * (screenWidth / 2));
            }

            iv_tab_line.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position)
        {
            // Relies on the radio group's children being in tab order from index 0. Checking the
            // child also fires the group's listener, which updates currentIndex.
            RadioButton radioButton = (RadioButton) rg_navigation.getChildAt(position);
            radioButton.setChecked(true);

            if (position == 0)
            {
                rb_detail_divider.setChecked(true);
                rb_comment_divider.setChecked(false);
                rb_enclosure_divider.setChecked(false);

            }
            else if (position == 1)
            {
                rb_detail_divider.setChecked(false);
                rb_comment_divider.setChecked(true);
                rb_enclosure_divider.setChecked(false);
            }
            else if (position == 2)
            {
                rb_detail_divider.setChecked(false);
                rb_comment_divider.setChecked(false);
                rb_enclosure_divider.setChecked(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {

        }
    }

    private void updateUi()
    {
        // Each early return leaves the label and seek bar as they were. An index past the end of
        // the list throws instead of returning.
        if (weikeInfo.playInfoList == null)
            return;

        if (weikeInfo.playInfoList.size() <= 0)
            return;

        if (weikeInfo.playInfoList.get(weikeInfo.currentAnthology) == null)
            return;

        long Duration = vv_player.getDuration();
        long pos = vv_player.getCurrentPosition();

        long stime = Long.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime) * 1000;
        long etime = Long.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).etime) * 1000;

        long microDuration = etime - stime;
        // SimpleDateFormat prints in the local zone, so the zone offset is added back in to print
        // an elapsed time as HH:mm:ss. timeOffset is UTC minus local time at the epoch. For
        // example, in UTC+8 it is -480, so timeOffset is -28800000. Then 65000 ms of play prints
        // as 00:01:05. Spans of 24 hours or more wrap around.
        long timeOffset = -TimeZone.getDefault().getOffset(0L);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        long temp = 0;
        // A position before the segment start shows as 0 elapsed.
        if (pos - stime > 0)
        {
            temp = pos - stime;
        }

        Log.v(TAG, "pos:" + pos + " stime:" + stime + " etime:" + etime);

        // For example, stime 10 s, etime 70 s and position 25000 ms give 15000 elapsed and a span
        // of 60000, shown as 00:00:15 / 00:01:00.
        String str = df.format(temp + timeOffset) + " / " + df.format(microDuration + timeOffset);
        tv_time.setText(str);
        // The maximum is the segment length, so progress counts from the segment start. The seek
        // listener, pausePlay and fullscreen add stime back.
        sb_seek.setMax(new Long(microDuration).intValue());
        sb_seek.setProgress(new Long(temp).intValue());
    }

    private void checkEnd()
    {
        if (weikeInfo.playInfoList == null)
            return;

        if (weikeInfo.playInfoList.size() <= 0)
            return;

        if (weikeInfo.playInfoList.get(weikeInfo.currentAnthology) == null)
            return;

        long pos = vv_player.getCurrentPosition();
        long etime = Long.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).etime) * 1000;

        // Playback stops once it reaches the segment's etime, even if the file runs longer, and it
        // stops through the current state.
        if (pos >= etime)
        {
            player.stopPlay();
        }

    }

    private void storeVideo(String status)
    {
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        VideoStore videoStore = new VideoStore(getApplicationContext(), myHandler);
        videoStore.setIp(ip);
        // Sends the store request for type "K". The outcome returns to myHandler, whose cases 203
        // to 206 update the box. weikeInfo must be non-null, which the only caller checks.
        videoStore.setParam(null, weikeInfo.id, status, "K");
        videoStore.start();
    }

    /**
     * 给视频评分
     **/
    public void scoreVideo()
    {
        RatingBar ratingBar;
        View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_rating, null);
        ratingBar = (RatingBar) v.findViewById(R.id.ratingBar);

        EtahDialog dialog = new EtahDialog(instance);
        dialog.setTitle(R.string.title_activity_score);
        dialog.setView(v);

        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.submit, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
                // Stars are doubled and truncated. For example, 3.5 stars give "7" and 4.25 give
                // "8".
                String score = String.valueOf((int) (ratingBar.getRating() * 2));
                VideoScore operator = new VideoScore(getApplicationContext(), myHandler);
                operator.setIp(ip);
                operator.setParam(null, guid, score, "K");
                operator.start();
            }
        });
    }

    private void displayNewGradeDialog()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = layoutInflater.inflate(R.layout.dialog_new_rating, null);
        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        TextView tv_confirm = (TextView) view.findViewById(R.id.tv_submit);

        // The dialog is created before the listeners so that both buttons can dismiss it.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();

        tv_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
                // Same conversion as scoreVideo: 4.5 stars send "9". The outcome goes to myHandler
                // as case 201 or 202.
                String score = String.valueOf((int) (ratingBar.getRating() * 2));
                VideoScore operator = new VideoScore(getApplicationContext(), myHandler);
                operator.setIp(ip);
                operator.setParam(null, guid, score, "K");
                operator.start();
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    private void httpRequestVideoScoreInfo(String guid)
    {
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpGetWeikeInfo volley = new HttpGetWeikeInfo(getApplicationContext(), ip);
        volley.setParam(guid);
        volley.setCallBack(new HttpBase.CallBack()
        {
            @Override
            public void success()
            {
                // After a successful score the info is read again. Only its "score" field is
                // forwarded, as message what 2 with the score string, and nothing is sent without
                // a registered detailHandler.
                JSONObject data = volley.getVideoInfo();
                Log.i("Weike",String.valueOf(data));
                if(null != data)
                {
                    if(data.has("score"))
                    {
                        if(null != detailHandler)
                        {
                            Log.i("Weike","1");
                            try
                            {
                                String score = data.getString("score");
                                if (null != detailHandler)
                                {
                                    Log.i("Weike","3");
                                    detailHandler.obtainMessage(2,score).sendToTarget();
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        else
                        {
                            Log.i("Weike","2");
                        }
                    }
                }
            }

            @Override
            public void error(String result)
            {
            }
        });

        volley.start();
    }

    private void httpRequest(String guid)
    {
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpGetWeikeInfo volley = new HttpGetWeikeInfo(getApplicationContext(), ip);
        volley.setParam(guid);
        volley.setCallBack(new HttpBase.CallBack()
        {
            @Override
            public void success()
            {
                if (volley.getVideoInfo() != null)
                {
                    JSONObject videoInfoJsonObject = volley.getVideoInfo();
                    String content = videoInfoJsonObject.toString();
                    // When parsing fails, createWeikeInfo returns null and nothing more happens,
                    // so the page stays empty. A request error shows the returned text as a toast.
                    weikeInfo = createWeikeInfo(content);
                    if (weikeInfo != null)
                    {
                        if (weikeInfo.thumb != null)
                        {
                            weikeInfo.thumb = "http://" + ip + "/" + weikeInfo.thumb;
                        }

                        // Hands over to myHandler, which builds the pager and starts the player in
                        // handleMessage.
                        myHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
                    }
                }
            }

            @Override
            public void error(String result)
            {
                Toast.makeText(getApplicationContext(),result,Toast.LENGTH_SHORT).show();
            }
        });

        volley.start();
    }

    public static WeikeInfo createWeikeInfo(String content)
    {
        WeikeApi weikeApi = new WeikeApi(content);
        // Returns null when the content cannot be mapped. Otherwise every field is copied onto a
        // new WeikeInfo, and the type is fixed to "K".
        if (weikeApi.toJavaBean())
        {
            WeikeInfo weikeInfo = new WeikeInfo();
            weikeInfo.playInfoList = weikeApi.getPlayInfo();
            weikeInfo.cateList = weikeApi.getCateInfo();

            weikeInfo.pv = weikeApi.getPv();
            weikeInfo.addTime = weikeApi.getAdd_time();
            weikeInfo.id = weikeApi.getId();
            weikeInfo.isCollected = weikeApi.getIs_collected();
            weikeInfo.name = weikeApi.getName();
            weikeInfo.score = weikeApi.getScore();
            weikeInfo.summary = weikeApi.getDescription();
            weikeInfo.thumb = weikeApi.getThumb();
            weikeInfo.type = "K";
            weikeInfo.speaker = weikeApi.getSpeaker();
            weikeInfo.isScore = weikeApi.getIs_Score();
            weikeInfo.videoFile = weikeApi.getVideoFile();
            // Seek-time fields are copied only when the API supplies them. Otherwise seekTimeInfo
            // keeps whatever WeikeInfo gives it, which initWidget then parses.
            if(null != weikeApi.getSeekTimeInfo())
            {
                weikeInfo.seekTimeInfo.chapterNum = weikeApi.getSeekTimeInfo().chapter_num;
                weikeInfo.seekTimeInfo.seekTime = weikeApi.getSeekTimeInfo().seektime;
                Log.i(TAG,weikeInfo.seekTimeInfo.chapterNum + weikeInfo.seekTimeInfo.seekTime);
            }
            return weikeInfo;
        }

        return null;
    }
}
