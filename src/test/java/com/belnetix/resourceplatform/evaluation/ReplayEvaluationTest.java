/*
 * Checks the replay evaluation screen reached from the first replay row of the evaluation list.
 * The tests cover its detail and recorded stream, the grading records with their detail sheet, the
 * landscape layout, and the packet tab, whose rows play audio, show an image, play a clip and seek
 * the main replay. Each test calls open first, because that sets the replay field. The class
 * reuses helpers from EvaluationListTest and LiveEvaluationRoomTest. The packet test registers a
 * ShadowMediaPlayer listener and the audio's media info before opening, so the player the app
 * creates later is recorded and can load that source.
 */
package com.belnetix.resourceplatform.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.play.PlayData;
import com.belnetix.resourceplatform.ui.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ReplayEvaluationTest {
    /**
     * Set by open and read by every test after that; null before open runs.
     */
    private ReplayEvaluationActivity replay;

    /** Opens the first replay row (evaluation 3) from the list. */
    private void open() throws Exception {
        MainActivity main = AppHarness.login("guide", "123456");
        EvaluationListFragment list = EvaluationListTest.openList(main, 2);
        EvaluationListTest.click(list, 0);
        replay = (ReplayEvaluationActivity) AppHarness.next(main);
    }

    /** Row i of a list, scrolled into view. */
    private static View row(ListView list, int i) {
        list.setSelection(i);
        AppHarness.settle(50);
        // getChildAt counts only the visible children, so the list position is offset by the first
        // visible one. For example, with positions 2 to 5 on screen, row 3 is child 1.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    @Test
    public void theReplayShowsItsDetailAndStreamAndTheGradingsWithOneInDetail() throws Exception {
        open();
        final View detail = LiveEvaluationRoomTest.tab(replay, 0).getView();
        // The average score appears only once the replay's detail has loaded, so it serves as the
        // ready signal.
        AppHarness.waitFor("detail", () -> AppHarness.texts(detail).contains("平均分：88.0"));
        assertTrue(AppHarness.texts(detail).contains("刘芳英语口语课评价"));
        // The player fragment gets its play data only after the stream info arrives, so the wait
        // precedes reading the URL.
        AppHarness.waitFor("stream", () -> LiveEvaluationRoomTest.playing(replay) != null);
        assertEquals("rtmp://127.0.0.1/vod/mp4:v0004_1.mp4", LiveEvaluationRoomTest.url(LiveEvaluationRoomTest.playing(replay)));

        final ListView records = (ListView) LiveEvaluationRoomTest.tab(replay, 1).getView().findViewById(R.id.listView);
        // The adapter is null until the records arrive, so it is checked before getCount.
        AppHarness.waitFor("gradings", () -> records.getAdapter() != null && records.getCount() == 2);
        List<String> texts = AppHarness.texts(records);
        // The texts are collected row by row, so the first row's grader name comes first and its
        // score second.
        assertEquals("王建国", texts.get(0));
        assertEquals("86", texts.get(1));
        records.performItemClick(row(records, 0), 0, 0);
        // Clicking a record starts a new activity; its decor view holds every text of the grading
        // sheet.
        View sheet = AppHarness.next(replay).getWindow().getDecorView();
        texts = AppHarness.texts(sheet);
        // The collected texts are the failure message, so a miss shows what the sheet actually
        // held.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("口语表达", "刘芳", "王建国", "86", "教学目标", "18分")));
    }

    @Test
    @Config(qualifiers = "land")
    public void inLandscapeThePlayWindowFillsTheScreen() throws Exception {
        open();
        AppHarness.waitFor("stream", () -> LiveEvaluationRoomTest.playing(replay) != null);
        View window = replay.findViewById(R.id.layoutPlayWindow);
        // In the landscape configuration the play window must span the full display width.
        assertEquals(replay.getResources().getDisplayMetrics().widthPixels, window.getWidth());
    }

    @Test
    public void allPacketsShowAsAudioTextImageAndVideoAndOneSeeksTheReplay() throws Exception {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every ShadowMediaPlayer created from now on is recorded, including the one the audio row
        // makes later.
        ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
        String audio = "http://" + AppHarness.IP + "/video/audio/sample1.mp3";
        // Registers a 1000 ms duration with no preparation delay for the audio URL before the app
        // creates its player.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        open();
        final ListView list = (ListView) LiveEvaluationRoomTest.tab(replay, 2).getView().findViewById(R.id.listView);
        // All four packets must be in the adapter before rows are taken from it.
        AppHarness.waitFor("packets", () -> list.getAdapter() != null && list.getCount() == 4);

        assertTrue(AppHarness.texts(row(list, 0)).containsAll(Arrays.asList("王建国", "提问设计层次清楚。", "00:01:35")));

        row(list, 1).findViewById(R.id.cb_audio).performClick();
        // The audio checkbox must be enabled again and a player must exist before the playing
        // check runs.
        AppHarness.waitFor("audio", () -> !players.isEmpty() && row(list, 1).findViewById(R.id.cb_audio).isEnabled());
        EvaluationPacketTest.assertPlaying(players, audio);

        AppHarness.waitFor("image", () -> {
            Drawable d = ((ImageView) row(list, 2).findViewById(R.id.iv_image)).getDrawable();
            // The drawable must be a bitmap exactly 240 pixels wide; any other drawable fails the
            // check until the downloaded picture is set.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 240;
        });

        IjkVideoView clip = (IjkVideoView) row(list, 3).findViewById(R.id.videoView);
        // One down event inside the clip view starts the clip's own playback.
        clip.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHarness.waitFor("clip", clip::isPlaying);
        assertEquals("http://" + AppHarness.IP + "/video/clip/packet1.mp4", EvaluationPacketTest.field(clip, "mPath"));

        // This must run after the clip checks, because it seeks the main replay rather than the
        // row's player.
        row(list, 3).findViewById(R.id.cb_play).performClick();        // chapter 1 at 420 s
        final IjkVideoView main = (IjkVideoView) replay.getSupportFragmentManager()
                .findFragmentByTag("EvaluationPlayFragment").getView().findViewById(R.id.videoView);
        // Positions are in milliseconds: 420000 is the 420 s target.
        AppHarness.waitFor("seek", () -> main.isPlaying() && main.getCurrentPosition() >= 420000);
        PlayData data = LiveEvaluationRoomTest.playing(replay);
        // The seek also switched the replay to chapter index 1.
        assertEquals(1, data.currentChapter);
        // The upper bound of 425000 ms allows at most 5 s of playback past the seek target.
        assertTrue(main.getCurrentPosition() < 425000);
    }

}
