/*
 * Walks two albums through the album player and its full-screen player, checking that each episode
 * plays only its own window of a stream, and that reaching a window's end moves to the next
 * episode or stops after the last. Time advances through VodPlayerTest.play and jump, which move
 * the app's clock; the position is read from the IjkVideoView and the stream through
 * VodPlayerTest.path. The first album's two episodes use different streams and the second album's
 * share one, so both kinds of hand-over are covered.
 */
package com.belnetix.resourceplatform.video.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.video.course.fragment.AnthologyFragment;
import com.belnetix.resourceplatform.video.utils.info.Info;
import com.belnetix.resourceplatform.video.vod.VodPlayerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 3 of the players issue: the album player plays its episodes, each a window of a stream. */
@RunWith(RobolectricTestRunner.class)
public class CoursePlayerTest {
    @Test
    public void playsEpisodeAfterEpisodeInTheirWindowsAndFullScreenListsThem() throws Exception {
        MainActivity main = AppHarness.login("admin", "123456");
        CoursePlayerActivity.start(main, "1");
        final CoursePlayerActivity course = (CoursePlayerActivity) AppHarness.next(main);
        AppHarness.waitFor("album info", () -> course.getInfo() != null);
        // The list view may not exist until the album's fragment is created, hence the null check
        // before counting its two rows.
        AppHarness.waitFor("episode list", () -> course.findViewById(R.id.lv_anthology) != null
                && ((ListView) course.findViewById(R.id.lv_anthology)).getCount() == 2);
        Info info = course.getInfo();
        IjkVideoView vv = (IjkVideoView) course.findViewById(R.id.vv_player);
        ListView episodes = (ListView) course.findViewById(R.id.lv_anthology);
        assertEquals("小学语文古诗专辑", ((TextView) course.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("2.第二集 静夜思背诵", ((AnthologyFragment.AnthologyItem) episodes.getItemAtPosition(1)).name);
        View row = episodes.getAdapter().getView(0, null, episodes);
        // Passing row 0's view as the view to reuse checks that getView rewrites the reused row's
        // text instead of keeping row 0's.
        row = episodes.getAdapter().getView(1, row, episodes);   // a scrolled list hands row 0 back for row 1
        assertEquals("2.第二集 静夜思背诵", ((TextView) row.findViewById(R.id.rb_anthology)).getText().toString());
        assertEquals(course.getResources().getDisplayMetrics().widthPixels / 4,   // one slot of the four tabs
                course.findViewById(R.id.iv_tab_line).getLayoutParams().width);

        episodes.performItemClick(null, 0, 0);
        VodPlayerTest.play(1);
        // Episode 1 starts at 0 s, so after the click and one second of play the position is under
        // 3 s.
        assertTrue(VodPlayerTest.path(vv).endsWith("/vod/mp4:v0001_1.mp4") && vv.getCurrentPosition() < 3000);
        // Records the clock as it will read after the 300 s jump, so the bound below covers only
        // the time run since that jump.
        long jumped = SystemClock.uptimeMillis() + 300000;
        VodPlayerTest.jump(300);        // episode 1 is [0 s, 300 s]; episode 2 is [60 s, 420 s] of another stream
        // Passing episode 1's 300 s end makes index 1 current and switches to the second stream.
        assertEquals(1, info.currentAnthology);
        assertTrue(VodPlayerTest.path(vv).endsWith("/vod/mp4:v0001_2.mp4") && vv.isPlaying());
        long pos = vv.getCurrentPosition();   // from 60 s on, by as long as the clock has run since the jump
        assertTrue("position " + pos, pos >= 60000 && pos - 60000 <= SystemClock.uptimeMillis() - jumped);
        // The shown total is episode 2's length, 420 − 60 = 360 s, not the length of the whole
        // stream.
        assertTrue(((TextView) course.findViewById(R.id.tv_time)).getText().toString().endsWith(" / 00:06:00"));

        course.findViewById(R.id.iv_full_play).performClick();
        CoursePlayerFullActivity full = Robolectric.buildActivity(CoursePlayerFullActivity.class,
                shadowOf(course).getNextStartedActivityForResult().intent).setup().get();
        VodPlayerTest.play(2);
        IjkVideoView fv = (IjkVideoView) full.findViewById(R.id.vv_player);
        ExpandableListView list = (ExpandableListView) full.findViewById(R.id.explv_anthology);
        assertTrue(fv.isPlaying() && Math.abs(fv.getCurrentPosition() - 63000) < 2000);
        // Full screen lists both episodes as children of group 0.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        list.expandGroup(0);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        VodPlayerTest.play(1);
        assertTrue(VodPlayerTest.path(fv).endsWith("v0001_1.mp4") && fv.getCurrentPosition() < 3000);
        VodPlayerTest.jump(300);
        // From about 1 s, the 300 s jump passes episode 1's end; episode 2 starts at 60 s and the
        // jump's extra second makes about 61 s.
        assertTrue(VodPlayerTest.path(fv).endsWith("v0001_2.mp4") && Math.abs(fv.getCurrentPosition() - 61000) < 2000);
        VodPlayerTest.jump(360);        // after the last episode playback stops
        assertFalse(fv.isPlaying());

        CoursePlayerActivity.start(main, "2");   // episodes [240 s, 600 s] and [600 s, 900 s] of one stream
        final CoursePlayerActivity second = (CoursePlayerActivity) AppHarness.next(main);
        AppHarness.waitFor("second album's episodes", () -> second.findViewById(R.id.lv_anthology) != null
                && ((ListView) second.findViewById(R.id.lv_anthology)).getCount() == 2);
        ((ListView) second.findViewById(R.id.lv_anthology)).performItemClick(null, 0, 0);
        VodPlayerTest.play(1);
        IjkVideoView sv = (IjkVideoView) second.findViewById(R.id.vv_player);
        // From about 241 s, the 360 s jump passes episode 1's 600 s end, so episode 2 continues at
        // about 601 s.
        VodPlayerTest.jump(360);
        assertEquals(1, second.getInfo().currentAnthology);
        assertTrue(sv.isPlaying() && Math.abs(sv.getCurrentPosition() - 601000) < 2000);
        // 290 s more reach 891 s, still inside episode 2's 900 s end; the next 10 s pass that end
        // with no episode after it.
        VodPlayerTest.jump(290);
        assertTrue(sv.isPlaying() && Math.abs(sv.getCurrentPosition() - 891000) < 2000);
        VodPlayerTest.jump(10);
        assertFalse(sv.isPlaying());
    }
}
