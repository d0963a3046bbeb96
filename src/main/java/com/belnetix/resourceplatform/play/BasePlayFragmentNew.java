/*
 * Hosts an IjkVideoView playback window with a control overlay, connects a Player to the on-screen
 * controls, and passes position, chapter and orientation events to listeners the host registers.
 * onCreateView inflates the layout and the overlay, and initView then attaches the listeners and
 * creates the Player, so startPlay works only after the view exists. A thread started in
 * onActivityCreated pings the server address from shared preferences every three seconds and posts
 * connect or disconnect messages to the fragment's Handler. That Handler shows the reset overlay,
 * saves play state and restarts playback, and it also shows the control bar and hides it ten
 * seconds later. onDestroy stops the player, clears the flag that keeps the poll loop running, and
 * drops pending messages.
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
import android.view.ViewTreeObserver;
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
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.utils.CommonMethod;

import java.io.IOException;
import java.net.InetAddress;

public abstract class BasePlayFragmentNew extends Fragment {
    private static final String TAG = "BasePlayFragment";
    private FrameLayout frameLayoutControl;
    private FrameLayout frameLayoutReset;
    private IjkVideoView videoView;
    private RelativeLayout layoutBuf;
    private TextView txtBuf;
    private RelativeLayout layoutControl;
    private RelativeLayout layoutPlayWindow;
    private ImageView imgBack;
    private TextView txtName;
    private CheckBox chBoxPlay;
    private SeekBar seekBarProgress;
    private ImageView imgSwitch;
    private TextView txtTime;

    /**
     * Set only by the handler's hide and show messages; the touch listener reads it to decide
     * which of the two to send, so touches toggle the bar.
     */
    private boolean isLayoutControlVisible = false;
    /**
     * Set by the first startPlay call or restored from saved state in onActivityCreated; once it
     * is set, later startPlay calls hand this stored object to the player instead of their
     * argument.
     */
    private PlayData playData;
    /**
     * Created in initView only when the video view was found; startPlay, seekPlay,
     * onSaveInstanceState and the handler call it without a null check, so they need onCreateView
     * to have run first.
     */
    private Player player;
    /**
     * Loop condition of the poll thread and a guard on restarting playback; onDestroy clears it,
     * so the thread exits the next time it checks the condition.
     */
    private boolean isCheckFmsConnectState = true;
    // 服务器连接状态进程
    private FmsConnectStateThread mConnectStateThread;
    private BasePlayFragmentHandler handler = new BasePlayFragmentHandler();
    private OnPosChangeListener onPosChangeListener;
    private OnChapterChangeListener onChapterChangeListener;
    private OnScreenOrientationChangeListener onScreenOrientationChangeListener;

    /**
     * Set true by the player's start callback and false by its end callback; those callbacks are
     * registered only when useControlView returns true. The disconnect branch reads it to decide
     * whether to save play state.
     */
    private boolean isPlay;

    private static final String EXTRA_PLAY_DATA = "extra.play_data";

    /**
     * Every UI change from touches and from the poll thread goes through this Handler's queue, so
     * the poll thread never touches views itself.
     */
    private class BasePlayFragmentHandler extends Handler {
        private static final int WHAT_BASE = 0;
        private static final int WHAT_HIDE_CONTROL = WHAT_BASE + 1;
        private static final int WHAT_SHOW_CONTROL = WHAT_BASE + 2;
        private static final int WHAT_FMS_DISCONNECT = WHAT_BASE + 3;
        private static final int WHAT_FMS_CONNECT = WHAT_BASE + 4;
        protected static final int sDefaultHideTime = 1000 * 10;// 默认的隐藏控制栏时间
        // 记录fms返回的连接状态，默认最初刚一进来就连接上的
        public int beforeFmsState = 1;
        private static final int FMS_UNKNOW = 0;
        private static final int FMS_CONNECT = 1;
        private static final int FMS_DISCONNECT = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_HIDE_CONTROL) {
                if (layoutControl != null) {
                    layoutControl.setVisibility(View.GONE);
                    isLayoutControlVisible = false;
                }
            } else if (msg.what == WHAT_SHOW_CONTROL) {
                // Removing any pending hide before posting a new one restarts the countdown on
                // each show: a show at 0s and another at 5s hide the bar at 15s, not at 10s.
                if (layoutControl != null) {
                    layoutControl.setVisibility(View.VISIBLE);
                    isLayoutControlVisible = true;
                    removeMessages(WHAT_HIDE_CONTROL);
                    sendEmptyMessageDelayed(WHAT_HIDE_CONTROL, sDefaultHideTime);
                }
            } else if (msg.what == WHAT_FMS_DISCONNECT) {
                // Saves state only on the change from connected while playing, so the disconnect
                // messages repeated every three seconds during one outage save once.
                if (beforeFmsState == FMS_CONNECT && isPlay) {
                    player.savePlayState();
                }

                if (frameLayoutReset.getVisibility() != View.VISIBLE) {
                    frameLayoutReset.setVisibility(View.VISIBLE);
                }
                beforeFmsState = FMS_DISCONNECT;
            } else if (msg.what == WHAT_FMS_CONNECT) {
                // Restarts play only on the change from disconnected. The poll thread also sets 2
                // when the player is neither playing nor paused by the user, so a later connect
                // message calls startPlay again. Nothing restarts once the fragment is destroyed.
                if (beforeFmsState == FMS_DISCONNECT && isCheckFmsConnectState) {
                    Log.i("playtest", "startPlay");
                    player.startPlay();
                }
                if (frameLayoutReset.getVisibility() != View.GONE) {
                    frameLayoutReset.setVisibility(View.GONE);
                }
                beforeFmsState = FMS_CONNECT;
            }
        }

        /**
         * These helpers only post a message to this handler's queue, so the poll thread can call
         * them; the work itself runs later in handleMessage.
         */
        public void sendMessageHideControl() {
            this.obtainMessage(WHAT_HIDE_CONTROL).sendToTarget();
        }

        public void sendMessageShowControl() {
            this.obtainMessage(WHAT_SHOW_CONTROL).sendToTarget();
        }

        public void sendMessageFmsDisconnect() {
            this.obtainMessage(WHAT_FMS_DISCONNECT).sendToTarget();
        }

        public void sendMessageFmsConnect() {
            this.obtainMessage(WHAT_FMS_CONNECT).sendToTarget();

        }

    }

    /**
     * Returns false so the video view still receives and handles the touch after the bar is
     * toggled.
     */
    private View.OnTouchListener mOnWindowTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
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

            // In portrait, back closes the activity; in landscape it asks the host to change
            // orientation and leaves the activity open.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                getActivity().finish();
            } else {
                if (onScreenOrientationChangeListener != null)
                    onScreenOrientationChangeListener.onScreenOrientationChange();
            }
        }
    };

    private View.OnClickListener mOnFullScreenListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (onScreenOrientationChangeListener != null)
                onScreenOrientationChangeListener.onScreenOrientationChange();

        }
    };

    private SeekBar.OnSeekBarChangeListener mOnSeekChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Seeks only once the user lets go, and does nothing while the play data is idle. For a
        // chapter with stime 120 and progress 30 the target is 120*1000 + 30*1000 = 150000; with
        // stime 0 the progress alone is scaled by 1000.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (player != null) {
                PlayData playData = player.getPlayData();
                if (playData != null && playData.currentState != PlayData.STATE_IDLE) {
                    // Reads the start of the chapter selected by currentChapter, so that index
                    // must lie inside infoList.
                    long startTime = Float.valueOf(playData.infoList.get(playData.currentChapter).stime).longValue() * 1000L;
                    if (startTime > 0) {
                        player.seekPlay(startTime + seekBar.getProgress() * 1000);
                    } else {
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
                // A click has already toggled the checkbox, so checked means the user now wants
                // playback and unchecked means pause.
                if (chBoxPlay.isChecked()) {
                    player.resumePlay();
                    Log.i("Base","1");
                } else {
                    Log.i("Base","2");
                    player.pausePlay();
                }
            }
        }
    };

    private Player.OnBufferChangeListener mOnBufferChangeListener = new Player.OnBufferChangeListener() {
        @Override
        public void onBufferChange(int progress) {
            if (txtBuf != null) {
                txtBuf.setText(String.valueOf(progress));
            }
        }

        @Override
        public void onBufferStart() {
            if (layoutBuf != null) {
                layoutBuf.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBufferEnd() {
            if (layoutBuf != null && txtBuf != null) {
                layoutBuf.setVisibility(View.GONE);
                // Resets the shown value so the next buffering run starts from 0 instead of the
                // last progress.
                txtBuf.setText("0");
            }
        }
    };

    private Player.OnVideoInfoListener mOnVideoInfoListener = new Player.OnVideoInfoListener() {
        @Override
        public void onVideoInfo(int w, int h, long duration) {
            float deltaW = new Integer(h).floatValue() / new Integer(w).floatValue();
        }
    };

    /**
     * Keeps the play checkbox in step with the player's real state, including starts and pauses
     * that did not come from the checkbox.
     */
    private Player.OnPlayStateChangeListener mOnPlayStateChangeListener = new Player.OnPlayStateChangeListener() {
        @Override
        public void onStart() {
            if (chBoxPlay != null) {
                chBoxPlay.setChecked(true);
            }
            isPlay = true;
        }

        @Override
        public void onPause() {
            if (chBoxPlay != null) {
                chBoxPlay.setChecked(false);
            }
        }

        @Override
        public void onEnd() {
            if (chBoxPlay != null) {
                chBoxPlay.setChecked(false);
            }
            isPlay = false;
        }

        @Override
        public void onPlayChapter(int chapter) {
            if (onChapterChangeListener != null) {
                onChapterChangeListener.onChapterChange(chapter);
            }
        }
    };

    /**
     * Updates the time text and the seek bar, then forwards the same pos and duration unchanged to
     * the host's listener.
     */
    private Player.OnPosChangeListener mOnPosChangeListener = new Player.OnPosChangeListener() {
        @Override
        public void onPosChange(int pos, int duration) {
            if (txtTime != null) {
                String currTime = CommonMethod.convertToHHMMSS(pos);
                String totalTime = CommonMethod.convertToHHMMSS(duration);
                String time = currTime + " / " + totalTime;
                txtTime.setText(time);
            }
            if (seekBarProgress != null) {
                seekBarProgress.setProgress(pos);
                seekBarProgress.setMax(duration);
            }
            if (onPosChangeListener != null) {
                onPosChangeListener.onPosChange(pos, duration);
            }
        }
    };

    private Player.OnVideoQualityListener mOnVideoQualityListener = new Player.OnVideoQualityListener() {
        @Override
        public void onVideoQuality(Player.Quality type) {
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // In portrait, sets the 16:9 size that initView gives a fragment created in portrait.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setWindowSize(0.5625f);

        } else {
            // In landscape the play window fills its parent; the cast works because setWindowSize
            // installs FrameLayout.LayoutParams.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) layoutPlayWindow
                    .getLayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
            layoutPlayWindow.setLayoutParams(layoutParams);

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_base_play, container, false);
        layoutPlayWindow = (RelativeLayout) view.findViewById(R.id.layoutPlayWindow);
        // Used only for logging the play window's first measured size.
        final ViewTreeObserver vto = layoutPlayWindow.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Removed on the first callback, so only the first laid-out size is logged.
                layoutPlayWindow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                Log.i("playtest444", "height=" + layoutPlayWindow.getHeight() + "width=" + layoutPlayWindow.getWidth());
            }
        });
        frameLayoutControl = (FrameLayout) view.findViewById(R.id.frameLayoutControl);
        // The overlay is added before the lookups below, so any of those ids defined in the
        // overlay layout are found inside it.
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

    /**
     * Each control listener and the Player's state, position, info and quality listeners depend on
     * useControlView, and the buffer listener depends on useBufferView, so subclasses can switch
     * these parts off.
     */
    private void initView() {
        videoView.setOnTouchListener(mOnWindowTouchListener);
        if (imgBack != null && useControlView()) {
            imgBack.setOnClickListener(mOnBackListener);
        }
        if (chBoxPlay != null && useControlView()) {
            chBoxPlay.setOnClickListener(mOnPlayListener);
        }
        if (seekBarProgress != null && useControlView()) {
            seekBarProgress.setOnSeekBarChangeListener(mOnSeekChangeListener);
        }
        if (imgSwitch != null && useControlView()) {
            imgSwitch.setOnClickListener(mOnFullScreenListener);
        }
        if (videoView != null) {
            // Player is built from the video view plus a null second argument.
            player = new Player(videoView, null);
            if (useBufferView()) {
                player.setOnBufferChangeListener(mOnBufferChangeListener);
            }
            if (useControlView()) {
                player.setOnPlayStateChangeListener(mOnPlayStateChangeListener);
                player.setOnPosChangeListener(mOnPosChangeListener);
                player.setOnVideoInfoListener(mOnVideoInfoListener);
                player.setOnVideoQualityListener(mOnVideoQualityListener);
            }
        }
        // Only portrait gets an explicit 16:9 size here; in landscape the window keeps the size
        // from the layout file.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setWindowSize(0.5625f);
        }
    }

    /**
     * Sizes the play window to the full screen width and width times deltaW in height, truncated:
     * with a 1080-pixel width and 0.5625 the height is 607.
     */
    private void setWindowSize(float deltaW) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = getActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        int videoWidth = mScreenWidth;
        int videoHeight = Float.valueOf(videoWidth * deltaW).intValue();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(videoWidth, videoHeight);
        layoutPlayWindow.setLayoutParams(lp);
    }

    /**
     * createUserControlView is called twice, once for the null check and once for the view that is
     * added, so an override should return the same view both times.
     */
    private void setControlView(FrameLayout frameLayout) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        if (createUserControlView() != null) {
            frameLayout.addView(createUserControlView(), lp);
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_base_play_control, null);

            frameLayout.addView(view, lp);
        }
    }

    /**
     * Hook for subclasses: a non-null return replaces the default control layout.
     */
    protected View createUserControlView() {
        return null;
    }

    protected boolean useControlView() {
        return true;
    }

    protected boolean useBufferView() {
        return true;
    }

    /**
     * On later calls the stored playData drives playback, but the title still comes from the
     * argument. seekPlay(chapter, pos) relies on this by changing the stored object and passing it
     * back in.
     */
    public synchronized void startPlay(PlayData playData) {
        if (this.playData == null) {
            this.playData = playData;

            player.setPlayData(playData);
        } else {
            player.setPlayData(this.playData);
        }
        if (playData.name != null && txtName != null) {
            txtName.setText(playData.name);
        }
        player.startPlay();
        // Shows the control bar on each start, which also schedules its automatic hide.
        handler.sendMessageShowControl();
    }

    public synchronized void seekPlay(long pos) {
        player.seekPlay(pos);
    }

    /**
     * Does nothing until playData has been set. The same chapter seeks in place; another chapter
     * updates chapter and position and restarts playback from them.
     */
    public synchronized void seekPlay(int chapter, long pos) {
        if (playData != null) {
            if (playData.currentChapter == chapter) {
                seekPlay(pos);
            } else {
                playData.currentChapter = chapter;
                playData.currentPos = pos;
                startPlay(playData);
            }
        }
    }

    /**
     * Resumes only a paused player, so calling it while idle or playing changes nothing.
     */
    public synchronized void resumePlay() {
        if (player != null) {
            if (player.getPlayState() == PlayData.STATE_PAUSE)
                player.resumePlay();
        }
    }

    public void setOnScreenOrientationChangeListener(OnScreenOrientationChangeListener onScreenOrientationChangeListener) {
        this.onScreenOrientationChangeListener = onScreenOrientationChangeListener;
    }

    public interface OnScreenOrientationChangeListener {
        void onScreenOrientationChange();
    }

    public void setOnPosChangeListener(OnPosChangeListener onPosChangeListener) {
        this.onPosChangeListener = onPosChangeListener;
    }

    public interface OnPosChangeListener {
        void onPosChange(int pos, int duration);
    }

    public void setOnChapterChangeListener(OnChapterChangeListener onChapterChangeListener) {
        this.onChapterChangeListener = onChapterChangeListener;
    }

    public interface OnChapterChangeListener {
        void onChapterChange(int currentChapter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only when the view is actually playing, so an idle or already paused player is
        // left alone.
        if (player != null && videoView.isPlaying()) {
            player.pausePlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.stopPlay();
        }

        // The poll thread is not interrupted here; it ends after its current sleep and ping, when
        // the loop condition is checked again.
        isCheckFmsConnectState = false;
        mConnectStateThread = null;
        // A null token removes every pending message, including a scheduled hide and queued
        // connect or disconnect messages.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the play data saved by onSaveInstanceState, so the next startPlay reuses it
        // instead of its argument.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PLAY_DATA)) {
            playData = (PlayData) savedInstanceState.getSerializable(EXTRA_PLAY_DATA);
            if (playData != null)
                LogHelper.d(TAG, "onActivityCreated:" + playData.toString());
        }
        // 开启fms连接的状态检查
        String serverIp = SharedPrefsHelper.getPlatformIp(getActivity());
        // A new poll thread is started each time this method runs.
        mConnectStateThread = new FmsConnectStateThread(serverIp);
        mConnectStateThread.start();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the player's current data, not the field, so the saved copy holds the player's
        // latest chapter and position.
        outState.putSerializable(EXTRA_PLAY_DATA, player.getPlayData());

        if (player.getPlayData() != null)
            LogHelper.d(TAG, "onSaveInstanceState:" + player.getPlayData().toString());
    }

    /**
     * Reports reachable only when ping exits with status 0; a failure to start the process or an
     * interrupt counts as unreachable.
     */
    private boolean pingIpAddress(String ipAddress) {
        try {
            // the address is passed as a single argument so it cannot add further options
            Process p = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", "-w", "100", ipAddress});
            return p.waitFor() == 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Polls the server from its own thread and reports through the handler, because ping blocks
     * until it exits.
     */
    private class FmsConnectStateThread extends Thread {
        private String serverIp;
        private boolean isConnected;
        private static final int sDefaultTimeout = 3000;

        public FmsConnectStateThread(String serverIp) {
            this.serverIp = serverIp;
        }

        @Override
        public void run() {
            while (isCheckFmsConnectState) {
                try {
                    sleep(sDefaultTimeout);// 每3秒轮询一次
                    // A name that cannot be resolved throws an IOException, which skips the ping
                    // for that round, so no message is posted.
                    InetAddress.getByName(serverIp);
                    isConnected = pingIpAddress(serverIp);
                    if (isConnected) {
                        handler.sendMessageFmsConnect();
                        // This write happens after the connect message has been posted, so it
                        // prepares a restart for the next connect message while the player is
                        // neither playing nor paused.
                        if (player.getPlayState() != PlayData.STATE_PLAY
                                && player.getPlayState() != PlayData.STATE_PAUSE)
                            handler.beforeFmsState = 2;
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
}
