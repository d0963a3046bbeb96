/*
 * Full-screen player for a list of video segments, each a PlayInfo with a url, an optional low_url
 * and stime/etime offsets in seconds into its stream. The WeikeInfo object from the launching
 * intent is the shared state: currentAnthology picks the segment and currentPos holds an absolute
 * stream position in milliseconds. Playback control goes through Player, which hands each call to
 * a Start, Pause or Stop state object that may switch states and re-dispatch. A handler posts a
 * one-second tick that redraws the segment-relative time and seek bar and advances to the next
 * segment at etime. Leaving the screen stops playback and returns the updated WeikeInfo to the
 * caller; pausing also sends the seek time to the server.
 */
package com.belnetix.resourceplatform.video.weike;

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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.BuildConfig;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpWeikeAddSeekTime;
import com.belnetix.resourceplatform.video.utils.info.PlayInfo;
import com.belnetix.resourceplatform.video.utils.info.WeikeInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class WeikePlayFullActivity extends Activity{
    private static final String TAG = "CoursePlayerFullActivity";

    /**
     * Custom result code passed to setResult; it differs from Activity.RESULT_OK (-1), so callers
     * must compare against this constant.
     */
    public static final int RESULT_OK = 101;

    /**
     * Set once in getBundleInfo and mutated by the state classes and segment navigation; it is the
     * object handed back to the caller in setResultData.
     */
    private WeikeInfo weikeInfo;
    /**
     * Milliseconds the control overlay stays visible after WHAT_SHOW_CONTROL before the delayed
     * WHAT_HIDE_CONTROL hides it.
     */
    private final int sDefaultTime = 5000;

    private FrameLayout fl_player_window;
    private View include_play_control;
    private RelativeLayout ly_buf_progress;
    private TextView tv_buf_progress;
    /**
     * Its measured height marks the bottom band of the player window where touches do not hide the
     * controls.
     */
    RelativeLayout reLayPlayerBar;
    private IjkVideoView  vv_player;
    private CheckBox cbx_play;
    private ImageView   iv_full_play;
    private ImageView   iv_back;
    private TextView tv_name;
    private TextView tv_time;
    /**
     * Works in segment-relative milliseconds: max is etime minus stime and progress is position
     * minus stime, so stime*1000 must be added back to get a stream position.
     */
    private SeekBar sb_seek;

    private Player  player;

    private Spinner qualitySpinner;
    /**
     * Chosen by the quality spinner: position 0 plays url, any other position prefers low_url.
     */
    private boolean playLowDatarate = false;
    /**
     * Backing list of the spinner adapter; adapter.add fills it in onCreate.
     */
    private List<String> spinnerItemDatas = new ArrayList<String>();


    private final static int WHAT_GET_BUNDLE_INFO   = 1;
    /**
     * Sent by StartState.startPlay with the started segment index as the message obj.
     */
    public final static int WAHT_UPDATE_LISTVIEW    = 2;
    private final static int WHAT_SHOW_CONTROL      = 11;
    private final static int WHAT_HIDE_CONTROL      = 12;
    private final static int WHAT_UPDATE_UI         = 13;

    /**
     * Created with the activity on the main thread, so its messages and the UI work they trigger
     * run on the UI thread.
     */
    private MyHandler myHandler = new  MyHandler();

    /**
     * Wires views and listeners before creating Player, reads WeikeInfo after Player exists, and
     * defers Player.initWidget to a handler message so it runs after onCreate returns.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_player_full);

        qualitySpinner = (Spinner) findViewById(R.id.qualitySpinner);
        include_play_control = (View) findViewById(R.id.include_play_control);
        reLayPlayerBar = (RelativeLayout) findViewById(R.id.reLayPlayerBar);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        // The back icon and the full-play icon both leave through setResultData, which stops
        // playback and returns the state.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
            }
        });
        iv_full_play = (ImageView) findViewById(R.id.iv_full_play);
        iv_full_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResultData();
            }
        });
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_time = (TextView) findViewById(R.id.tv_time);
        ly_buf_progress = (RelativeLayout) findViewById(R.id.ly_buf_progress);
        tv_buf_progress = (TextView) findViewById(R.id.tv_buf_progress);
        sb_seek = (SeekBar) findViewById(R.id.sb_seek);
        sb_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar is segment-relative, so a seek is only possible while a valid current
                // segment exists.
                if (!hasCurrentSegment())
                    return;

                PlayInfo playInfo = weikeInfo.playInfoList.get(weikeInfo.currentAnthology);
                if (playInfo == null)
                    return;

                String stime = weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime;
                String etime = weikeInfo.playInfoList.get(weikeInfo.currentAnthology).etime;
                // Converts bar progress to a stream position, e.g. stime "30" and progress 12000
                // seek to 42000 ms; Player.seek ignores positions of 0 or less.
                player.seek(seekBar.getProgress() + (Integer.valueOf(stime) * 1000));
            }
        });
        cbx_play = (CheckBox) findViewById(R.id.cbx_play);
        cbx_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The CheckBox toggles before this listener runs, so checked means the user just
                // asked to play.
                if (cbx_play.isChecked()) {
                    player.resumePlay();
                }
                else {
                    player.pausePlay();
                }
            }
        });
        fl_player_window = (FrameLayout) findViewById(R.id.fl_player_window);

        fl_player_window.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch while controls are hidden shows them and cancels any pending show/hide,
                // which restarts the auto-hide delay.
                if (include_play_control.getVisibility() == View.INVISIBLE) {
                    myHandler.removeMessages(WHAT_HIDE_CONTROL);
                    myHandler.removeMessages(WHAT_SHOW_CONTROL);
                    myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
                }
                else {
                    // With controls visible, only touches above the bottom bar hide them, e.g.
                    // height 1080 and bar 120 hide on y below 960; returning false leaves the
                    // event unconsumed.
                    int totalHeight = v.getMeasuredHeight();
                    int imHeight = reLayPlayerBar.getMeasuredHeight();
                    float fy = event.getY();
                    if (totalHeight > imHeight && fy < (totalHeight - imHeight)) {
                        myHandler.removeMessages(WHAT_HIDE_CONTROL);
                        myHandler.removeMessages(WHAT_SHOW_CONTROL);
                        myHandler.obtainMessage(WHAT_HIDE_CONTROL).sendToTarget();
                    }
                }
                return false;
            }
        });

        vv_player = (IjkVideoView) findViewById(R.id.vv_player);
        // Runs once the stream set by setVideoPath is ready; the start position is chosen here
        // rather than in StartState because seeking needs a prepared player.
        vv_player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                if (weikeInfo == null)
                    return;

                if (BuildConfig.DEBUG) {
                    int width = mp.getVideoWidth();
                    int height = mp.getVideoHeight();
                    long duration = mp.getDuration();
                    String stime = weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime;
                    String etime = weikeInfo.playInfoList.get(weikeInfo.currentAnthology).etime;
                    System.out.println("Width:" + width + " Height:" + height+" Duration:"+duration+" stime:"+new Integer(stime)*1000+" etime:"+new Integer(etime)*1000);
                }

                // Reapplies the full-display size to the player frame once the video is ready.
                setWindowSize();
                cbx_play.setChecked(true);

                long currentPos = weikeInfo.currentPos;
                System.out.println("weike currentPos:"+currentPos);
                // A saved currentPos is already an absolute stream position, so it is used as is.
                if (currentPos > 0) {
                    player.seek(Long.valueOf(currentPos).intValue());
                }
                else {
                    String stime = weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime;
                    // Otherwise the segment start is used, e.g. stime "45" seeks to 45000 ms; a
                    // negative result becomes 0, which Player.seek skips, so playback starts at
                    // the stream head.
                    long seekPos = Long.valueOf(new Long(stime).intValue() * 1000);
                    if (seekPos < 0)
                        seekPos = 0;
                    player.seek(Long.valueOf(seekPos).intValue());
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
                // The percentage is written only while the label is visible; the buffering-end
                // branch below resets it to "0".
                if (tv_buf_progress.getVisibility() == View.VISIBLE) {
                    tv_buf_progress.setText(String.valueOf(percent));
                }
            }
        });
        vv_player.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int expand) {
                switch (what) {
                    // Playback is paused while the stream buffers and started again when buffering
                    // ends, unless the user has paused meanwhile. The percentage label resets to
                    // "0" for the next buffering round.
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        System.out.println("MEDIA_INFO_BUFFERING_START");
                        ly_buf_progress.setVisibility(View.VISIBLE);
                        mp.pause();
                        break;
                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        System.out.println("MEDIA_INFO_BUFFERING_END");
                        ly_buf_progress.setVisibility(View.INVISIBLE);
                        tv_buf_progress.setText("0");
                        if (cbx_play.isChecked())
                            mp.start();
                        break;
                }
                // Returning true reports every info event as handled, including those not matched
                // above.
                return true;
            }
        });

        // Sizes the player frame before any video is prepared; onPrepared sizes it again.
        setWindowSize();

        player = new Player(vv_player);

        getBundleInfo();
        // The quality spinner is built only when at least one segment exists.
        if (weikeInfo != null
            && weikeInfo.playInfoList != null
            && weikeInfo.playInfoList.size() > 0) {

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner, spinnerItemDatas) {
                // Drop-down rows use their own layout, reusing convertView when the spinner
                // supplies one.
                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    if (convertView == null) {
                        convertView = getLayoutInflater().inflate(R.layout.list_item_spinner_video_quality, parent, false);
                    }
                    TextView txtSpinnerItem = (TextView) convertView.findViewById(R.id.txtSpinnerItem);
                    txtSpinnerItem.setText(getItem(position));
                    return convertView;
                }
            };
            // Quality labels come from the first segment only, with high added before low, so
            // position 0 is always the first label added.
            if (weikeInfo.playInfoList.get(0).url != null) {
                adapter.add(getResources().getString(R.string.video_quality_high));
            }
            if (weikeInfo.playInfoList.get(0).low_url != null) {
                adapter.add(getResources().getString(R.string.video_quality_low));
            }
            qualitySpinner.setAdapter(adapter);

            qualitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                // Any selection, including the one the spinner reports for its initial item,
                // restarts the current segment through Player.startPlay; nothing happens while
                // mState is still null.
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i == 0)
                        playLowDatarate = false;
                    else
                        playLowDatarate = true;

                    player.startPlay();
                }

                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        // initWidget waits for this message, so it runs on a later pass of the main loop.
        if (weikeInfo != null) {
            myHandler.obtainMessage(WHAT_GET_BUNDLE_INFO).sendToTarget();
        }
    }

    /** 设置窗口大小 **/
    private  void  setWindowSize(){
        // Reads the display size in pixels and applies it as RelativeLayout parameters to the
        // player frame.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenwidth = dm.widthPixels;
        int screenheight = dm.heightPixels;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenwidth, screenheight);
        fl_player_window.setLayoutParams(layoutParams);
    }

    private void getBundleInfo(){
        // Uses the same "WeikeInfo" key that setResultData and fullscreen write.
        weikeInfo = (WeikeInfo) getIntent().getExtras().getSerializable("WeikeInfo");
        if(BuildConfig.DEBUG){
            if (weikeInfo != null)
                System.out.println("WeikeInfo:" + weikeInfo.toString());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //Back to exit weike
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and routed to setResultData so the caller receives the current
            // state.
            setResultData();
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen awake only while this screen is in front; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Shows the controls (which schedules their auto-hide) and starts the one-second UI tick.
        myHandler.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
        myHandler.obtainMessage(WHAT_UPDATE_UI).sendToTarget();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Stopping the tick first keeps updateUi and checkEnd from running while paused.
        myHandler.removeMessages(WHAT_UPDATE_UI);
        if (player != null)
            player.pausePlay();

        if (weikeInfo != null) {
            // Progress is segment-relative milliseconds, so this sends whole seconds from the
            // segment start, e.g. 65400 sends 65.
            saveSeekTime(weikeInfo.id, sb_seek.getProgress()/1000);
        }
    }

    public void saveSeekTime(String guid, long time) {
        // Positions of 5 seconds or less are not sent.
        if (time <= 5)
            return;
        Log.v("seektime", "save guid=" + guid + " time=" + String.valueOf(time));
        // The request goes to the platform address stored in shared preferences; only errors are
        // reported, as a toast with the returned text.
        String ip = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        HttpWeikeAddSeekTime action = new HttpWeikeAddSeekTime(getApplicationContext(), ip);
        action.setParam(guid, time);
        action.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
            }

            @Override
            public void error(String result) {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        });
        action.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null)
            player.stopPlay();
    }

    /**
     * Returns the current weike info to the caller and closes this screen
     */
    private void setResultData() {
        // Stopping first lets the Stop state record currentPos from the seek bar before WeikeInfo
        // is packed into the result.
        player.stopPlay();
        Intent intent = new Intent();
        Bundle extra = new Bundle();
        extra.putSerializable("WeikeInfo", weikeInfo);
        intent.putExtras(extra);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * clicked the weike time will play immediately
     */
    public void clickItem(int index) {
        // chooseAnthology clears currentPos, so onPrepared then seeks to the new segment's stime.
        player.chooseAnthology(index);
    }

    // 更新播放时间
    private void updateUi() {
        // Called every tick, it maps the stream position onto the current segment's window.
        if (!hasCurrentSegment())
            return;

        PlayInfo playInfo = weikeInfo.playInfoList.get(weikeInfo.currentAnthology);
        if (playInfo == null)
            return;

        long duration           = vv_player.getDuration();
        long curPos             = vv_player.getCurrentPosition();
        // stime and etime are seconds; both become milliseconds to match the player positions.
        long stime              = Long.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime) * 1000;
        long etime              = Long.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).etime) * 1000;
        long excursionDuration  = etime - stime;
        long excursionPos       = 0;

        // 时区偏移量
        long offset = -TimeZone.getDefault().getOffset(0L);

        // SimpleDateFormat formats in the default zone, so adding the negated zone offset shows
        // durations as elapsed time, e.g. stime 30, etime 150 and position 95000 show "00:01:05 /
        // 00:02:00".
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

        // Before the segment start the elapsed time stays at 0 instead of going negative.
        if ((curPos - stime) > 0)
            excursionPos = curPos - stime;
        String str = formatter.format(Long.valueOf(excursionPos + offset)) + " / " + formatter.format(Long.valueOf(excursionDuration + offset));
        tv_time.setText(str);
        // The bar range is the segment length in milliseconds, narrowed to int.
        sb_seek.setMax(new Long(excursionDuration).intValue());
        sb_seek.setProgress(new Long(excursionPos).intValue());
    }

    private boolean hasCurrentSegment() {
        // Guards only the upper bound of currentAnthology against the list size.
        return weikeInfo != null && weikeInfo.playInfoList != null
                && weikeInfo.currentAnthology < weikeInfo.playInfoList.size();
    }

    /**
     * Runs after updateUi on each tick; once the stream passes etime*1000 the player moves on.
     */
    private void checkEnd() {
        if (!hasCurrentSegment())
            return;
        PlayInfo playInfo = weikeInfo.playInfoList.get(weikeInfo.currentAnthology);
        if (playInfo == null)
            return;

        long curPos     = vv_player.getCurrentPosition();
        long etime      = Long.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).etime) * 1000;
        if (curPos >= etime) {
            player.next();
        }
    }

    /**
     * Front for the state objects; mState stays null until initWidget selects StartState, and
     * every call except seek checks for that.
     */
    public class Player {
        private State mState;
        private State mStartState = new StartState(this);
        private State mPauseState = new PauseState(this);
        private State mStopState = new StopState(this);
        public IjkVideoView mVideoView;

        public Player(IjkVideoView videoView) {
            mVideoView = videoView;
        }

        /**
         * Shows the title and starts the current segment from StartState when a segment list
         * exists.
         */
        public synchronized void initWidget() {
            if (weikeInfo == null)
                return;

            if (weikeInfo.name != null)
                tv_name.setText(weikeInfo.name);

            List<PlayInfo> data = weikeInfo.playInfoList;
            if (data != null) {
                int state = weikeInfo.currentState;
                player.setState(player.getStartState());
                player.startPlay();
            }
        }

        public void startPlay() {
            if (mState != null)
                mState.startPlay();
        }

        public void resumePlay() {
            if (mState != null)
                mState.resumePlay();
        }

        public void pausePlay() {
            if (mState != null)
                mState.pausePlay();
        }

        public void stopPlay() {
            if (mState != null)
                mState.stopPlay();
        }

        public void seek(int pos) {
            // Non-positive positions are dropped, so a zero start needs no seek.
            if (pos > 0)
                mState.seekPlay(pos);
        }

        // 全屏播放
        public synchronized void fullscreen() {

            // Pauses here so the Pause state records currentPos, then opens another instance of
            // this activity with request code 1 and the same WeikeInfo.
            mState.pausePlay();
            Intent intent = new Intent(getApplicationContext(), WeikePlayFullActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("WeikeInfo", weikeInfo);
            intent.putExtras(bundle);
            startActivityForResult(intent, 1);
        }

        // 播放下一集
        public synchronized void next() {
            if (weikeInfo == null)
                return;

            // When the current segment is the last one playback stops, e.g. size 3 and index 2;
            // otherwise the next segment starts from its own stime.
            if ((weikeInfo.currentAnthology + 1) == weikeInfo.playInfoList.size()) {
                // 如果当前播放的是最后一集，停止播放
                player.stopPlay();
            }
            else {
                weikeInfo.currentAnthology++;
                weikeInfo.currentPos = 0;
                player.startPlay();
            }
        }

        // 选择某一集
        public synchronized void chooseAnthology(int index) {
            if (weikeInfo == null)
                return;

            // The index is not checked here; an index at or beyond the list size makes StartState
            // show the not-exist toast instead of playing.
            weikeInfo.currentAnthology = index;
            weikeInfo.currentPos = 0;
            player.startPlay();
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

    /**
     * Each state decides what a request means; a transition sets the new state on Player and calls
     * the same method again so the new state does the work.
     */
    private interface State {
        void startPlay();
        void resumePlay();
        void pausePlay();
        void stopPlay();
        void seekPlay(int pos);
    }

    /**
     * The playing state: startPlay loads the current segment, while pause and stop hand over to
     * their states.
     */
    private class StartState implements State {
        private Player player;

        public StartState(Player player) {
            this.player = player;
        }

        @Override
        public synchronized void startPlay() {
            if (weikeInfo == null)
                return;

            cbx_play.setChecked(true);
            // The url, not low_url, must exist for the segment to play.
            int i = weikeInfo.currentAnthology;
            if (weikeInfo.playInfoList != null &&
                weikeInfo.playInfoList.size() > i &&
                weikeInfo.playInfoList.get(i) != null &&
                weikeInfo.playInfoList.get(i).url != null)
            {
                String urlPath = weikeInfo.playInfoList.get(i).url;

                // The low-rate path replaces url only when the spinner's second item is chosen.
                // A segment without low_url keeps its url.
                if (playLowDatarate && weikeInfo.playInfoList.get(i).low_url != null)
                    urlPath = weikeInfo.playInfoList.get(i).low_url;

                // Playback starts asynchronously; onPrepared seeks to the right position once the
                // stream is ready.
                player.mVideoView.setVideoPath(urlPath);
                player.mVideoView.start();
                myHandler.obtainMessage(WAHT_UPDATE_LISTVIEW, i).sendToTarget();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.video_is_not_exist), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public synchronized void resumePlay() {
            cbx_play.setChecked(true);
            vv_player.start();
        }

        @Override
        public synchronized void pausePlay() {
            player.setState(player.getPauseState());
            player.pausePlay();
        }

        @Override
        public synchronized void stopPlay() {
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int pos) {
            player.mVideoView.seekTo(pos);
        }
    }

    /**
     * The paused state: start reloads the segment through StartState, while resume continues the
     * loaded stream.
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
        public synchronized void resumePlay() {
            player.setState(player.getStartState());
            player.resumePlay();
        }

        @Override
        public synchronized void pausePlay() {
            if (weikeInfo == null)
                return;
            cbx_play.setChecked(false);
            vv_player.pause();
            weikeInfo.currentState = 2;
            // Records an absolute stream position from the relative bar, e.g. progress 65000 with
            // stime "30" stores 95000, the form onPrepared seeks to.
            weikeInfo.currentPos = sb_seek.getProgress() + Integer.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime) * 1000;
        }

        @Override
        public synchronized void stopPlay() {
            player.setState(player.getStopState());
            player.stopPlay();
        }

        @Override
        public synchronized void seekPlay(int pos) {
            player.mVideoView.seekTo(pos);
        }
    }

    /**
     * The stopped state: startPlay does nothing, so next, chooseAnthology and quality changes only
     * update WeikeInfo until a resume.
     */
    private class StopState implements State {
        private Player player;

        public StopState(Player player) {
            this.player = player;
        }

        @Override
        public synchronized void startPlay() {
        }

        @Override
        public synchronized void resumePlay() {
            if (weikeInfo == null)
                return;
            // Resuming after a stop clears currentPos, so the segment reloads and onPrepared seeks
            // to its stime.
            weikeInfo.currentPos = 0;
            player.setState(player.getStartState());
            player.startPlay();
        }

        @Override
        public synchronized void pausePlay() {
        }

        @Override
        public synchronized void stopPlay() {
            if (weikeInfo == null)
                return;

            cbx_play.setChecked(false);
            vv_player.stopPlayback();
            weikeInfo.currentState = 2;
            // Uses the same absolute-position formula as PauseState, so setResultData returns
            // where playback stood.
            weikeInfo.currentPos = sb_seek.getProgress() + Integer.valueOf(weikeInfo.playInfoList.get(weikeInfo.currentAnthology).stime) * 1000;
        }

        @Override
        public synchronized void seekPlay(int pos) {

        }
    }

    /**
     * SHOW schedules its own HIDE after sDefaultTime; UPDATE_UI posts the next tick before its
     * work so the one-second loop continues until onPause removes it.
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
                    myHandler.sendEmptyMessageDelayed(WHAT_HIDE_CONTROL, sDefaultTime);
                    break;
                case WHAT_HIDE_CONTROL:
                    include_play_control.setVisibility(View.INVISIBLE);
                    break;
                case WHAT_UPDATE_UI:
                    myHandler.sendEmptyMessageDelayed(WHAT_UPDATE_UI, 1000);
                    updateUi();
                    checkEnd();
                    break;
            }
        }
    }
}
