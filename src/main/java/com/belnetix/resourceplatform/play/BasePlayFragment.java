/*
 * Hosts an IjkVideoView inside a fragment and wires a Player to it, with an overlay of playback
 * controls, a buffering indicator and a reset layer. onCreateView looks up the views and installs
 * either the subclass's control view or the default one. initView then attaches touch and click
 * handlers and registers Player callbacks, which push progress, buffering and play state back into
 * the views. Showing or hiding the controls and reacting to server reachability both go through
 * one Handler. A background thread can poll the server by ping and post connect or disconnect
 * messages, and play data survives recreation through the saved instance state bundle.
 */
package com.belnetix.resourceplatform.play;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.utils.CommonMethod;

import java.io.IOException;
import java.net.InetAddress;

/**
 * 播放视频的基类
 */

public abstract class BasePlayFragment extends Fragment {
    private static final String TAG = "BasePlayFragment";
    /**
     * Bundle key under which onSaveInstanceState stores the player's PlayData and
     * onActivityCreated reads it back.
     */
    private static final String EXTRA_PLAY_DATA = "extra.play_data";

    private RelativeLayout layoutPlayWindow;
    private IjkVideoView videoView;
    private FrameLayout frameLayoutControl;

    private RelativeLayout layoutBuf;
    private TextView txtBuf;

    private RelativeLayout layoutControl;// 播放器控制布局
    private ImageView imgBack;
    private TextView txtName;
    private CheckBox chBoxPlay;
    private SeekBar seekBarProgress;
    private ImageView imgSwitch;
    private TextView txtTime;

    /**
     * Made visible by the handler while the server is unreachable and hidden again on reconnect.
     */
    private FrameLayout frameLayoutReset;

    private Player player;
    private OnScreenOrientationChangeListener onScreenOrientationChangeListener;
    private OnPosChangeListener onPosChangeListener;
    private OnChapterChangeListener onChapterChangeListener;

    /**
     * Once set, this object is what startPlay hands to the player on every later call, whatever
     * argument is passed.
     */
    private PlayData playData;

    /**
     * Lets a touch on the video toggle the controls; only the handler writes it.
     */
    private boolean isLayoutControlVisible = false;
    /**
     * Loop condition of the connection-check thread; onDestroy clears it so the loop ends after
     * its current pass.
     */
    private boolean isCheckFmsConnectState = true;

