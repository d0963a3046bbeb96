/*
 * Plays an ordered list of chapters from PlayData on an IjkVideoView and reports progress to
 * optional listeners. Public calls go to the current State object. A state that does not own an
 * action switches mState and calls the Player again, so the owning state does the work: StartState
 * starts and seeks, PauseState pauses, and StopState stops. While playing, a java.util.Timer polls
 * the view once a second and posts position updates and chapter advances through a Handler. The
 * view's callbacks seek on prepare, move to the next chapter on completion, and pause or resume
 * around buffering.
 */
package com.belnetix.resourceplatform.play;

import android.os.Handler;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.common.LogHelper;

import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnBufferingUpdateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnCompletionListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnErrorListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnInfoListener;
import tv.danmaku.ijk.media.player.IMediaPlayer.OnPreparedListener;

public class Player {
    private static final String TAG       = "Player";
    public static final int     QUALITY_HEIGH = 0;
    public static final int     QUALITY_LOW  = 1;
    public enum Quality {
    	QUALITY_HIGH,
    	QUALITY_LOW
    }
    private IjkVideoView                mVideoView;
    public PlayData                     playData;
    /**
     * Created during field initialization with the no-argument Handler constructor, so it is bound
     * to the Looper of the thread that constructs the Player; timer ticks reach the listeners on
     * that thread.
     */
    private PlayerHandler               mHandler      = new PlayerHandler();
    private State                       mStartState;
    private State                       mPauseState;
    private State                       mStopState;
    /**
     * Begins as mStartState, so the first startPlay does its work at once without a transition.
     */
    private State                       mState;
    /**
     * Non-null only while position polling is running; each path that stops polling cancels it and
     * sets it back to null.
     */
    private Timer                       mTimer;
    /**
     * Set true once a chapter URL has been handed to the view, and false by the error callback; it
     * is not reset on stop.
     */
    private boolean                     isValid = false;
    private OnVideoInfoListener         mOnVideoInfoListener;
    private OnPlayStateChangeListener   mOnPlayStateChangeListener;
    private OnPosChangeListener         mOnPosChangeListener;
    private OnBufferChangeListener      mOnBufferChangeListener;
    private OnVideoQualityListener      mOnVideoQualityListener;

    public interface OnVideoInfoListener {
        void onVideoInfo(int width, int height, long duration);
    }

    public interface OnPlayStateChangeListener {
        void onStart();

        void onPause();

        void onEnd();

        void onPlayChapter(int i);
    }

    /**
     * pos and duration are whole seconds, either relative to the chapter's stime–etime window, to
     * its evaluation window, or to the whole file.
     */
    public interface OnPosChangeListener {
        void onPosChange(int pos, int duration);
    }

    public interface OnBufferChangeListener {
        void onBufferStart();

        void onBufferChange(int percent);

        void onBufferEnd();
    }
    
    public interface OnVideoQualityListener{
    	void onVideoQuality(Quality q);
    }

    /**
     * The three states are built once and reused for the Player's lifetime, and the view's
     * listeners are registered before any playback starts.
     */
    public Player(IjkVideoView videoView, PlayData playData) {
        mVideoView = videoView;
        this.playData = playData;
        mStartState = new StartState(this);
        mPauseState = new PauseState(this);
        mStopState = new StopState(this);
        mState = mStartState;
        initVideoView();
    }

    public void setOnVideoInfoListener(OnVideoInfoListener l) {
        mOnVideoInfoListener = l;
    }

    public void setOnPlayStateChangeListener(OnPlayStateChangeListener l) {
        mOnPlayStateChangeListener = l;
    }

    public void setOnPosChangeListener(OnPosChangeListener l) {
        mOnPosChangeListener = l;
    }

    public void setOnBufferChangeListener(OnBufferChangeListener l) {
        mOnBufferChangeListener = l;
    }
    
    public void setOnVideoQualityListener(OnVideoQualityListener l){
    	mOnVideoQualityListener = l;
    }

    private void initVideoView() {
        mVideoView.setOnPreparedListener(mOnPreParedListener);
        mVideoView.setOnCompletionListener(mOnCompletionListener);
        mVideoView.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        mVideoView.setOnInfoListener(mOnInfoListener);
        mVideoView.setOnErrorListener(mOnErrorListener);
    }

    public PlayData getPlayData() {
        return playData;
    }

    /**
     * Only swaps the reference; playback is not restarted, and the timer and callbacks read the
     * new data the next time they run.
     */
    public void setPlayData(PlayData playData) {
        this.playData = playData;
    }

