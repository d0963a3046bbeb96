/*
 * Tests the chaptered video player, its full-screen player and clip saving, and supplies static
 * helpers that the other player tests share. Time is driven by moving the app's clock and idling
 * the main looper, so positions and chapter changes follow from seconds played or jumped, not from
 * real time. open reaches a VodPlayerActivity from a logged-in main screen and waits for its info
 * and its anthology tab; fullScreen builds the full-screen activity from the intent the player
 * started for a result. Chapters and index points are picked through clickChild on the expandable
 * anthology lists.
 */
package com.belnetix.resourceplatform.video.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.video.utils.info.VodInfo;
import com.belnetix.resourceplatform.video.weike.WeikePlayActivity;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Job 1 of the players issue: the video player, its anthology tab and its full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    /** Lets the stand-in player run for the given seconds of the app's clock. */
    public static void play(long seconds) {
        // Idling the main looper for a duration advances the clock with it, so every task due
        // within those seconds runs in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Moves the app's clock on at once (the stand-in player's position with it), then runs what fell due. */
    public static void jump(long seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // The trailing second of play puts every jump one second past its argument, so expected
        // positions carry that second, as in 300 + 1 = 301 s below.
        play(1);
    }

    /** The stream the player window was last given. */
    public static String path(IjkVideoView v) throws Exception {
        // Reads the private mPath field by reflection; getDeclaredField throws
        // NoSuchFieldException if the view has no such field.
        Field f = IjkVideoView.class.getDeclaredField("mPath");
        f.setAccessible(true);
        return (String) f.get(v);
    }

    static VodPlayerActivity open(MainActivity main, String guid) throws Exception {
        VodPlayerActivity.start(main, guid);
        // AppHarness.next gives the activity that main started, which must be a VodPlayerActivity.
        final VodPlayerActivity vod = (VodPlayerActivity) AppHarness.next(main);
        AppHarness.waitFor("video info", () -> vod.getInfo() != null);
        AppHarness.waitFor("anthology tab", () -> vod.findViewById(R.id.explv_anthology) != null);
        play(1);
        return vod;
    }

    static VodPlayerFullActivity fullScreen(VodPlayerActivity vod) {
        vod.findViewById(R.id.iv_full_play).performClick();
        VodPlayerFullActivity full = Robolectric.buildActivity(VodPlayerFullActivity.class,
                shadowOf(vod).peekNextStartedActivityForResult().intent).setup().get();
        play(2);
        return full;
    }

    /**
     * Clicks the same view the given number of times; zero clicks nothing.
     */
    static void click(android.app.Activity a, int id, int times) {
        for (int i = 0; i < times; i++) {
            a.findViewById(id).performClick();
        }
    }

    static void clickChild(ExpandableListView list, int group, int child) {
        // The group is expanded first because a child has a flat list position only while its
        // group is expanded; one second of play then lets the selection take effect.
        list.expandGroup(group);
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        play(1);
    }

    @Test
    public void playsChapterAfterChapterAndTheAnthologyTabPicksChaptersAndIndexPoints() throws Exception {
        VodPlayerActivity vod = open(AppHarness.login("guide", "123456"), "v0001");
        VodInfo info = (VodInfo) vod.getInfo();
        IjkVideoView vv = (IjkVideoView) vod.findViewById(R.id.vv_player);
        ExpandableListView anthology = (ExpandableListView) vod.findViewById(R.id.explv_anthology);
        assertEquals("小学语文《静夜思》课堂实录", ((TextView) vod.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(2, anthology.getExpandableListAdapter().getGroupCount());

        clickChild(anthology, 0, 2);    // 学生朗读, 00:05:00 in chapter 1
        assertEquals(0, info.currentAnthology);
        // The 300 s index point plus the second of play inside clickChild gives the 301000 ms
        // checked.
        assertTrue(vv.isPlaying() && Math.abs(vv.getCurrentPosition() - 301000) < 2000);
        assertTrue(path(vv).endsWith("/vod/mp4:v0001_1.mp4"));

        jump(300);                     // the chapter's 600 s are over: the second chapter follows
        assertEquals(1, info.currentAnthology);
        assertTrue(path(vv).endsWith("/vod/mp4:v0001_2.mp4"));
        // The next chapter starts from its beginning, not from the previous position.
        assertTrue(vv.isPlaying() && vv.getCurrentPosition() < 3000);

        // Clicking a group row rather than a child jumps to that chapter's start.
        anthology.performItemClick(null, anthology.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        play(1);
        assertEquals(0, info.currentAnthology);
        assertTrue(path(vv).endsWith("v0001_1.mp4") && vv.getCurrentPosition() < 3000);

        clickChild(anthology, 1, 1);    // 背诵检查, 00:07:00 in chapter 2, the last
        jump(180);
        // Jumping 180 s from the 420 s index point passes the end of the last chapter, so the play
        // check box ends unchecked.
        assertFalse(((android.widget.CheckBox) vod.findViewById(R.id.cbx_play)).isChecked());
    }

    @Test
    public void fullScreenSwitchesQualityListsIndexPointsGoesOnAndReturnsThePosition() throws Exception {
        VodPlayerActivity vod = open(AppHarness.login("guide", "123456"), "v0001");
        clickChild((ExpandableListView) vod.findViewById(R.id.explv_anthology), 0, 0);    // 课前导入 at 0 s
        jump(30);
        VodPlayerFullActivity full = fullScreen(vod);
        IjkVideoView fv = (IjkVideoView) full.findViewById(R.id.vv_player);
        // The position reached in the windowed player carries into full screen within the
        // tolerance.
        assertTrue(fv.isPlaying() && Math.abs(fv.getCurrentPosition() - 33000) < 2000);

        Spinner quality = (Spinner) full.findViewById(R.id.qualitySpinner);
        assertEquals(2, quality.getCount());
        quality.setSelection(1);       // 流畅
        play(2);
        // The low-quality stream of the same chapter loads without going back before 33 s.
        assertTrue(path(fv).endsWith("/vod/mp4:v0001_1_low.mp4") && fv.getCurrentPosition() >= 33000);

        ExpandableListView index = (ExpandableListView) full.findViewById(R.id.explv_anthology);
        assertEquals("3.学生朗读", index.getExpandableListAdapter().getChild(0, 2));
        clickChild(index, 0, 1);       // 范读全诗 at 120 s
        assertTrue(Math.abs(fv.getCurrentPosition() - 121000) < 2000);

        click(full, R.id.iv_next_video, 1);
        play(1);
        // The next button moves to chapter 2 and keeps the low quality chosen above.
        assertTrue(path(fv).endsWith("/vod/mp4:v0001_2_low.mp4") && fv.getCurrentPosition() < 3000);
        // The index list follows the current chapter, so child 1 now names chapter 2's second
        // point.
        assertEquals("2.背诵检查", index.getExpandableListAdapter().getChild(0, 1));
        jump(60);

        full.findViewById(R.id.iv_back).performClick();
        // Result code 101 goes back with the result intent; receiveResult hands both to the
        // windowed player, which must resume chapter 2 near the 63 s played there.
        assertEquals(101, shadowOf(full).getResultCode());
        shadowOf(vod).receiveResult(shadowOf(vod).getNextStartedActivityForResult().intent, 101, shadowOf(full).getResultIntent());
        play(2);
        IjkVideoView vv = (IjkVideoView) vod.findViewById(R.id.vv_player);
        assertEquals(1, vod.getInfo().currentAnthology);
        assertTrue(vv.isPlaying() && Math.abs(vv.getCurrentPosition() - 63000) < 3000);
    }

    @Test
    public void aClipSavedInFullScreenBecomesAMicroLectureInTheList() throws Exception {
        MainActivity main = AppHarness.login("teacher", "123456");
        VodPlayerFullActivity full = fullScreen(open(main, "v0005"));
        IjkVideoView fv = (IjkVideoView) full.findViewById(R.id.vv_player);
        full.findViewById(R.id.iv_weike_create).performClick();
        // The expected begin is the current whole second plus one, matching the single
        // begin_time_add click after the begin mark is set.
        int begin = fv.getCurrentPosition() / 1000 + 1;
        click(full, R.id.btn_begin_time, 1);
        click(full, R.id.begin_time_add, 1);
        jump(30);
        // Likewise, the expected end is one second less for the single end_time_dec click.
        int end = fv.getCurrentPosition() / 1000 - 1;
        click(full, R.id.btn_end_time, 1);
        click(full, R.id.end_time_dec, 1);
        // The fixed hour and minute in the format hold because the end lands about half a minute
        // into the video.
        assertEquals(String.format("00:00:%02d", end), ((TextView) full.findViewById(R.id.tv_end_time)).getText().toString());
        // A number from nanoTime keeps names from repeated runs against the same server apart.
        final String name = "认识分数片段" + System.nanoTime() % 100000;
        ((EditText) full.findViewById(R.id.edt_weike_name)).setText(name);
        click(full, R.id.btn_save, 1);
        AppHarness.waitFor("saved", () -> "微课保存成功".equals(AppHarness.lastToast()));

        main.findViewById(R.id.cbx_more_weike).performClick();
        AppHarness.waitFor("the new micro-lecture in the list", () -> AppHarness.texts(main.getWindow().getDecorView()).contains(name));
        TextView row = find(main.getWindow().getDecorView(), name);
        android.view.ViewParent list = row.getParent();
        // Climbs from the row's text view to its enclosing ListView, so the click goes through the
        // list with the row's own position.
        while (!(list instanceof android.widget.ListView)) {
            list = list.getParent();
        }
        ((android.widget.ListView) list).performItemClick(null, ((android.widget.ListView) list).getPositionForView(row), 0);
        final WeikePlayActivity weike = (WeikePlayActivity) AppHarness.next(main);
        AppHarness.waitFor("the new micro-lecture's info", () -> weike.getInfo() != null);
        play(1);
        // The new micro-lecture starts at the clip's begin second, and its time label shows a
        // total of end minus begin.
        assertTrue(Math.abs(((IjkVideoView) weike.findViewById(R.id.vv_player)).getCurrentPosition() - begin * 1000) < 2000);
        assertTrue(((TextView) weike.findViewById(R.id.tv_time)).getText().toString().endsWith(String.format(" / 00:00:%02d", end - begin)));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text, or
     * null; for a view that is not a group, the loop ends at once.
     */
    private static TextView find(android.view.View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void clipChecksNeedANameBothTimesInsideTheChapterAndTheStartBeforeTheEnd() throws Exception {
        VodPlayerActivity vod = open(AppHarness.login("teacher", "123456"), "v0001");
        clickChild((ExpandableListView) vod.findViewById(R.id.explv_anthology), 0, 2);    // 300 s of 600
        VodPlayerFullActivity full = fullScreen(vod);
        full.findViewById(R.id.iv_weike_create).performClick();
        click(full, R.id.btn_save, 1);
        assertEquals("微课名称不能为空", AppHarness.lastToast());
        ((EditText) full.findViewById(R.id.edt_weike_name)).setText("片段");
        click(full, R.id.btn_save, 1);
        assertEquals("开始时间和结束时间不能为空", AppHarness.lastToast());
        // Marking begin and end at the same moment makes them equal, which is refused.
        click(full, R.id.btn_begin_time, 1);
        click(full, R.id.btn_end_time, 1);
        click(full, R.id.btn_save, 1);
        assertEquals("开始时间不能大于或等于结束时间", AppHarness.lastToast());
        // After 290 s the end mark sits near chapter 1's 600 s end, and twelve additions push it
        // past.
        jump(290);
        click(full, R.id.btn_end_time, 1);
        click(full, R.id.end_time_add, 12);
        click(full, R.id.btn_save, 1);
        assertEquals("结束时间超出视频范围", AppHarness.lastToast());
        click(full, R.id.btn_begin_time, 1);
        // The begin mark set at that time plus twelve additions goes past the range too, so the
        // save reports the start.
        click(full, R.id.begin_time_add, 12);
        click(full, R.id.btn_save, 1);
        assertEquals("开始时间超出视频范围", AppHarness.lastToast());
        // After every refused save, the clip panel stays visible.
        assertEquals(android.view.View.VISIBLE, full.findViewById(R.id.include_weike_create).getVisibility());
    }
}