    private FmsConnectStateThread mConnectStateThread;

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, so its
     * messages are handled there.
     */
    private BasePlayFragmentHandler handler = new BasePlayFragmentHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_play, container, false);
        layoutPlayWindow = (RelativeLayout) view.findViewById(R.id.layoutPlayWindow);
        frameLayoutControl = (FrameLayout) view.findViewById(R.id.frameLayoutControl);
        // The control view is attached before the lookups below, so ids it contains are found from
        // the root; ids it lacks come back null, which initView and the listeners check.
        setControlView(frameLayoutControl);
        videoView = (IjkVideoView) view.findViewById(R.id.videoView);
        layoutBuf = (RelativeLayout) view.findViewById(R.id.layoutBuf);
        txtBuf = (TextView) view.findViewById(R.id.txtBuf);

        layoutControl = (RelativeLayout) view.findViewById(R.id.layoutControl);
        imgBack = (ImageView) view.findViewById(R.id.imgBack);
        txtName = (TextView) view.findViewById(R.id.txtName);
        chBoxPlay = (CheckBox) view.findViewById(R.id.chBoxPlay);
        seekBarProgress = (SeekBar) view.findViewById(R.id.seekBarProgress);
        imgSwitch = (ImageView) view.findViewById(R.id.imgSwitch);
        txtTime = (TextView) view.findViewById(R.id.txtTime);

        frameLayoutReset = (FrameLayout) view.findViewById(R.id.frameLayoutReset);

        initView();
        return view;
    }

    private void setControlView(FrameLayout frameLayoutControl){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A view returned by createUserControlView replaces the default control layout; either one
        // fills the container through MATCH_PARENT params.
        if(createUserControlView() != null){
            frameLayoutControl.addView(createUserControlView(), lp);
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_base_play_control, null);
            frameLayoutControl.addView(view, lp);
        }

    }

    /**
     * Subclass hook; returning null keeps the default fragment_base_play_control layout.
     */
    protected View createUserControlView(){
        return null;
    }

    private void initView() {
        videoView.setOnTouchListener(mOnWindowTouchListener);

        // Each control listener is attached only if its view exists and the subclass keeps
        // useControlView true.
        if (imgBack != null && useControlView())
            imgBack.setOnClickListener(mOnBackListener);
        if (chBoxPlay != null && useControlView())
            chBoxPlay.setOnClickListener(mOnPlayListener);
        if (seekBarProgress != null && useControlView())
            seekBarProgress.setOnSeekBarChangeListener(mOnSeekChangeListener);
        if (imgSwitch != null && useControlView())
            imgSwitch.setOnClickListener(mOnFullScreenListener);

        if (videoView != null) {
            // Outside portrait the play window takes the full display size in pixels; in portrait
            // the call at the end of this method sizes it instead.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                //全屏
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager wm = getActivity().getWindowManager();
                wm.getDefaultDisplay().getMetrics(dm);
                int width = dm.widthPixels;
                int height = dm.heightPixels;
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                layoutPlayWindow.setLayoutParams(params);
            }

            // Callbacks are registered only for the parts the subclass enables, so with
            // useControlView false the play box, seek bar and time text get no updates.
            player = new Player(videoView, null);
            if(useBufferView()){
                player.setOnBufferChangeListener(mOnBufferChangeListener);
            }
            if(useControlView()){
                player.setOnPlayStateChangeListener(mOnPlayStateChangeListener);
                player.setOnPosChangeListener(mOnPosChangeListener);
                player.setOnVideoInfoListener(mOnVideoInfoListener);
                player.setOnVideoQualityListener(mOnVideoQualityListener);
            }

        }
        // Portrait height is 0.5625 of the screen width, e.g. a width of 1080 px gives 607 px,
        // since 607.5 is truncated.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            setWindowSize(0.5625f);
    }

    /**
     * Subclasses return false to skip the control listeners and the play-state, position, info and
     * quality callbacks.
     */
    protected boolean useControlView(){
        return true;
    }

    /**
     * Subclasses return false to leave the buffer overlay without updates.
     */
    protected boolean useBufferView(){
        return  true;
    }

    /**
     * Sets the play window to the full display width, with width times t, truncated toward zero,
     * as its height.
     */
    private void setWindowSize(float t) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        Integer h = Float.valueOf(width * t).intValue();
        layoutPlayWindow.setLayoutParams(new FrameLayout.LayoutParams(width, h));
    }

    /**
     * Each touch flips the control overlay; returning false leaves the event unconsumed, so the
     * video view still gets it.
     */
    private View.OnTouchListener mOnWindowTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (isLayoutControlVisible) {
                handler.sendMessageHideControl();
            } else {
                handler.sendMessageShowControl();
            }
            return false;
        }
    };

    private View.OnClickListener mOnBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // In portrait, back closes the activity; in other orientations it asks the listener to
            // rotate, and does nothing if none is set.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                getActivity().finish();
            else if (onScreenOrientationChangeListener != null) {
                onScreenOrientationChangeListener.onScreenOrientationChange();
            }
        }
    };

    private View.OnClickListener mOnFullScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onScreenOrientationChangeListener != null) {
                onScreenOrientationChangeListener.onScreenOrientationChange();
            }
        }
    };

    /**
     * Seeks only when the user lifts the thumb; progress changes while dragging are ignored.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                PlayData data = player.getPlayData();
                // No seek is made while currentState is 0 or before the player has play data.
                if (data != null && data.currentState != 0) {
                    // Progress is taken as seconds within the current chapter, so the target adds
                    // the chapter start: an stime of 120.5 truncates to 120, giving 120000 ms, and
                    // progress 30 then seeks to 150000 ms.
                    long stime = Float.valueOf(data.infoList.get(data.currentChapter).stime).longValue() * 1000;
                    if (stime > 0) {
                        player.seekPlay(stime + seekBar.getProgress() * 1000);
                    } else {
                        // A chapter start of zero or less adds no offset.
                        player.seekPlay(seekBar.getProgress() * 1000);
                    }
                }
            }
        }
    };

    private View.OnClickListener mOnPlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (player != null) {
                // The box has already toggled when onClick runs, so checked means the user asked
                // to play.
                if (chBoxPlay.isChecked()) {
                    // In state 0 or -1 playback starts again from position 0; in any other state
                    // it resumes.
                    if (player.getPlayState() == 0 || player.getPlayState() == -1){
                        player.getPlayData().currentPos = 0;
                        player.startPlay();
                    }
                    else {
                        player.resumePlay();
                        Log.i("Base","1");
                    }
                } else{
                    Log.i("Base","2");
                    player.pausePlay();
                }
            }
        }
    };

    /**
     * Shows the overlay when buffering starts, writes each reported value into txtBuf, and at the
     * end hides it and resets the text to 0.
     */
    private Player.OnBufferChangeListener mOnBufferChangeListener = new Player.OnBufferChangeListener() {
        @Override
        public void onBufferChange(int i) {
            if (txtBuf != null)
                txtBuf.setText(String.valueOf(i));
        }

        @Override
        public void onBufferStart() {
            if (layoutBuf != null)
                layoutBuf.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferEnd() {
            if (layoutBuf != null && txtBuf != null) {
                layoutBuf.setVisibility(View.GONE);
                txtBuf.setText("0");
            }
        }
    };

    private Player.OnVideoInfoListener mOnVideoInfoListener = new Player.OnVideoInfoListener() {
        @Override
        public void onVideoInfo(int width, int height, long duration) {
            float ratio = new Integer(height).floatValue() / new Integer(width).floatValue();
        }
    };

    /**
     * Keeps the play box and isPlay in step with the player; onPause leaves isPlay true, so a
     * later disconnect still saves play state.
     */
    private Player.OnPlayStateChangeListener mOnPlayStateChangeListener = new Player.OnPlayStateChangeListener() {
        @Override
        public void onStart() {
            if (chBoxPlay != null){
                chBoxPlay.setChecked(true);
            }
                isPlay = true;
        }

        @Override
        public void onPause() {
            if (chBoxPlay != null){
                chBoxPlay.setChecked(false);
            }
        }

        @Override
        public void onEnd() {
            if (chBoxPlay != null)
                chBoxPlay.setChecked(false);
                isPlay = false;
        }

        @Override
        public void onPlayChapter(int i) {
            // Chapter changes are only forwarded; nothing in the views changes here.
            if (onChapterChangeListener != null)
                onChapterChangeListener.onChapterChange(i);
        }

    };

    /**
     * Set on start and cleared on end; the handler reads it to decide whether to save play state
     * on a disconnect.
     */
    private boolean isPlay ;

    /**
     * Each update rewrites the time label, moves the seek bar and resets its maximum to the
     * duration, then passes both values to the outside listener.
     */
    private Player.OnPosChangeListener mOnPosChangeListener = new Player.OnPosChangeListener() {
        @Override
        public void onPosChange(int i, int i1) {
            if (txtTime != null) {
                String time = CommonMethod.convertToHHMMSS(i) + " / " + CommonMethod.convertToHHMMSS(i1);
                txtTime.setText(time);
            }
            if (seekBarProgress != null) {
                seekBarProgress.setProgress(i);
                seekBarProgress.setMax(i1);
            }
            if (onPosChangeListener != null)
                onPosChangeListener.onPosChange(i, i1);
        }
    };

    private Player.OnVideoQualityListener mOnVideoQualityListener = new Player.OnVideoQualityListener() {
        @Override
        public void onVideoQuality(Player.Quality quality) {
        }
    };

    /**
     * The name label always comes from the argument, and the controls are shown after playback
     * starts so the user sees them at once.
     */
    public synchronized void startPlay(PlayData data) {
        if (playData == null) {
            playData = data;
            player.setPlayData(playData);
        } else {
            player.setPlayData(playData);
        }

        if (data.name != null && txtName != null)
            txtName.setText(data.name);
        player.startPlay();

        handler.sendMessageShowControl();
    }

    public synchronized void seekPlay(long ms) {
        player.seekPlay(ms);
    }

    /**
     * Within the current chapter this is a plain seek; another chapter stores the new chapter and
     * position and restarts through startPlay. Nothing happens while playData is null.
     */
    public synchronized void seekPlay(int chapter, long posMs) {
        if (playData != null) {
            if (playData.currentChapter == chapter) {
                seekPlay(posMs);
            } else {
                playData.currentChapter = chapter;
                playData.currentPos = posMs;
                startPlay(playData);
            }
        }
    }

    public synchronized void resumePlay() {
        // Resumes only from state 2; in other states the call does nothing.
        if (player != null && player.getPlayState() == 2){
            player.resumePlay();
        }

    }

    public void setOnScreenOrientationChangeListener(OnScreenOrientationChangeListener onScreenOrientationChangeListener) {
        this.onScreenOrientationChangeListener = onScreenOrientationChangeListener;
    }

    public void setOnPosChangeListener(OnPosChangeListener onPosChangeListener) {
        this.onPosChangeListener = onPosChangeListener;
    }

    public void setOnChapterChangeListener(OnChapterChangeListener onChapterChangeListener) {
        this.onChapterChangeListener = onChapterChangeListener;
    }

    /**
     * Called when the user asks to switch between portrait and full screen, from the back or
     * switch control.
     */
    public interface OnScreenOrientationChangeListener {
        void onScreenOrientationChange();
    }

    /**
     * Receives the same position and duration values shown in the time label.
     */
    public interface OnPosChangeListener {
        void onPosChange(int pos, int duration);
    }

    /**
     * Receives the chapter index the player reports as now playing.
     */
    public interface OnChapterChangeListener {
        void onChapterChange(int chapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only if the video is actually playing, so a paused video is left as it is.
        if (player != null && videoView.isPlaying()) player.pausePlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the player and clears the loop flag, so the check thread exits after its current
        // sleep and ping.
        if (player != null) player.stopPlay();

        isCheckFmsConnectState = false;
        mConnectStateThread = null;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the PlayData saved in onSaveInstanceState; the next startPlay then hands this
        // object to the player instead of its argument.
        if (savedInstanceState != null &&
                savedInstanceState.containsKey(EXTRA_PLAY_DATA)) {
            playData = (PlayData) savedInstanceState.getSerializable(EXTRA_PLAY_DATA);
            if (playData != null) {
                LogHelper.d(TAG, "onActivityCreated:" + playData.toString());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores whatever the player holds, which may be null; player is used without a null
        // check, so onCreateView must have run.
        outState.putSerializable(EXTRA_PLAY_DATA, player.getPlayData());
        if (player.getPlayData() != null) {
            LogHelper.d(TAG, "onSaveInstanceState:" + player.getPlayData().toString());
        }
    }

    /**
     * Every 3 seconds it resolves the server name, pings it and posts a connect or disconnect
     * message; a name that cannot be resolved throws, and that pass posts nothing.
     */
    private class FmsConnectStateThread extends Thread {
        private static final int sDefaultTimeout = 3000;
        private String serverIp;
        private boolean isConnected;

        public FmsConnectStateThread(String serverIp) {
            this.serverIp = serverIp;
        }

        @Override
        public void run() {
            while (isCheckFmsConnectState) {
                try {
                    Thread.sleep(sDefaultTimeout);

                    InetAddress.getByName(serverIp);
                    isConnected = pingIpAddress(serverIp);

                    if (isConnected) {
                        handler.sendMessageFmsConnect();
                        // Marking the state as disconnected while the player is not in state 1
                        // makes the handler call startPlay on a connect message it handles
                        // afterwards.
                        if (player.getPlayState() != 1)
                            handler.beforeFmsState = handler.FMS_DISCONNECT;
                    } else {
                        LogHelper.d(TAG, "FMS is not connect");
                        handler.sendMessageFmsDisconnect();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean pingIpAddress(String serverIp) {
        try {
            // Runs the system ping binary for one echo request and waits for it; exit status 0
            // counts as reachable, and any other status or exception as unreachable.
            Process process = Runtime.getRuntime().exec("/system/bin/ping -c 1 -w 100 " + serverIp);
            int status = process.waitFor();

            if (status == 0) {
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Handles control visibility and server state on the Handler's thread, so the check thread
     * never changes views itself.
     */
    private class BasePlayFragmentHandler extends Handler {
        private static final int WHAT_BASE = 0;
        private static final int WHAT_HIDE_CONTROL = WHAT_BASE + 1;
        private static final int WHAT_SHOW_CONTROL = WHAT_BASE + 2;
        private static final int WHAT_FMS_DISCONNECT = WHAT_BASE + 3;
        private static final int WHAT_FMS_CONNECT = WHAT_BASE + 4;

        private static final int FMS_UNKNOW = 0;
        private static final int FMS_CONNECT = FMS_UNKNOW + 1;
        private static final int FMS_DISCONNECT = FMS_UNKNOW + 2;

        protected static final int sDefaultHideTime = 10 * 1000;

        /**
         * Last known server state, starting as connected; connect and disconnect messages act on
         * playback only when they change it.
         */
        public int beforeFmsState = FMS_CONNECT;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_HIDE_CONTROL) {
                if (layoutControl != null) {
                    layoutControl.setVisibility(View.GONE);
                    isLayoutControlVisible = false;

                }
            } else if (msg.what == WHAT_SHOW_CONTROL) {
                if (layoutControl != null) {
                    layoutControl.setVisibility(View.VISIBLE);
                    isLayoutControlVisible = true;
                    // Dropping the pending hide before queueing a new one restarts the timer, so
                    // the controls stay up for 10 seconds from the latest show.
                    removeMessages(WHAT_HIDE_CONTROL);
                    sendEmptyMessageDelayed(WHAT_HIDE_CONTROL, sDefaultHideTime);
                }
            } else if (msg.what == WHAT_FMS_DISCONNECT) {
                // Play state is saved only on the first disconnect after a connected period, and
                // only if playback started and has not ended.
                if (beforeFmsState == FMS_CONNECT && isPlay) {

                    player.savePlayState();
                }

                if (frameLayoutReset.getVisibility() != View.VISIBLE)
                    frameLayoutReset.setVisibility(View.VISIBLE);
                beforeFmsState = FMS_DISCONNECT;
            } else if (msg.what == WHAT_FMS_CONNECT) {
                // Playback restarts only when the previous state was a disconnect, so repeated
                // connect messages do not restart it.
                if (beforeFmsState == FMS_DISCONNECT){
                    Log.i("playtest","startPlay");
                    player.startPlay();
                }

                if (frameLayoutReset.getVisibility() != View.GONE)
                    frameLayoutReset.setVisibility(View.GONE);
                beforeFmsState = FMS_CONNECT;
            }
        }

        /**
         * Each sender posts a message to this handler instead of changing views directly, so
         * callers on other threads stay off the views.
         */
        public void sendMessageHideControl() {
            obtainMessage(WHAT_HIDE_CONTROL).sendToTarget();
        }

        public void sendMessageShowControl() {
            obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
        }

        public void sendMessageFmsDisconnect() {
            obtainMessage(WHAT_FMS_DISCONNECT).sendToTarget();
        }

        public void sendMessageFmsConnect() {
            obtainMessage(WHAT_FMS_CONNECT).sendToTarget();
        }


    }
}
