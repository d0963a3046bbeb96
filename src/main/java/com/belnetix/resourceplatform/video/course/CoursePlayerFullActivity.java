/*
 * Plays the chapters of one course full screen in an ijk video view, each chapter being the span
 * between its stime and etime seconds in the CourseInfo passed in the launching Intent. A
 * main-thread Handler drives the screen: a bundle message builds the chapter list and starts
 * playback, a self-repeating one-second tick redraws the time label and seek bar relative to the
 * chapter start and moves on once the chapter's end is reached, and show/hide messages toggle the
 * control overlay. Player forwards each command to one of three State objects, which swap Player's
 * current state and drive the view; pause and stop record the absolute position into CourseInfo.
 * Leaving stops playback and hands CourseInfo back as the result, and onPause reports chapter
 * progress in seconds to the server.
 */
package com.belnetix.resourceplatform.video.course;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.BuildConfig;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpCourseAddSeekTime;
import com.belnetix.resourceplatform.video.course.adapter.AnthologyItemExpAdapter;
import com.belnetix.resourceplatform.video.course.fragment.AnthologyFragment;
import com.belnetix.resourceplatform.video.utils.info.CourseInfo;
import com.belnetix.resourceplatform.video.utils.info.PlayInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class CoursePlayerFullActivity extends Activity {
    private static final String TAG = "CoursePlayerFull";
    /**
     * This hides Activity.RESULT_OK, so the caller must compare the result code against this
     * class's value, 101, not the platform constant.
     */
    public final static int RESULT_OK = 101;

    /**
     * Message codes handled by MyHandler; WAHT_UPDATE_LISTVIEW carries the chapter index to mark
     * in msg.obj.
     */
    private final static int WHAT_GET_BUNDLE_INFO = 1;
    private final static int WHAT_SHOW_CONTROL = 11;
    private final static int WHAT_HIDE_CONTROL = 12;
    private final static int WHAT_UPDATE_UI = 13;
    public final static int WAHT_UPDATE_LISTVIEW = 2;

    private ImageView iv_back;
    private TextView tv_name;
    private TextView tv_time;
    private RelativeLayout ly_buf_progress;
    private TextView tv_buf_progress;
    private SeekBar sb_seek;
    private CheckBox cbx_play;
    private ImageView iv_full_play;
    private ExpandableListView explv_anthology;

    private IjkVideoView vv_player;
    private CourseInfo courseInfo;
    /**
     * Read from the "guid" extra and, in onPause, parsed with Integer.parseInt and passed as the
     * chapterIndex argument of saveSeekTime.
     */
    private String guid;
    private Player player;

    private final int sDefaultTime = 5000;

    /**
     * One row per chapter, filled once in initWidget and shared with every adapter built on it;
     * only the isChecked flags change afterwards.
     */
    private List<AnthologyFragment.AnthologyItem> anthologyItemList = new ArrayList<>();
    private AnthologyItemExpAdapter adapter;

    private FrameLayout fl_player_window;
    private RelativeLayout reLayPlayerBar;
    private View include_play_control;

    /**
     * Created during construction with the no-argument Handler constructor, so it binds to the
     * main looper and every message below runs on the UI thread.
     */
    private MyHandler myHandler = new MyHandler();

    /**
     * Player is created before getBundleInfo runs, because the message that call posts is handled
     * by player.initWidget, and the listeners wired here call into player too.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_player_full);
        reLayPlayerBar = (RelativeLayout) findViewById(R.id.reLayPlayerBar);
        include_play_control = findViewById(R.id.include_play_control);
        iv_back = (ImageView)findViewById(R.id.iv_back);
        // Both the back icon and the full-play icon leave through setResultData, so either one
        // stops playback and returns CourseInfo.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
            }
        });
        iv_full_play = (ImageView)findViewById(R.id.iv_full_play);
        iv_full_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
            }
        });
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_time = (TextView)findViewById(R.id.tv_time);
        explv_anthology = (ExpandableListView)findViewById(R.id.explv_anthology);

        ly_buf_progress = (RelativeLayout) findViewById(R.id.ly_buf_progress);
        // Hidden until the player reports MEDIA_INFO_BUFFERING_START.
        ly_buf_progress.setVisibility(View.INVISIBLE);
        tv_buf_progress = (TextView)findViewById(R.id.tv_buf_progress);
        sb_seek = (SeekBar)findViewById(R.id.sb_seek);
        sb_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Seeks only when the thumb is released. Progress is milliseconds from the chapter
            // start, so stime is added back: stime "120" with progress 30000 seeks to 150000.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (courseInfo == null ||
                        courseInfo.playInfoList.get(courseInfo.currentAnthology) == null) {
                    return;
                }
                String stime = courseInfo.playInfoList.get(courseInfo.currentAnthology).stime;
                // new Integer parses stime as a decimal string; text that is not a number throws
                // NumberFormatException.
                player.seek((int)seekBar.getProgress() + (new Integer(stime) * 1000));
            }
        });
        cbx_play = (CheckBox)findViewById(R.id.cbx_play);
        // The box has already toggled when onClick runs, so a checked box means the user asked to
        // play and an unchecked one means pause.
        cbx_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cbx_play.isChecked()) {
                    player.resumePlay();
                } else {
                    player.pausePlay();
                }
            }
        });
        fl_player_window = (FrameLayout)findViewById(R.id.fl_player_window);
        // Pending show and hide messages are dropped before posting a new one, so an auto-hide
        // queued by an earlier show cannot fire right after. Returning false leaves the touch for
        // other listeners.
        fl_player_window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (include_play_control.getVisibility() == View.INVISIBLE) {
                    myHandler.removeMessages(WHAT_HIDE_CONTROL);
                    myHandler.removeMessages(WHAT_SHOW_CONTROL);
                    myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
                } else {
                    // With a 1080 px frame and a 120 px bar, a touch at y 1000 lands on the bar
                    // and changes nothing, while one at y 500 hides the controls.
                    int h = v.getMeasuredHeight();
                    int hBar = reLayPlayerBar.getMeasuredHeight();
                    float y = event.getY();
                    // Touches above the control bar hide the controls
                    if ((h > hBar) && (y < (h - hBar))) {
                        myHandler.removeMessages(WHAT_HIDE_CONTROL);
                        myHandler.removeMessages(WHAT_SHOW_CONTROL);
                        myHandler.obtainMessage(WHAT_HIDE_CONTROL).sendToTarget();
                    }
                }
                return false;
            }
        });
        vv_player = (IjkVideoView)findViewById(R.id.vv_player);
        vv_player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Runs on every prepare, including after each chapter switch reloads the URL in
                // StartState.startPlay.
                if (courseInfo == null) {
                    return;
                }
                if (BuildConfig.DEBUG) {
                    int videoWidth = mp.getVideoWidth();
                    int videoHeight = mp.getVideoHeight();
                    long duration = mp.getDuration();
                    String stime = courseInfo.playInfoList.get(courseInfo.currentAnthology).stime;
                    String etime = courseInfo.playInfoList.get(courseInfo.currentAnthology).etime;

                    System.out.println("Width:" + videoWidth + " Height:" + videoHeight +
                            " Duration:" + duration +
                            " stime:" + (new Integer(stime) * 1000) +
                            " etime:" + (new Integer(etime) * 1000)
                    );
                }
                // Resizes again once the stream is ready, after the first sizing in onCreate.
                setWindowSize();

                long currentPos  = courseInfo.currentPos;
                System.out.println("course currentPos:" + currentPos);
                // currentPos holds an absolute stream position in ms, stored by pausePlay or
                // stopPlay, and 0 means start from the chapter's beginning.
                if (currentPos > 0) {
                    player.seek(Long.valueOf(currentPos).intValue());
                } else {
                    String stime = courseInfo.playInfoList.get(courseInfo.currentAnthology).stime;
                    // stime is seconds; "90" gives 90000 ms, and a negative value is clamped to
                    // the stream start.
                    long timeStart = Long.valueOf(new Long(stime).intValue() * 1000);
                    if (timeStart < 0) {
                        timeStart = 0;
                    }
                    player.seek(Long.valueOf(timeStart).intValue());
                }
                // Checking the box keeps its state in step with playback that StartState.startPlay
                // already began.
                cbx_play.setChecked(true);
            }
        });

        vv_player.setOnBufferingUpdateListener(new IMediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(IMediaPlayer iMediaPlayer, int i) {
                // Writes the buffered percentage only while the text view's own visibility flag is
                // VISIBLE.
                if (tv_buf_progress.getVisibility() == View.VISIBLE) {
                    tv_buf_progress.setText(String.valueOf(i));
                }
            }
        });

        vv_player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            /**
             * Called to indicate an info or a warning.
             *
             * @param mp    the MediaPlayer the info pertains to.
             * @param what  the type of info or warning.
             * @param extra an extra code, specific to the info. Typically implementation dependant.
             * @return True if the method handled the info, false if it didn't. Returning false,
             * or not having an OnInfoListener at all, will cause the info to be discarded.
             */
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        System.out.println("MEDIA_INFO_BUFFERING_START");
                        ly_buf_progress.setVisibility(View.VISIBLE);
                        // Playback is held while buffering and restarted when buffering ends unless
                        // paused meanwhile; the overlay shows the buffered percentage in between.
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
                return true;
            }
        });
        setWindowSize();
        player = new Player(vv_player);
        getBundleInfo();
    }

    /**
     * Replaces the frame's layout params with the display's width and height in pixels, so the
     * video area fills the screen whatever the layout XML gives it.
     */
    private void setWindowSize()  {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        int w = dm.widthPixels;
        int h = dm.heightPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
        fl_player_window.setLayoutParams(lp);
    }

    /**
     * Expects the Intent to carry extras. initWidget is reached only through the posted message,
     * so it runs after onCreate returns, and not at all when no CourseInfo was passed.
     */
    private void getBundleInfo() {
        Bundle bundle =this.getIntent().getExtras();
        courseInfo = (CourseInfo)bundle.getSerializable("CourseInfo");
        guid = bundle.getString("guid");
        System.out.println("CourseInfo:" + courseInfo);
        if (courseInfo != null) {
            myHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
        }
    }

    /**
     * Back is routed through setResultData so the caller still gets CourseInfo; other keys return
     * false and are not consumed here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            setResultData();
            return true;
        }
        return false;
    }
    /**
     * Showing the controls also queues their auto-hide, and the first WHAT_UPDATE_UI starts the
     * one-second refresh loop, which onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
        myHandler.obtainMessage(WHAT_UPDATE_UI).sendToTarget();
    }

    /**
     * Pausing goes through the state machine, so in the start state it switches to PauseState and
     * records currentPos. Removing WHAT_UPDATE_UI breaks the self-posting loop until onResume
     * posts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.pausePlay();
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        myHandler.removeMessages(WHAT_UPDATE_UI);
        if (courseInfo != null) {
            if (courseInfo.playInfoList != null && courseInfo.playInfoList.size() > 0) {
                // Progress is ms from the chapter start, so /1000 gives whole seconds: 65400
                // becomes 65.
                saveSeekTime(courseInfo.playInfoList.get(courseInfo.currentAnthology).knowledge_guid, Integer.parseInt(guid), sb_seek.getProgress()/1000);
            }
        }
    }

    /**
     * Stops playback if the activity ends without passing through setResultData; in StopState a
     * repeat call stops the view again and re-records the position.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopPlay();
        }
    }

    /**
     * Sends nothing for 5 seconds or less. Otherwise it posts the chapter's knowledge_guid, index
     * and seconds to the platform address stored in shared preferences; success is ignored and an
     * error string is shown as a toast. The guid parameter shadows the field of the same name.
     */
    public void saveSeekTime(String guid, int chapterIndex, long seekTime) {
        if (seekTime <= 5) {
            return;
        }
        Log.i("jdoe", "save guid="+guid + " index="+chapterIndex + " time="+seekTime);
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpCourseAddSeekTime volley = new HttpCourseAddSeekTime(getApplicationContext(), ip);
        volley.setParam(guid, chapterIndex, seekTime);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
            }

            @Override
            public void error(String result) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        volley.start();
    }

    /**
     * Stopping first makes StopState store the absolute position in courseInfo, so the CourseInfo
     * handed back lets the caller resume the same chapter at the same point.
     */
    private void setResultData() {
        player.stopPlay();

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("CourseInfo", courseInfo);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * ListView item click event
     * @param position
     */
    public void clickItem(int position) {
        // The position is the child index in the chapter group, which equals the chapter's index
        // in playInfoList.
        player.chooseAnthology(position);
    }

    /**
     * Refreshes the time label and the seek bar for the current chapter.
     */
    private void updateUi() {
        // Both early returns leave the label and bar as they were when no chapter is loaded.
        if (courseInfo == null) {
            return;
        }
        if (courseInfo.playInfoList.get(courseInfo.currentAnthology) == null) {
            return;
        }
        long duration = vv_player.getDuration();
        long currentPosition = vv_player.getCurrentPosition();
        long stime_millis = Long.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).stime) * 1000;
        long etime_millis = Long.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).etime) * 1000;
        // The bar covers only the chapter: stime "60" and etime "180" give a 120000 ms span, and a
        // stream position of 75000 shows "00:00:15 / 00:02:00" with progress 15000.
        long duration_millis = etime_millis - stime_millis;

        // SimpleDateFormat formats in the default time zone. Adding the zone's offset at the epoch,
        // negated, cancels that shift so plain elapsed ms print as a clock. Example:
        // in UTC+8 the offset is -28800000, and 65000 + offset prints 00:01:05. Spans of 24 h or
        // more wrap around.
        long time_zone = -TimeZone.getDefault().getOffset(0L);
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // Clamped to 0 when the stream sits before the chapter start, for example before the seek
        // in onPrepared has landed.
        long wasteTime = (currentPosition - stime_millis) > 0 ? (currentPosition - stime_millis) : 0;
        String time = formatter.format(wasteTime + time_zone) + " / " + formatter.format(duration_millis + time_zone);
        tv_time.setText(time);

        sb_seek.setMax(new Long(duration_millis).intValue());
        sb_seek.setProgress(new Long(wasteTime).intValue());

    }

    /**
     * Called from the one-second tick, so a chapter can run up to about a second past etime before
     * advancing. With etime "180", the move happens once the position reaches 180000 ms.
     */
    private void checkEnd() {
        if (courseInfo == null) {
            return;
        }
        if (courseInfo.playInfoList.get(courseInfo.currentAnthology) == null) {
            return;
        }
        long currentPosition = vv_player.getCurrentPosition();
        long etime_millis = Long.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).etime)* 1000;

        if (currentPosition >= etime_millis) {
            player.next();
        }
    }

    /**
     * Dispatches every UI message; each case runs on the main thread, so views are touched safely
     * from the timer and the players' callbacks.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case WHAT_GET_BUNDLE_INFO:
                    player.initWidget();
                    break;
                case WHAT_SHOW_CONTROL:
                    include_play_control.setVisibility(View.VISIBLE);
                    // Each show queues a hide 5000 ms later, which touches and later shows cancel
                    // and requeue.
                    myHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROL, 5000);
                    break;
                case WHAT_HIDE_CONTROL:
                    include_play_control.setVisibility(View.INVISIBLE);
                    // Group 0 is the only group, the chapter list, so hiding also folds it away.
                    explv_anthology.collapseGroup(0);
                    break;
                // Clears every chapter's mark, marks the one at index msg.obj, and sets a fresh
                // adapter so the list redraws with the new mark.
                case WAHT_UPDATE_LISTVIEW:
                    for (int i=0; i<anthologyItemList.size(); i++) {
                        anthologyItemList.get(i).isChecked = false;
                    }
                    anthologyItemList.get(Integer.valueOf(msg.obj.toString())).isChecked = true;
                    List<String> anthologyListParent = new ArrayList<>();
                    anthologyListParent.add(getResources().getString(R.string.anthology));
                    adapter = new AnthologyItemExpAdapter(
                            getApplicationContext(),
                            anthologyListParent, anthologyItemList);
                    explv_anthology.setAdapter(adapter);
                    break;
                case WHAT_UPDATE_UI:
                    // Requeued before the work runs, so the refresh repeats every second until
                    // onPause removes it.
                    myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_UI, 1000);
                    updateUi();
                    checkEnd();
                    break;
            }
        }
    }

    /**
     * mState starts null, so start, resume, pause and stop do nothing until initWidget selects the
     * start state. Each state holds this Player and swaps mState through setState.
     */
    public class Player {
        private State mStartState = new StartState(this);
        private State mPauseState = new PauseState(this);
        private State mStopState = new StopState(this);
        private State mState;
        public IjkVideoView mVideoView;

        public Player(IjkVideoView videoView){
            this.mVideoView = videoView;
        }

        /**
         * Description:初始化控件
         */
        synchronized public void initWidget() {
            // Fills the chapter rows, installs the adapter and the click handler, then selects the
            // start state and begins the current chapter; it runs once per activity, from
            // WHAT_GET_BUNDLE_INFO.
            if (courseInfo == null) {
                return;
            }
            if (courseInfo.name != null) {
                tv_name.setText(courseInfo.name);
            }

            int currentAnthology = courseInfo.currentAnthology;
            // The chapter rows and the click handler are set up only when the current chapter's
            // entry is non-null.
            if (courseInfo.playInfoList.get(currentAnthology) != null) {
                int num = courseInfo.playInfoList.size();

                for (int i=0; i<num; i++) {
                    String s = "第" + (i+1) + "章节";
                    Log.i("CoursePlayer", courseInfo.playInfoList.get(i).name);
                    anthologyItemList.add(new AnthologyFragment.AnthologyItem(
                            false,
                            courseInfo.playInfoList.get(i).name,
                            courseInfo.speaker
                    ));
                }

                List<String> anthologyListParent = new ArrayList<>();
                anthologyListParent.add(getResources().getString(R.string.anthology));
                adapter = new AnthologyItemExpAdapter(
                        getApplicationContext(),
                        anthologyListParent, anthologyItemList);
                explv_anthology.setAdapter(adapter);
                explv_anthology.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                    @Override
                    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                                int childPosition, long id) {
                        // A click posts the mark update and switches chapters at once; returning
                        // true consumes the click.
                        myHandler.obtainMessage(WAHT_UPDATE_LISTVIEW, childPosition).sendToTarget();
                        clickItem(childPosition);
                        return true;
                    }
                });
            }

            List<PlayInfo> list = courseInfo.playInfoList;
            if (list != null) {
                int nState = courseInfo.currentState;
                // player here is the activity's field, the same instance as this one once onCreate
                // has run.
                player.setState(player.getStartState());
                player.startPlay();
            }
        }

        public void startPlay() {
            if (mState != null) { mState.startPlay(); }
        }

        public void resumePlay() {
            if (mState != null) { mState.resumePlay(); }
        }

        public void pausePlay() {
            if (mState != null) { mState.pausePlay(); }
        }

        public void stopPlay() {
            if (mState != null) { mState.stopPlay(); }
        }

        /**
         * Negative positions are ignored, which covers a chapter start below zero.
         */
        public void seek(int msec) {
            if (msec >= 0) { mState.seekPlay(msec); }
        }

        /**
         * Pauses, then opens this same activity with request code 1, passing the current
         * CourseInfo.
         */
        synchronized public void fullscreen() {
            if (mState != null) { mState.pausePlay(); }
            Intent intent = new Intent(getApplicationContext(), CoursePlayerFullActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("CourseInfo", courseInfo);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }

        /**
         * At the last chapter it stops: with 3 chapters and currentAnthology 2, 2 + 1 equals 3.
         * Otherwise it resets currentPos so onPrepared seeks to the new chapter's start.
         */
        synchronized public void next() {
            if (courseInfo != null) {
                if (courseInfo.currentAnthology + 1 == courseInfo.playInfoList.size()) {
                    player.stopPlay();
                } else {
                    ++courseInfo.currentAnthology;
                    courseInfo.currentPos = 0;
                    player.startPlay();
                }
            }
        }

        /**
         * An index past the end of the list is caught in StartState.startPlay, which shows a toast
         * instead of loading anything.
         */
        synchronized public void chooseAnthology(int anthology) {
            if (courseInfo != null) {
                courseInfo.currentAnthology = anthology;
                courseInfo.currentPos = 0;
                player.startPlay();
            }
        }

        public void setState(State state) {
            this.mState = state;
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

    /**
     * Each state implements all five commands; a transition sets the next state on Player and then
     * forwards the same call to it.
     */
    private interface State {
        /**
         * start player
         */
        void startPlay();

        /**
         * pause player.
         */
        void pausePlay();

        /**
         * resume player when pause player.
         */
        void resumePlay();

        /**
         * stop player.
         */
        void stopPlay();

        /**
         * seek player.
         * @param msec millisecond.
         */
        void seekPlay(int msec);
    }

    /**
     * The playing state; startPlay loads the current chapter's URL, so each call restarts
     * preparation and onPrepared picks the seek target.
     */
    private class StartState implements State {
        private Player player;

        public StartState(Player player) {
            this.player = player;
        }

        @Override
        public synchronized void startPlay() {
            if (courseInfo == null) {
                return;
            }
            cbx_play.setChecked(true);
            int anthology = courseInfo.currentAnthology;
            // The URL is loaded only if the list exists, holds the index, and the entry and its
            // url are non-null; any other case ends in the toast.
            if ((courseInfo.playInfoList != null) &&
                    (courseInfo.playInfoList.size() > anthology) &&
                    (courseInfo.playInfoList.get(anthology) != null) &&
                    (courseInfo.playInfoList.get(anthology).url != null)) {
                String url = courseInfo.playInfoList.get(anthology).url;
                player.mVideoView.setVideoPath(url);
                player.mVideoView.start();
                // The index is boxed into msg.obj, which WAHT_UPDATE_LISTVIEW reads back through
                // toString.
                myHandler.obtainMessage(WAHT_UPDATE_LISTVIEW, anthology).sendToTarget();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_is_not_exist), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public synchronized void pausePlay() {
            // The switch comes before the forward, so the call lands in PauseState.pausePlay,
            // which does the actual pause.
            player.setState(player.getPauseState());
            player.pausePlay();
        }

        @Override
        public synchronized void resumePlay() {
            cbx_play.setChecked(true);
            // Resumes the prepared stream without reloading it.
            vv_player.start();
        }

        @Override
        public synchronized void stopPlay() {
            // Forwarding after the switch makes StopState.stopPlay do the real stop and record the
            // position.
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int msec) {
            player.mVideoView.seekTo(msec);
        }
    }

    /**
     * Paused state; startPlay and resumePlay return to the start state, and startPlay reloads the
     * URL while resumePlay only restarts the view.
     */
    private class PauseState implements State {
        private Player player;

        public PauseState(Player player) {
            this.player = player;
        }

        @Override
        public synchronized void startPlay() {
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        public synchronized void pausePlay() {
            if (courseInfo == null) {
                return;
            }
            cbx_play.setChecked(false);
            vv_player.pause();
            courseInfo.currentState = 2;
            // Stores an absolute position: progress 15000 with stime "60" gives 75000, which
            // onPrepared seeks to on the next load.
            courseInfo.currentPos = sb_seek.getProgress() + Integer.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).stime)*1000;
        }

        @Override
        public synchronized void resumePlay() {
            player.setState(player.getStartState());
            player.resumePlay();
        }

        @Override
        public synchronized void stopPlay() {
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int progress) {
            player.mVideoView.seekTo(progress);
        }
    }

    /**
     * Stopped state; pause and seek are ignored. resumePlay clears currentPos, so checking the
     * play box after a stop restarts the chapter from its stime rather than from the saved point.
     */
    private class StopState implements State {
        private Player player;

        public StopState(Player player) {
            this.player = player;
        }

        @Override
        public synchronized void startPlay() {
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        public synchronized void pausePlay() {
        }

        @Override
        public synchronized void resumePlay() {
            if (courseInfo != null) {
                courseInfo.currentPos = 0;
                player.setState(player.getStartState());
                player.startPlay();
            }
        }

        @Override
        public synchronized void stopPlay() {
            if (courseInfo != null) {
                cbx_play.setChecked(false);
                vv_player.stopPlayback();
                courseInfo.currentState = 2;
                // Recorded like a pause, so setResultData returns the point where playback
                // stopped.
                courseInfo.currentPos = sb_seek.getProgress() + Integer.valueOf(courseInfo.playInfoList.get(courseInfo.currentAnthology).stime)*1000;
            }
        }

        @Override
        public synchronized void seekPlay(int progress) {

        }
    }
}
