/*
 * Drives the live evaluation room for evaluation 1 under Robolectric: it logs in through the
 * shared harness, starts the room activity, then checks the detail tab, the main player's stream
 * and position, the chat tab and the participant count on a second entry. The static helpers
 * enterRoom, tab, playing and url are also called from the replay test, so changing them affects
 * both classes. A page's view is read only after tab has selected it and let the looper settle.
 * playing reaches into the play fragment by its tag and a private field, so it depends on both of
 * those names.
 */
package com.belnetix.resourceplatform.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.play.BasePlayFragment;
import com.belnetix.resourceplatform.play.PlayData;
import com.belnetix.resourceplatform.play.Player;
import com.belnetix.resourceplatform.ui.MainActivity;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveEvaluationRoomTest {

    /** Logs in and enters the live evaluation 1 the way a verified live row does. */
    static LiveEvaluationActivity enterRoom(String user) throws Exception {
        MainActivity main = AppHarness.login(user, "123456");
        LiveEvaluationActivity.start(main, "1");
        // The cast assumes the activity the harness reports as started from main is the room that
        // start just launched.
        return (LiveEvaluationActivity) AppHarness.next(main);
    }

    /** The page of the room's tab pager at index i, shown. */
    static Fragment tab(FragmentActivity room, int i) {
        ViewPager pager = (ViewPager) room.findViewById(R.id.vp_content);
        pager.setCurrentItem(i);
        AppHarness.settle(50);
        // The looper settles before the adapter is asked for the page, so the fragment has had
        // time to build its view; without that wait, getView on the result can be null.
        return (Fragment) pager.getAdapter().instantiateItem(pager, i);
    }

    /** What the room's main player plays. */
    static PlayData playing(FragmentActivity room) throws Exception {
        // The lookup goes through BasePlayFragment rather than the fragment's runtime class,
        // because getDeclaredField does not search superclasses.
        Field f = BasePlayFragment.class.getDeclaredField("player");
        f.setAccessible(true);
        Player player = (Player) f.get(room.getSupportFragmentManager().findFragmentByTag("EvaluationPlayFragment"));
        return player.getPlayData();
    }

    static String url(PlayData data) {
        // Takes the high-quality URL of the chapter the player is currently on; an out-of-range
        // currentChapter makes the list lookup throw.
        return data.infoList.get(data.currentChapter).highUrl;
    }

    @Test
    public void theRoomShowsTheDetailPlaysTheStreamFromItsStartChatsInItsRoomAndCountsUs() throws Exception {
        final LiveEvaluationActivity room = enterRoom("guide");
        final View detail = tab(room, 0).getView();
        // The detail arrives asynchronously, so waitFor polls until the topic line is rendered
        // before any text is read.
        AppHarness.waitFor("detail", () -> AppHarness.texts(detail).contains("课题：古诗教学"));
        List<String> texts = AppHarness.texts(detail);
        assertTrue(texts.contains("张华《静夜思》公开课评价"));
        assertTrue(texts.contains("授课教师：张华"));

        // A position above zero shows the player has started, so the stream and duration checks
        // below see loaded data.
        AppHarness.waitFor("position", () -> room.getPos() > 0);
        assertEquals("rtmp://127.0.0.1/live/eva1", url(playing(room)));
        // The duration is given in seconds: 12 hours is 43200.
        assertEquals(12 * 3600, room.getDuration());
        // The line after the topic line carries the start time after its label; only the part
        // after the label is parsed.
        String start = texts.get(texts.indexOf("课题：古诗教学") + 1).substring("开始时间：".length());
        // Both sides are in whole seconds. For example, a start 10 minutes ago gives sinceStart =
        // 600.
        long sinceStart = System.currentTimeMillis() / 1000 - new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).getTime() / 1000;
        // Continuing the example, the position must lie in (530, 600]. The 70-second slack covers
        // the seconds dropped by the minute-only format plus the time spent loading.
        assertTrue(room.getPos() > sinceStart - 70 && room.getPos() <= sinceStart);   // at now - start_time

        final View chat = tab(room, 1).getView();
        // The nanoTime suffix makes each run's message unique, so an older message in the room
        // cannot satisfy the check.
        final String words = "大家好 " + System.nanoTime();
        // The send is repeated inside the wait, because a message sent before the chat has
        // connected never comes back to the list.
        AppHarness.waitFor("chat connected", () -> {
            ((EditText) chat.findViewById(R.id.edtMessage)).setText(words);
            chat.findViewById(R.id.btnSend).performClick();
            AppHarness.settle(300);
            return AppHarness.texts(chat).contains(words);
        });

        LiveEvaluationActivity.start(room, "1");                        // perfectUserInfo counted us
        // The second room is read on its detail tab, which is fetched anew on this entry.
        final View again = tab((FragmentActivity) AppHarness.next(room), 0).getView();
        AppHarness.waitFor("count", () -> AppHarness.texts(again).contains("课题：古诗教学"));
        // The count is taken from the seventh text of the detail, so this depends on the order of
        // the detail's fields.
        assertTrue(Integer.parseInt(AppHarness.texts(again).get(6).substring("参与人数：".length())) >= 1);
    }
}
