/*
 * Checks LivePlayActivity for one live room under Robolectric. open stores the platform address,
 * builds the activity from a LiveInfo extra and waits until the video view plays. The first test
 * covers the play checkbox, tap-toggled controls with their timed hide, the buffering overlay
 * driven by calling the native player's info listener, and the ping, which keeps the reset overlay
 * hidden while a paused stream stays paused. The second test stores an unreachable address and
 * waits for the reset overlay. The reflective helpers read private fields of IjkVideoView and its
 * player, so they depend on those field names.
 */
package com.belnetix.resourceplatform.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LivePlayTest {

    /** Opens live room 1 with the given platform address stored (the ping target). */
    private static LivePlayActivity open(String platformIp) {
        SharedPrefsHelper.setPlatformIp(RuntimeEnvironment.getApplication(), platformIp);
        LivePlayActivity.LiveInfo room = new LivePlayActivity.LiveInfo();
        room.id = "1";
        room.title = "第一实验小学 公开课直播";
        room.highStream = "rtmp://127.0.0.1/live/room1";
        // The extra key must match the one the activity reads its LiveInfo from.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayActivity.class).putExtra("extra.live_info", room);
        final LivePlayActivity activity = Robolectric.buildActivity(LivePlayActivity.class, intent).setup().get();
        final IjkVideoView video = (IjkVideoView) activity.findViewById(R.id.videoView);
        AppHarness.waitFor("playing", video::isPlaying);
        return activity;
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField on the runtime class finds only fields declared directly on that class,
        // not inherited ones.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** The stream reports buffering info as the native player would. */
    private static void info(IjkVideoView video, int what) throws Exception {
        IMediaPlayer mp = (IMediaPlayer) field(video, "mMediaPlayer");
        ((IMediaPlayer.OnInfoListener) field(mp, "onInfoListener")).onInfo(mp, what, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void liveStreamPlaysWithItsControlsBufferingOverlayAndPing() throws Exception {
        LivePlayActivity activity = open("127.0.0.1");
        IjkVideoView video = (IjkVideoView) activity.findViewById(R.id.videoView);
        assertEquals("rtmp://127.0.0.1/live/room1", field(video, "mPath"));
        assertEquals("第一实验小学 公开课直播", ((TextView) activity.findViewById(R.id.txtName)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutChat).getVisibility());

        CheckBox play = (CheckBox) activity.findViewById(R.id.chBoxPlay);
        // The box starts checked because playback is already running once open returns.
        assertTrue(play.isChecked());
        play.performClick();
        assertFalse(video.isPlaying());
        play.performClick();
        assertTrue(video.isPlaying());

        View controls = activity.findViewById(R.id.layoutControl);
        assertEquals(View.VISIBLE, controls.getVisibility());
        // A tap toggles the controls: the first tap hides them, the second shows them again.
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, controls.getVisibility());
        video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, controls.getVisibility());
        // With no further touch, ten seconds of idle time is enough for the controls to hide on
        // their own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.GONE, controls.getVisibility());

        // A buffering start shows the buffering overlay and pauses the video.
        info(video, IMediaPlayer.MEDIA_INFO_BUFFERING_START);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBuf).getVisibility());
        assertFalse(video.isPlaying());
        info(video, IMediaPlayer.MEDIA_INFO_BUFFERING_END);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutBuf).getVisibility());
        // After buffering ends, the buffering text reads 0.
        assertEquals("0", ((TextView) activity.findViewById(R.id.txtBuf)).getText().toString());
        assertTrue(video.isPlaying());

        // Over 3.6 s the ping to a reachable address succeeds, so the reset overlay stays hidden
        // and playback continues.
        AppHarness.settle(3600);
        assertEquals(View.GONE, activity.findViewById(R.id.frameLayoutReset).getVisibility());
        assertTrue(video.isPlaying());
        play.performClick();   // a pause holds through the next polls of the server
        // Seven seconds covers further server polls, and none of them restarts a paused stream.
        AppHarness.settle(7000);
        assertFalse(video.isPlaying());

        activity.findViewById(R.id.imgSwitch).performClick();
        // The switch button requests landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void anUnreachableServerShowsTheResetOverlay() throws Exception {
        // The ping cannot reach this address, so the reset overlay must eventually become visible.
        final LivePlayActivity activity = open("255.255.255.255");
        AppHarness.waitFor("reset overlay", () -> activity.findViewById(R.id.frameLayoutReset).getVisibility() == View.VISIBLE);
    }
}
