/*
 * Drives the my-videos screen end to end under Robolectric. It logs in as teacher, opens the
 * screen from the main activity and waits for the list to load before checking what it shows. Then
 * it pulls to refresh twice and checks that the row count is unchanged, taps a row and inspects
 * the intent that was started, and finally deletes one video in edit mode. The deletion is
 * confirmed both in the list and through a direct POST to the server's list endpoint. All steps
 * share one activity and list, so they must run in this order.
 */
package com.belnetix.resourceplatform.center;

import static com.belnetix.resourceplatform.AppHarness.texts;
import static com.belnetix.resourceplatform.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.utils.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My videos (centre job 5): the user's own videos, a tap plays, edit mode deletes. */
@RunWith(RobolectricTestRunner.class)
public class MyVideoTest {
    private static final String MINE = "三年级数学《认识分数》", GONE = "语文《春》朗读指导（未发布）";

    /**
     * Scans only the child views currently attached to the list, not every adapter item, so a row
     * scrolled out of view is reported as an AssertionError rather than returned as null.
     */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listsOnlyTheUsersVideosATapPlaysAndEditModeDeletes() throws Exception {
        MainActivity main = AppHarness.login("teacher", "123456");
        main.findViewById(R.id.center_video).performClick();
        final MyVideoActivity mine = (MyVideoActivity) AppHarness.next(main);
        final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.listView)).getRefreshableView();
        waitFor("my videos", () -> texts(list).contains(MINE));
        assertFalse(texts(list).contains("初中数学《一元二次方程》"));   // admin's
        // The count is taken after the first load, so the double pull below can be compared
        // against it; a reload that appended rows instead of replacing them would make it grow.
        final int rows = list.getAdapter().getCount();
        PullToRefreshListView pull = (PullToRefreshListView) mine.findViewById(R.id.listView);
        AppHarness.pull(pull, false);
        AppHarness.pull(pull, false);   // again before the first reload answered
        // Gives both overlapping reloads time to answer before the rows are counted again.
        AppHarness.settle(1500);
        assertEquals(rows, list.getAdapter().getCount());

        View r = row(list, MINE);
        // getPositionForView gives the attached row's position within the list, so the click
        // reports the same position a real tap on that row would.
        list.performItemClick(r, list.getPositionForView(r), 0);
        // Robolectric records started intents instead of launching them, so the player screen is
        // read back from the shadow application.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v0005", play.getStringExtra("guid"));

        mine.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.linearLayoutSelectToolBar).getVisibility());
        // A short settle after entering edit mode, before a row's own edit control is tapped.
        AppHarness.settle(100);
        row(list, GONE).findViewById(R.id.edit).performClick();
        mine.findViewById(R.id.txtBtnDelete).performClick();
        waitFor("deleted", () -> !texts(list).contains(GONE));
        assertEquals(mine.getString(R.string.delete_success), AppHarness.lastToast());
        assertTrue(texts(list).contains(MINE));
        // Asks the server directly for user 1003's list, so the deletion is checked on the server
        // and not only in the adapter; the answer must no longer include v0007.
        String left = HttpRequest.sendPost(mine, "http://" + AppHarness.IP + "/lrvp/api/public/video/video/getList", "uid=1003");
        assertFalse(left.contains("v0007"));
    }
}
