/*
 * Stand-in for tv.danmaku.ijk.media.player.IjkMediaPlayer of ijkplayer (bilibili), a native
 * (ffmpeg) renderer that no registry serves. It decodes nothing: it prepares asynchronously,
 * reports a fixed duration, advances its position in real time (SystemClock.uptimeMillis) while
 * started, seeks, pauses and completes at the end. A stream of an rtmp "live" application has,
 * as with the real player, no length (duration 0), no end and no seeking. Listeners are called on
 * the main thread.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

public class IjkMediaPlayer implements IMediaPlayer {
    /** Every source plays for twenty minutes, longer than any media file that stubs/platform/data.json
     *  names (at most 18): nothing here can read a stream's real length. */
    public static final long DEFAULT_DURATION = 20 * 60 * 1000;
    /**
     * Every prepared source reports 1280×720 here, where the real player reports the decoded
     * stream's own size.
     */
    private static final int VIDEO_WIDTH = 1280;
    private static final int VIDEO_HEIGHT = 720;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_RELEASED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private String dataSource;
    private long duration = DEFAULT_DURATION;
    private boolean live;
    /** Position when last started, paused or seeked. */
    private long basePosition;
    /** uptimeMillis at the last start (or seek while started). */
    private long startedAt;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnErrorListener onErrorListener;
    /**
     * This listener is stored but never called, so unlike the real player, this stub sends no
     * buffering-start or buffering-end info.
     */
    private OnInfoListener onInfoListener;

    private final Runnable completionCheck = new Runnable() {
        @Override
        public void run() {
            OnCompletionListener listener;
            synchronized (IjkMediaPlayer.this) {
                if (state != STATE_STARTED)
                    return;
                long position = currentPositionLocked();
                if (position < duration) {
                    scheduleCompletionLocked();
                    return;
                }
                basePosition = duration;
                state = STATE_COMPLETED;
                listener = onCompletionListener;
            }
            if (listener != null)
                listener.onCompletion(IjkMediaPlayer.this);
        }
    };

    public IjkMediaPlayer() {
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // Nothing is rendered.
    }

    @Override
    public synchronized void setDataSource(String path) {
        dataSource = path;
        live = path != null && path.matches("rtmp://[^/]+/live/.*");
        state = STATE_INITIALIZED;
    }

    @Override
    public synchronized void prepareAsync() {
        state = STATE_PREPARING;
        final String source = dataSource;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnPreparedListener prepared;
                OnBufferingUpdateListener buffering;
                OnErrorListener error;
                boolean ok;
                synchronized (IjkMediaPlayer.this) {
                    if (state != STATE_PREPARING)
                        return;
                    // Only a null or empty source fails here; the real player also reports an
                    // error when it cannot open the source.
                    ok = source != null && !source.isEmpty();
                    state = ok ? STATE_PREPARED : STATE_IDLE;
                    basePosition = 0;
                    prepared = onPreparedListener;
                    buffering = onBufferingUpdateListener;
                    error = onErrorListener;
                }
                if (!ok) {
                    if (error != null)
                        error.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                    return;
                }
                if (prepared != null)
                    prepared.onPrepared(IjkMediaPlayer.this);
                // Buffering is reported once as complete, right after onPrepared, instead of
                // rising as the stream loads.
                if (buffering != null)
                    buffering.onBufferingUpdate(IjkMediaPlayer.this, 100);
            }
        });
    }

    @Override
    public synchronized void start() {
        if (state == STATE_COMPLETED) {
            basePosition = 0;
        } else if (state != STATE_PREPARED && state != STATE_PAUSED) {
            return;
        }
        state = STATE_STARTED;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletionLocked();
    }

    @Override
    public synchronized void pause() {
        if (state != STATE_STARTED)
            return;
        basePosition = currentPositionLocked();
        state = STATE_PAUSED;
        handler.removeCallbacks(completionCheck);
    }

    @Override
    public synchronized void stop() {
        if (state == STATE_RELEASED)
            return;
        basePosition = currentPositionLocked();
        state = STATE_STOPPED;
        handler.removeCallbacks(completionCheck);
    }

    @Override
    public synchronized void release() {
        state = STATE_RELEASED;
        handler.removeCallbacksAndMessages(null);
        onPreparedListener = null;
        onCompletionListener = null;
        onBufferingUpdateListener = null;
        onErrorListener = null;
        onInfoListener = null;
    }

    @Override
    public synchronized int getVideoWidth() {
        return isReadyLocked() ? VIDEO_WIDTH : 0;
    }

    @Override
    public synchronized int getVideoHeight() {
        return isReadyLocked() ? VIDEO_HEIGHT : 0;
    }

    @Override
    public synchronized boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public synchronized void seekTo(long msec) {
        if (!isReadyLocked() || live)
            return;
        if (msec < 0)
            msec = 0;
        if (msec > duration)
            msec = duration;
        // The seek takes effect at once, whereas the real player seeks asynchronously.
        basePosition = msec;
        if (state == STATE_COMPLETED)
            state = STATE_PAUSED;
        if (state == STATE_STARTED) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletionLocked();
        }
    }

    @Override
    public synchronized long getCurrentPosition() {
        return isReadyLocked() ? currentPositionLocked() : 0;
    }

    @Override
    public synchronized long getDuration() {
        return isReadyLocked() && !live ? duration : 0;
    }

    @Override
    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    @Override
    public synchronized void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    @Override
    public synchronized void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public synchronized void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    private boolean isReadyLocked() {
        return state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_COMPLETED || state == STATE_STOPPED;
    }

    private long currentPositionLocked() {
        if (state != STATE_STARTED)
            return basePosition;
        long position = basePosition + (SystemClock.uptimeMillis() - startedAt);
        return live ? position : Math.min(position, duration);
    }

    private void scheduleCompletionLocked() {
        handler.removeCallbacks(completionCheck);
        if (live)
            return;
        long remaining = duration - currentPositionLocked();
        handler.postDelayed(completionCheck, Math.max(0, remaining));
    }
}
