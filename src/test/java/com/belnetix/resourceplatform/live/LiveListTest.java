/*
 * Checks the live tab's two lists, the live rooms and the synchronous classrooms, and what
 * clicking their rows starts. openList logs in and switches to the live tab, picks the wanted
 * child list, waits for rows and drains any activities already started, so each click's result can
 * be read back with getNextStartedActivity. Open rooms start LivePlayActivity with a serialized
 * LiveInfo. A password room first shows a dialog that validates the entry. An open classroom
 * starts SynClassroomPlayActivity, which the test then builds from that intent to check its
 * details.
 */
package com.belnetix.resourceplatform.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.LiveFragment;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LiveListTest {
    /**
     * Set by openList; the tests use it to resolve string resources when comparing toasts.
     */
    private MainActivity main;

    /** Opens the live tab; returns its live (0) or synchronous-classroom (1) list once it has rows. */
    private LiveListFragment openList(int which) throws Exception {
        main = AppHarness.login("guide", "123456");
        ((RadioButton) main.findViewById(R.id.rbLivePlay)).performClick();
        LiveFragment live = null;
        // If several fragments are LiveFragment instances, the last one in the manager's list is
        // kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveFragment) live = (LiveFragment) f;
        }
        AppHarness.settle(100);
        // The classroom list appears only after the second radio button of the type group is
        // clicked; the list index then follows which.
        if (which == 1) ((RadioGroup) live.getView().findViewById(R.id.rgType)).getChildAt(1).performClick();
        final LiveListFragment list = (LiveListFragment) live.getChildFragmentManager().getFragments().get(which);
        // The count must exceed 1 because the pull-to-refresh header is itself an item in the
        // list.
        AppHarness.waitFor("rows", () -> list.viewContentList.size() > 0 && rows(list).getCount() > 1);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        return list;
    }

    private static ListView rows(LiveListFragment list) {
        return ((PullToRefreshListView) list.getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /** Clicks row i (the pull-to-refresh header is position 0) and returns the activity it started. */
    private Intent click(LiveListFragment list, int i) {
        // The position is shifted by one to skip the header; the id passed is the data index.
        rows(list).performItemClick(null, i + 1, i);
        AppHarness.settle(50);
        // Null when the click started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void pull(LiveListFragment list, boolean down) throws Exception {
        // The harness takes an up flag, hence the negation of down.
        AppHarness.pull((PullToRefreshBase<?>) list.getView().findViewById(R.id.listView), !down);
    }

    private static LivePlayActivity.LiveInfo info(Intent intent) {
        return (LivePlayActivity.LiveInfo) intent.getSerializableExtra("extra.live_info");
    }

    @Test
    public void liveListShowsTheRoomsAndAnOpenRoomOpensItsStream() throws Exception {
        LiveListFragment list = openList(0);
        assertEquals(3, list.viewContentList.size());
        List<String> texts = AppHarness.texts(rows(list));
        assertTrue(texts.toString(), texts.contains("第一实验小学 公开课直播") && texts.contains("直播中") && texts.contains("暂无直播"));
        // Pulling up when every row is loaded produces the load-all toast rather than a new page.
        pull(list, false);
        assertEquals(main.getString(R.string.load_all_data), AppHarness.lastToast());

        // The third row, the one without a running live, starts nothing.
        assertNull(click(list, 2));
        LivePlayActivity.LiveInfo room = info(click(list, 0));
        assertEquals("1", room.id);
        assertEquals("rtmp://127.0.0.1/live/room1", room.highStream);
        assertEquals("第一实验小学 公开课直播", room.title);
    }

    @Test
    public void aPasswordRoomAsksForItsPasswordFirst() throws Exception {
        LiveListFragment list = openList(0);
        // A password room shows a dialog instead of starting an activity.
        assertNull(click(list, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with an empty field only produces a toast.
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(main.getString(R.string.password_is_empty), AppHarness.lastToast());
        ((EditText) dialog.findViewById(R.id.et_password)).setText("1234");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(main.getString(R.string.error_passwd), AppHarness.lastToast());
        // A wrong password closes the dialog, and no activity is started.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A fresh click opens a new dialog; getLatestDialog returns that one, not the dismissed
        // one.
        click(list, 1);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("1357");
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("rtmp://127.0.0.1/live/room2", info(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).highStream);
    }

    @Test
    public void synClassroomListLoadsOnItsTabAndAnOpenClassroomShowsItsDetails() throws Exception {
        final LiveListFragment list = openList(1);
        assertEquals(2, list.viewContentList.size());
        pull(list, true);
        // After a pull down the size settles back at 2, so the reload replaces the rows instead of
        // appending to them.
        AppHarness.waitFor("reload", () -> list.viewContentList.size() == 2);
        // The second classroom row starts nothing.
        assertNull(click(list, 1));

        Intent intent = click(list, 0);
        assertEquals("1", intent.getStringExtra(SynClassroomPlayActivity.EXTRA_ID));
        // Robolectric only records started activities, so the classroom activity is built and set
        // up from the captured intent.
        final SynClassroomPlayActivity syn = Robolectric.buildActivity(SynClassroomPlayActivity.class, intent).setup().get();
        // The play fragment is added only after the classroom details have loaded, so its presence
        // marks the screen as ready.
        AppHarness.waitFor("details", () -> syn.getSupportFragmentManager().findFragmentByTag("LivePlayFragment") != null);
        assertEquals("语文 古诗鉴赏 同步课堂", ((TextView) syn.findViewById(R.id.txtTitle)).getText().toString());
        assertTrue(((TextView) syn.findViewById(R.id.txtSpeaker)).getText().toString().endsWith("张华"));
        assertTrue(((TextView) syn.findViewById(R.id.txtMainClassroom)).getText().toString().endsWith("第一实验小学 录播教室"));
        ListView classes = (ListView) syn.findViewById(R.id.listView);
        // The classroom list is checked at adapter index 1.
        assertEquals("育才高级中学 录播教室", classes.getAdapter().getItem(1));
        assertEquals("rtmp://127.0.0.1/syn/class1", syn.getSupportFragmentManager().findFragmentByTag("LivePlayFragment")
                .getArguments().getString("extra.high_stream"));
    }
}