    /**
     * The values this class writes are 1 while playing, 2 when paused and 0 when stopped; -1 means
     * no chapter has started or the view has reported an error.
     */
    public int getPlayState() {
        if (isValid) {
            return playData.currentState;
        } else {
            return -1;
        }
    }

    /**
     * The saved position is what onPrepared seeks back to the next time the same chapter is
     * prepared, because it is only cleared when the chapter changes.
     */
    public void savePlayState() {
        if (isValid) {
            playData.currentPos = mVideoView.getCurrentPosition();
        }
    }

    /**
     * stopPlay always leads to StopState, and StopState.startPlay hands off to StartState, so this
     * always fires onEnd before the new chapter starts. The index is not range-checked here; an
     * out-of-range value is left to StartState.startPlay.
     */
    public void switchChapter(int chapter) {
        mState.stopPlay();
        playData.currentChapter = chapter;
        playData.currentPos = 0;
        mState.startPlay();
    }

    /**
     * Does nothing on the last chapter or when there is no chapter list. For example, with 3
     * chapters and currentChapter 2, size 3 > 3 is false.
     */
    public void nextChapter() {
        if (playData.infoList != null && playData.infoList.size() > (playData.currentChapter + 1)) {
            mState.stopPlay();
            playData.currentChapter++;
            playData.currentPos = 0;
            mState.startPlay();
        }
    }

    public void startPlay() {
        mState.startPlay();
    }

    public void resumePlay() {
        mState.resumePlay();
    }

    public void pausePlay() {
        mState.pausePlay();
    }

    public void stopPlay() {
        mState.stopPlay();
    }

    /**
     * Negative positions are dropped. In StopState the base no-op runs, so a seek while stopped
     * has no effect.
     */
    public void seekPlay(long pos){
    	if(pos >= 0){
    		mState.seekPlay(pos);
    	}
    }

    /**
     * Every action is an empty default, so a state overrides only the actions it handles or
     * forwards.
     */
    private abstract class State {
        void startPlay() {
        }

        void resumePlay() {
        }

        void pausePlay() {
        }

        void stopPlay() {
        }

        void seekPlay(long pos){
        	
        }
    }

    private class StartState extends State {
        private Player player;

        public StartState(Player player) {
            this.player = player;
        }
        
        /**
         * pos is in milliseconds and is narrowed to int for the view's seekTo; the state does not
         * change.
         */
        void seekPlay(long pos) {
            super.seekPlay(pos);
            LogHelper.d(TAG,"seek to:" + pos);
            mVideoView.seekTo((int)pos);
        }

        @Override
        void stopPlay() {
            super.stopPlay();
            player.setState(player.mStopState);
            player.stopPlay();
        }

        /**
         * Stops polling before handing off, so no position update or chapter advance is posted
         * while paused.
         */
        @Override
        void pausePlay() {
            super.pausePlay();
            stopTimerTask();
            player.setState(player.mPauseState);
            player.pausePlay();
        }

        /**
         * Reached either directly while playing or from Pause/Stop after a state switch. It
         * restarts polling and calls the view's start without setting a new path.
         */
        @Override
        void resumePlay() {
            super.resumePlay();
            LogHelper.d(TAG, "resumePlay");
            if (mOnPlayStateChangeListener != null) {
                mOnPlayStateChangeListener.onStart();
            }
            startTimerTask();
            mVideoView.start();
            playData.currentState = 1;
        }

        @Override
        void startPlay() {
            // Any running timer is cancelled first, so restarting a chapter never leaves two
            // pollers.
            super.startPlay();
            LogHelper.d(TAG, "startPlay");
            stopTimerTask();
            // An out-of-range chapter plays nothing, runs no timer and leaves isValid unchanged.
            if (playData.infoList != null && playData.infoList.size() > playData.currentChapter) {
                startTimerTask();
                if (mOnPlayStateChangeListener != null) {
                    mOnPlayStateChangeListener.onStart();
                    mOnPlayStateChangeListener.onPlayChapter(playData.currentChapter);
                }
                playData.currentState = 1;
                PlayData.Info info = playData.infoList.get(playData.currentChapter);
                // The low-quality URL is preferred whenever it is non-null, and the quality
                // listener is told which one was chosen.
                String url = null;
                if(info.lowUrl != null){
            		url = info.lowUrl;
                	 if(mOnVideoQualityListener != null){
                     	mOnVideoQualityListener.onVideoQuality(Quality.QUALITY_LOW);
                     }
            	}else{
            		url = info.highUrl;
                	if(mOnVideoQualityListener != null){
                    	mOnVideoQualityListener.onVideoQuality(Quality.QUALITY_HIGH);
                    }
            	}
            	mVideoView.setVideoPath(url);
                mVideoView.start();
                isValid = true;
            }
        }
    }

