package com.belnetix.resourceplatform.video.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.video.utils.info.VodInfo;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Job 1 of the players issue: the video player, its anthology tab and its full-screen player. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    /** Lets the stand-in player run for the given seconds of the app's clock. */
    static void play(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The stream the player window was last given. */
    static String path(IjkVideoView v) throws Exception {
        Field f = IjkVideoView.class.getDeclaredField("mPath");
        f.setAccessible(true);
        return (String) f.get(v);
    }

    static VodPlayerActivity open(MainActivity main, String guid) throws Exception {
        VodPlayerActivity.start(main, guid);
        final VodPlayerActivity vod = (VodPlayerActivity) AppHarness.next(main);
        AppHarness.waitFor("video info", () -> vod.getInfo() != null);
        AppHarness.waitFor("anthology tab", () -> vod.findViewById(R.id.explv_anthology) != null);
        play(1);
        return vod;
    }

    static void clickChild(ExpandableListView list, int group, int child) {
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
        assertTrue(vv.isPlaying() && Math.abs(vv.getCurrentPosition() - 301000) < 2000);
        assertTrue(path(vv).endsWith("/vod/mp4:v0001_1.mp4"));

        play(300);                     // the chapter's 600 s are over: the second chapter follows
        assertEquals(1, info.currentAnthology);
        assertTrue(path(vv).endsWith("/vod/mp4:v0001_2.mp4"));
        assertTrue(vv.isPlaying() && vv.getCurrentPosition() < 3000);

        anthology.performItemClick(null, anthology.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        play(1);
        assertEquals(0, info.currentAnthology);
        assertTrue(path(vv).endsWith("v0001_1.mp4") && vv.getCurrentPosition() < 3000);
    }

    @Test
    public void fullScreenSwitchesQualityListsIndexPointsGoesOnAndReturnsThePosition() throws Exception {
        VodPlayerActivity vod = open(AppHarness.login("guide", "123456"), "v0002");
        ExpandableListView anthology = (ExpandableListView) vod.findViewById(R.id.explv_anthology);
        clickChild(anthology, 0, 1);    // 配方法 at 240 s
        vod.findViewById(R.id.iv_full_play).performClick();
        ShadowActivity.IntentForResult request = shadowOf(vod).getNextStartedActivityForResult();
        VodPlayerFullActivity full = Robolectric.buildActivity(VodPlayerFullActivity.class, request.intent).setup().get();
        play(2);
        IjkVideoView fv = (IjkVideoView) full.findViewById(R.id.vv_player);
        assertTrue(fv.isPlaying() && Math.abs(fv.getCurrentPosition() - 243000) < 2000);

        Spinner quality = (Spinner) full.findViewById(R.id.qualitySpinner);
        assertEquals(2, quality.getCount());
        quality.setSelection(1);       // 流畅
        play(2);
        assertTrue(path(fv), path(fv).endsWith("/vod/mp4:v0002_1_low.mp4") && fv.getCurrentPosition() >= 243000);

        ExpandableListView index = (ExpandableListView) full.findViewById(R.id.explv_anthology);
        assertEquals(3, index.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("3.公式法", index.getExpandableListAdapter().getChild(0, 2));
        clickChild(index, 0, 2);       // 公式法 at 600 s
        assertTrue(Math.abs(fv.getCurrentPosition() - 601000) < 2000);

        full.findViewById(R.id.iv_back).performClick();
        assertEquals(101, shadowOf(full).getResultCode());
        shadowOf(vod).receiveResult(request.intent, 101, shadowOf(full).getResultIntent());
        play(2);
        IjkVideoView vv = (IjkVideoView) vod.findViewById(R.id.vv_player);
        assertTrue(vv.isPlaying() + " " + vv.getCurrentPosition() + " " + vod.getInfo().currentPos, vv.isPlaying() && Math.abs(vv.getCurrentPosition() - 603000) < 3000);
    }
}
