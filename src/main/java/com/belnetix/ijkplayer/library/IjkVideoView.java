/*
 * Plays one path at a time through an IjkMediaPlayer that draws onto a child SurfaceView, and
 * exposes the MediaPlayerControl calls a MediaController needs. setVideoPath stores the path, and
 * openVideo builds a fresh player, wires the internal listeners to it and starts asynchronous
 * preparation. The internal listeners update mCurrentState and mTargetState first and then forward
 * to any outside listeners that were set. The surface callback and openVideo can both hand the
 * SurfaceHolder to the player, so it does not matter whether the surface or the player appears
 * first. Control calls check isInPlaybackState before touching the player; otherwise they only
 * record the request in mTargetState or mSeekWhenPrepared.
 */
package com.belnetix.ijkplayer.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.belnetix.resourceplatform.common.LogHelper;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view over an ijkplayer IMediaPlayer: a FrameLayout holding the SurfaceView it renders
 * into. It keeps a current and a target state, so start() and seekTo() made while the player
 * prepares take effect once it is prepared.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {
    private static final String TAG = "IjkVideoView";

    /**
     * Values for mCurrentState and mTargetState; isInPlaybackState treats ERROR, IDLE and
     * PREPARING as states in which the player must not be driven.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * The source given to setVideoPath; openVideo does nothing while it is null.
     */
    private String mPath;
    private int mCurrentState = STATE_IDLE;
    /**
     * What the caller last asked for. onPrepared starts playback only if this is PLAYING, and
     * completion or an error overwrites it.
     */
    private int mTargetState = STATE_IDLE;
    /**
     * A position in milliseconds from a seekTo made before the player was ready. onPrepared
     * applies it only when it is non-zero, so 0 means no pending seek, and setVideoPath resets it
     * for each new source.
     */
    private int mSeekWhenPrepared;
    /**
     * The last percent reported by the buffering callback; openVideo clears it for each new
     * player, and getBufferPercentage reports 0 while there is no player.
     */
    private int mCurrentBufferPercentage;

    /**
     * Most methods copy this field into a local before using it, so the calls inside one method
     * act on the same player reference.
     */
    private volatile IMediaPlayer mMediaPlayer;
    private SurfaceView mSurfaceView;
    /**
     * Null until the surface exists and again after it is destroyed; openVideo attaches a display
     * only while it is set.
     */
    private SurfaceHolder mSurfaceHolder;

    /**
     * Outside listeners, each called after the view has updated its own state; any of them may be
     * null.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;

    public IjkVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initVideoView(context);
    }

    /**
     * The callback is registered once per view and feeds mSurfaceHolder to every player opened
     * later.
     */
    private void initVideoView(Context context) {
        setBackgroundColor(Color.BLACK);
        mSurfaceView = new SurfaceView(context);
        mSurfaceView.getHolder().addCallback(mSHCallback);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        mPath = path;
        // A stored seek belonged to the previous source, so it is dropped before the new one
        // opens.
        mSeekWhenPrepared = 0;
        openVideo();
        requestLayout();
        invalidate();
    }

    private void openVideo() {
        // With no path yet nothing is opened; a later setVideoPath opens the player.
        if (mPath == null)
            return;
        // The previous player goes, but a start() asked for before stays wanted.
        release(false);
        IMediaPlayer player = null;
        try {
            player = new IjkMediaPlayer();
            // Listeners are attached before setDataSource and prepareAsync, so callbacks from this
            // player reach the view from the start.
            player.setOnPreparedListener(mPreparedListener);
            player.setOnCompletionListener(mCompletionListener);
            player.setOnBufferingUpdateListener(mBufferingUpdateListener);
            player.setOnInfoListener(mInfoListener);
            player.setOnErrorListener(mErrorListener);
            mCurrentBufferPercentage = 0;
            player.setDataSource(mPath);
            // If the surface does not exist yet, surfaceCreated attaches it later.
            if (mSurfaceHolder != null)
                player.setDisplay(mSurfaceHolder);
            // The player is published before prepareAsync, so the prepared and surface callbacks
            // already find it in mMediaPlayer.
            mMediaPlayer = player;
            player.prepareAsync();
            // It stays PREPARING until onPrepared sets PREPARED; until then the control calls only
            // record their requests.
            mCurrentState = STATE_PREPARING;
        } catch (Exception e) {
            LogHelper.e(TAG, "Unable to open content: " + mPath + " " + e);
            // A player that failed before it was published is released here; one already stored in
            // mMediaPlayer is left for release or stopPlayback.
            if (player != null && player != mMediaPlayer)
                player.release();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            // The failure goes through the same path as a player error, so outside error listeners
            // hear about it too. The player argument is whatever mMediaPlayer holds, which is null
            // if setDataSource failed.
            mErrorListener.onError(mMediaPlayer, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    /**
     * Marks the state PREPARED before anything else, so that seekTo and start, which check
     * isInPlaybackState, act on the player instead of deferring again.
     */
    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null)
                mOnPreparedListener.onPrepared(mp);
            // Example: seekTo(5000) during PREPARING stores 5000; here seekTo(5000) runs again,
            // reaches the player and clears mSeekWhenPrepared to 0.
            int seekToPosition = mSeekWhenPrepared;
            if (seekToPosition != 0)
                seekTo(seekToPosition);
            if (mTargetState == STATE_PLAYING)
                start();
        }
    };

    private IMediaPlayer.OnCompletionListener mCompletionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Both states become PLAYBACK_COMPLETED, which still counts as a playback state, so
            // start and seekTo keep driving the player directly.
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null)
                mOnCompletionListener.onCompletion(mp);
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            mCurrentBufferPercentage = percent;
            if (mOnBufferingUpdateListener != null)
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // The return value of the outside listener is ignored; the info is always reported as
            // handled.
            if (mOnInfoListener != null)
                mOnInfoListener.onInfo(mp, what, extra);
            return true;
        }
    };

    private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            LogHelper.d(TAG, "Error: " + what + "," + extra);
            // Both states go to ERROR, so isInPlaybackState is false and control calls leave the
            // player alone until a new path is opened.
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            if (mOnErrorListener != null)
                mOnErrorListener.onError(mp, what, extra);
            return true;
        }
    };

    private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Stores the holder for players opened later and attaches it to the current player, if
            // there is one.
            mSurfaceHolder = holder;
            IMediaPlayer player = mMediaPlayer;
            if (player != null)
                player.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Forgets the holder and detaches the current player's display, so the next openVideo
            // will not attach a destroyed surface.
            mSurfaceHolder = null;
            IMediaPlayer player = mMediaPlayer;
            if (player != null)
                player.setDisplay(null);
        }
    };

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener l) {
        mOnCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(IMediaPlayer.OnBufferingUpdateListener l) {
        mOnBufferingUpdateListener = l;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener l) {
        mOnInfoListener = l;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener l) {
        mOnErrorListener = l;
    }

    public void stopPlayback() {
        // Stops and releases the player and clears both states, which drops any start requested
        // earlier. With no player nothing happens, and both states keep their values.
        IMediaPlayer player = mMediaPlayer;
        if (player != null) {
            player.stop();
            player.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            mTargetState = STATE_IDLE;
        }
    }

    /**
     * Frees the player. With clearTargetState false a pending start() is kept for the next
     * setVideoPath().
     */
    public void release(boolean clearTargetState) {
        // With no player neither state changes, even when clearTargetState is true.
        IMediaPlayer player = mMediaPlayer;
        if (player != null) {
            player.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
            if (clearTargetState)
                mTargetState = STATE_IDLE;
        }
    }

    @Override
    public void start() {
        // Outside a playback state only the request is recorded; onPrepared calls start again when
        // mTargetState is PLAYING.
        IMediaPlayer player = mMediaPlayer;
        if (isInPlaybackState()) {
            player.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // Pauses only a player that is actually playing. The target still becomes PAUSED, so a
        // start requested during preparation is cancelled.
        IMediaPlayer player = mMediaPlayer;
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    @Override
    public int getDuration() {
        // Returns 0 until the player is prepared; the player's long value is cast to int
        // milliseconds.
        IMediaPlayer player = mMediaPlayer;
        if (player != null && isInPlaybackState())
            return (int) player.getDuration();
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        IMediaPlayer player = mMediaPlayer;
        if (player != null && isInPlaybackState())
            return (int) player.getCurrentPosition();
        return 0;
    }

    @Override
    public void seekTo(int msec) {
        // In a playback state the seek goes straight to the player and any stored seek is dropped.
        // Otherwise msec is stored for onPrepared, so only the last deferred seek counts.
        IMediaPlayer player = mMediaPlayer;
        if (isInPlaybackState()) {
            player.seekTo(msec);
            mSeekWhenPrepared = 0;
        } else {
            mSeekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        IMediaPlayer player = mMediaPlayer;
        return player != null && isInPlaybackState() && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer != null ? mCurrentBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        // The view reports pausing and seeking in both directions as always available, whatever
        // the stream is.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * True only when a player exists and its state is PREPARED, PLAYING, PAUSED or
     * PLAYBACK_COMPLETED.
     */
    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }
}