    private class PauseState extends State {
        private Player player;

        public PauseState(Player player) {
            this.player = player;
        }

        /**
         * Only switches to StartState and re-dispatches, so the chapter's URL is loaded again from
         * the start.
         */
        @Override
        void startPlay() {
            super.startPlay();
            player.setState(player.mStartState);
            player.startPlay();
        }

        @Override
        void resumePlay() {
            super.resumePlay();
            player.setState(player.mStartState);
            player.resumePlay();
        }

        /**
         * Reached after StartState.pausePlay has switched the state; it also runs on a repeated
         * pause, firing onPause again.
         */
        @Override
        void pausePlay() {
            super.pausePlay();
            LogHelper.d(TAG, "pausePlay");
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mOnPlayStateChangeListener != null) {
                mOnPlayStateChangeListener.onPause();
            }
            playData.currentState = 2;
            mVideoView.pause();
        }

        @Override
        void stopPlay() {
            super.stopPlay();
            player.setState(player.mStopState);
            player.stopPlay();
        }

        @Override
        void seekPlay(long pos) {
            super.seekPlay(pos);
            mVideoView.seekTo((int)pos);
            LogHelper.d(TAG,"seek to:" + pos);
        }
    }

    private class StopState extends State {
        private Player player;

        public StopState(Player player) {
            this.player = player;
        }

        @Override
        void startPlay() {
            super.startPlay();
            player.setState(player.mStartState);
            player.startPlay();
        }

        @Override
        void resumePlay() {
            super.resumePlay();
            player.setState(player.mStartState);
            player.resumePlay();
        }

        @Override
        void stopPlay() {
            super.stopPlay();
            LogHelper.d(TAG, "stopPlay");
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            if (mOnPlayStateChangeListener != null) {
                mOnPlayStateChangeListener.onEnd();
            }
            if (playData != null) {
                playData.currentState = 0;
            }
            // The playData null check covers data cleared through setPlayData before the stop.
            mVideoView.stopPlayback();
        }
    }

    private OnPreparedListener mOnPreParedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            int width = mp.getVideoWidth();
            int height = mp.getVideoHeight();
            long duration = mp.getDuration();
            LogHelper.d(TAG, "Width:" + width + " Height:" + height + " Duration:" + duration);
            if (mOnVideoInfoListener != null) {
                mOnVideoInfoListener.onVideoInfo(width, height, duration);
            }
            // Truncated to whole milliseconds toward zero, so a value below 1 counts as no saved
            // position.
            long pos = Float.valueOf(playData.currentPos).longValue();
            if (pos > 0) {
                mp.seekTo(pos);
                LogHelper.d(TAG,"seek to:" + pos);
            } else {
                long seekPos = 0;
                long stime = Float.valueOf(playData.infoList.get(playData.currentChapter).stime).longValue();
                if (stime > 0) {
                    seekPos = stime * 1000;
                    mp.seekTo(seekPos);
                    LogHelper.d(TAG,"seek to:" + pos);
                } else {
                    long evaluationStime =  playData.infoList.get(playData.currentChapter).evaluationStime;
                    if (evaluationStime > 0) {
                        // Local seconds minus playData.deltaTime gives the adjusted clock. For
                        // example, local 1000100 s with deltaTime 100 gives 1000000; with
                        // evaluationStime 999940 the seek is 60 s, which is 60000 ms.
                        long curLocalTimestamp = System.currentTimeMillis() / 1000 - playData.deltaTime;
                        seekPos = (curLocalTimestamp - evaluationStime) * 1000;
                        mp.seekTo(seekPos);
                        LogHelper.d(TAG,"seek to:" + pos);
                    }
                }
            }
        }
    };

    private OnCompletionListener mOnCompletionListener = new OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            if (playData.currentChapter < (playData.infoList.size() - 1)) {
                playData.currentChapter++;
                playData.currentPos = 0;
                mState.startPlay();
            } else {
                mState.stopPlay();
            }
        }
    };

    private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mOnBufferChangeListener != null) {
                mOnBufferChangeListener.onBufferChange(percent);
            }
        }
    };

    private OnErrorListener mOnErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            isValid = false;
            return false;
        }
    };

    private OnInfoListener mOnInfoListener = new OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            switch (what) {
                // The player is paused here while the data arrives, and buffer listeners are told
                // it started.
                case 701: {
                    mp.pause();
                    if (mOnBufferChangeListener != null) {
                        mOnBufferChangeListener.onBufferStart();
                    }
                    break;
                }
                case 702: {
                    // Resumes only if the last requested state is playing (1), so a pause made
                    // during buffering is kept.
                    if (playData.currentState == 1) {
                        mp.start();
                    }
                    if (mOnBufferChangeListener != null) {
                        mOnBufferChangeListener.onBufferEnd();
                    }
                    break;
                }
            }
            // Returning true applies to every info code, including those this switch ignores.
            return true;
        }
    };

    private void startTimerTask() {
        // Without chapters there is nothing to time, so no Timer is created.
        if (playData == null || playData.infoList == null || playData.infoList.size() == 0) {
            return;
        }
        stopTimerTask();
        mTimer = new Timer();
        // Runs on the Timer's own thread, first after 1 s and then every 1 s. Results are posted
        // to mHandler and not delivered from this thread.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long pos = mVideoView.getCurrentPosition();
                long duration = mVideoView.getDuration();
                PlayData.Info info = playData.infoList.get(playData.currentChapter);
                // stime / etime are in seconds, pos is in milliseconds
                long stime = info.stime;
                long etime = info.etime;
                long deltaTime = etime - stime;
                // Chapter window case. For example, with stime 30 s, etime 90 s and pos 45000 ms,
                // it reports 15 of 60. Since pos/1000 is integer division, 90999 ms gives 90 and
                // does not advance, while 91000 ms gives 91 and posts a play-next.
                if (deltaTime > 0) {
                    if (mOnPosChangeListener != null) {
                        mHandler.sendMessageUpdatePos(pos / 1000 - stime, deltaTime);
                        // currentPos is only refreshed here when a position listener is
                        // registered.
                        playData.currentPos = pos;
                    }
                    if (pos / 1000 > etime) {
                        mHandler.sendMessagePlayNext();
                    }
                } else {
                    if (mOnPosChangeListener != null) {
                        // Without a chapter window, an evaluation window is used when one is
                        // defined: elapsed seconds on the deltaTime-adjusted clock out of its
                        // length. Otherwise the whole file's position and duration are reported,
                        // both in seconds.
                        long evaluationDelta = info.evaluationEtime - info.evaluationStime;
                        if (evaluationDelta > 0) {
                            long localTime = System.currentTimeMillis() / 1000;
                            localTime -= playData.deltaTime;
                            long delta = (localTime - info.evaluationStime);
                            mHandler.sendMessageUpdatePos(delta, evaluationDelta);
                        } else {
                            mHandler.sendMessageUpdatePos(pos / 1000, duration / 1000);
                            playData.currentPos = pos;
                        }
                    }
                }
            }
        }, 1000, 1000);
    }

    private void stopTimerTask() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Only swaps the reference; callers then call the Player again so the new state performs the
     * action.
     */
    private void setState(State state) {
        mState = state;
    }

    private class PlayerHandler extends Handler {
        /**
         * Message codes are offset from WHAT_BASE, so play-next is 0x101 and update-pos is 0x102.
         */
        private final static int WHAT_BASE    = 0x100;
        private final static int WHAT_PLAY_NEXT = WHAT_BASE + 0x01;
        private final static int WHAT_UPDATE_POS = WHAT_BASE + 0x02;

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_PLAY_NEXT) {
                playNext();
            } else if (msg.what == WHAT_UPDATE_POS) {
                updatePos(msg.arg1, msg.arg2);
            }
        }

        /**
         * Triggered by the timer when position passes the chapter's etime. It moves to the next
         * chapter from zero, or stops after the last one.
         */
        private void playNext() {
            if (playData.currentChapter < (playData.infoList.size() - 1)) {
                playData.currentChapter++;
                playData.currentPos = 0;
                mState.startPlay();

            } else {
                mState.stopPlay();
            }
        }
        
        private void updatePos(int pos, int duration) {
            if (mOnPosChangeListener != null) {
                mOnPosChangeListener.onPosChange(pos, duration);
            }
        }

        public void sendMessagePlayNext() {
            android.os.Message message = obtainMessage(WHAT_PLAY_NEXT);
            message.sendToTarget();
        }

        /**
         * Both values travel in arg1 and arg2 and are cut to int with intValue, so they must fit
         * in an int to arrive unchanged.
         */
        public void sendMessageUpdatePos(long pos, long duration) {
            android.os.Message message = obtainMessage(WHAT_UPDATE_POS, Long.valueOf(pos).intValue(), Long.valueOf(duration).intValue());
            message.sendToTarget();
        }
    }

}
