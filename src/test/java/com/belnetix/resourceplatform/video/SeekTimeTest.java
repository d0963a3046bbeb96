/*
 * Checks that three players save the playback position when left and resume it on the next
 * opening: a chaptered video, an album episode and a micro-lecture. Each player is built directly
 * with Robolectric from the logged-in main activity with a guid extra, waited on until its info
 * loads, and torn down through pause, stop and destroy so that its leaving report runs. Positions
 * are read from the player view in whole seconds and compared with a two-second tolerance.
 */
package com.belnetix.resourceplatform.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.video.course.CoursePlayerActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerTest;
import com.belnetix.resourceplatform.video.weike.WeikePlayActivity;
import com.belnetix.utils.HttpRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 10 of the players issue: leaving a player reports the seek time, and the next opening resumes there. */
@RunWith(RobolectricTestRunner.class)
public class SeekTimeTest {
    /**
     * Set by the test before the first open, because open uses it as the Intent's context.
     */
    private Activity main;

    /**
     * Each player class passed in must implement DetailFragment.CallBack, or the cast used to poll
     * getInfo fails; one second of play after the info arrives starts playback before positions
     * are read.
     */
    private ActivityController<? extends Activity> open(Class<? extends Activity> type, String guid) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(type, new Intent(main, type).putExtra("guid", guid)).setup();
        final DetailFragment.CallBack player = (DetailFragment.CallBack) c.get();
        AppHarness.waitFor("info of " + guid, () -> player.getInfo() != null);
        VodPlayerTest.play(1);
        return c;
    }

    /**
     * The full teardown makes the player send its position; AppHarness then settles the app so the
     * next opening can read the saved value.
     */
    private static void leave(ActivityController<? extends Activity> c) {
        c.pause().stop().destroy();
        AppHarness.settle(500);
    }

    /**
     * Integer division truncates, so 432900 ms reads as 432 s.
     */
    private static int seconds(ActivityController<? extends Activity> c) {
        return ((IjkVideoView) c.get().findViewById(R.id.vv_player)).getCurrentPosition() / 1000;
    }

    @Test
    public void leavingAfterFiveSecondsIsReportedAndTheNextOpeningResumesThere() throws Exception {
        main = AppHarness.login("repair", "123456");

        // the views before this opening: its own addpv races its info request
        int pv = new JSONObject(HttpRequest.sendPost(main, "http://" + AppHarness.IP + "/lrvp/api/public/video/video/getVideoInfo",
                "guid=v0001")).getJSONObject("data").getInt("pv");
        ActivityController<? extends Activity> vod = open(VodPlayerActivity.class, "v0001");
        ExpandableListView chapters = (ExpandableListView) vod.get().findViewById(R.id.explv_anthology);
        chapters.expandGroup(1);
        chapters.performItemClick(null, chapters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        VodPlayerTest.play(1);
        VodPlayerTest.jump(10);                  // chapter 2, 420 s + 10 s
        // The 420 s index point, the one-second play, the ten-second jump and the jump's own
        // second of play add up to the 432 s asserted below.
        int left = seconds(vod);
        leave(vod);
        vod = open(VodPlayerActivity.class, "v0001");
        // Reopening restores the chapter index as well as the seconds.
        assertEquals(1, ((VodPlayerActivity) vod.get()).getInfo().currentAnthology);
        assertTrue(Math.abs(left - 432) <= 2 && Math.abs(seconds(vod) - left) <= 2);
        // The view count was fetched straight from the server before the first opening, so the
        // counter shown now must exceed it.
        assertTrue(Integer.parseInt(((TextView) vod.get().findViewById(R.id.tv_pv)).getText().toString()) > pv);
        ((VodPlayerActivity) vod.get()).anthology(0);   // back to a chapter start: 5 s or less is not reported
        // Three seconds plus the jump's extra second stay at or under 5 s, so this reopening must
        // still resume near left, not near the chapter start.
        VodPlayerTest.jump(3);
        leave(vod);
        vod = open(VodPlayerActivity.class, "v0001");
        assertTrue(Math.abs(seconds(vod) - left) <= 2);
        leave(vod);

        // Episode 1 starts at 240 s; one second of play, the 20 s jump and its extra second give
        // the 262 s checked below.
        ActivityController<? extends Activity> course = open(CoursePlayerActivity.class, "2");   // episode 1 is [240 s, 600 s]
        ((ListView) course.get().findViewById(R.id.lv_anthology)).performItemClick(null, 0, 0);
        VodPlayerTest.play(1);
        VodPlayerTest.jump(20);
        left = seconds(course);
        leave(course);
        course = open(CoursePlayerActivity.class, "2");
        assertTrue(Math.abs(left - 262) <= 2 && Math.abs(seconds(course) - left) <= 2);
        leave(course);

        // The micro-lecture plays without a click, so only a lower bound is asserted: its 240 s
        // start plus the 30 s jump.
        ActivityController<? extends Activity> weike = open(WeikePlayActivity.class, "k0003");   // [240 s, 600 s]
        VodPlayerTest.jump(30);
        left = seconds(weike);
        leave(weike);
        weike = open(WeikePlayActivity.class, "k0003");
        assertTrue(left >= 270 && Math.abs(seconds(weike) - left) <= 2);
    }
}
