/*
 * Checks under Robolectric that a micro-lecture plays only its window of a longer stream. It opens
 * lecture k0002 after login, then checks the title, the stream path, a position inside the window
 * and the total time. It then opens full screen, switches to the second quality and checks the low
 * file plays from the window. Last, it jumps past the window's end and expects playback to stop.
 */
package com.belnetix.resourceplatform.video.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 4 of the players issue: a micro-lecture plays its [start_time, end_time] window of a stream. */
@RunWith(RobolectricTestRunner.class)
public class WeikePlayerTest {
    @Test
    public void playsItsWindowOfTheStreamAndFullScreenSwitchesQuality() throws Exception {
        MainActivity main = AppHarness.login("guide", "123456");
        WeikePlayActivity.start(main, "k0002");     // 60 s to 420 s of v0001_2.mp4
        final WeikePlayActivity weike = (WeikePlayActivity) AppHarness.next(main);
        AppHarness.waitFor("micro-lecture info", () -> weike.getInfo() != null);
        VodPlayerTest.play(1);
        IjkVideoView vv = (IjkVideoView) weike.findViewById(R.id.vv_player);
        assertEquals("《静夜思》背诵", ((TextView) weike.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(VodPlayerTest.path(vv).endsWith("/vod/mp4:v0001_2.mp4") && vv.isPlaying());
        assertTrue(vv.getCurrentPosition() >= 60000 && vv.getCurrentPosition() < 420000);
        // The total is the window's length, not the stream's: 420 000 − 60 000 ms = 360 s, shown
        // as 00:06:00.
        assertTrue(((TextView) weike.findViewById(R.id.tv_time)).getText().toString().endsWith(" / 00:06:00"));

        weike.findViewById(R.id.iv_full_play).performClick();
        // Robolectric only records the intent that iv_full_play starts for a result, so the
        // full-screen activity is built from that intent by hand.
        WeikePlayFullActivity full = Robolectric.buildActivity(WeikePlayFullActivity.class,
                shadowOf(weike).getNextStartedActivityForResult().intent).setup().get();
        VodPlayerTest.play(2);
        IjkVideoView fv = (IjkVideoView) full.findViewById(R.id.vv_player);
        Spinner quality = (Spinner) full.findViewById(R.id.qualitySpinner);
        assertTrue(fv.isPlaying() && fv.getCurrentPosition() >= 60000);
        assertEquals(2, quality.getCount());
        quality.setSelection(1);
        VodPlayerTest.play(2);
        // Switching quality must keep the position inside the window; it must not restart the low
        // file at 0.
        assertTrue(VodPlayerTest.path(fv).endsWith("/vod/mp4:v0001_2_low.mp4") && fv.getCurrentPosition() >= 60000);

        // Integer division drops the milliseconds, so a position of 65 000 or 65 999 ms both give
        // 421 − 65 = 356.
        VodPlayerTest.jump(421 - fv.getCurrentPosition() / 1000);     // past end_time, before the stream's end
        assertFalse(fv.isPlaying());
        assertFalse(((CheckBox) full.findViewById(R.id.cbx_play)).isChecked());
    }
}
