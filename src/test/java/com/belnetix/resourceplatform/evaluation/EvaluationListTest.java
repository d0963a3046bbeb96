/*
 * Tests the evaluation tab's three lists, waiting, live and replay, each a pull-to-refresh list
 * fragment inside EvaluationFragment. openList, rows and click are shared helpers that other
 * evaluation tests use to reach a list and tap its rows. The tests check each state's row content,
 * the start-time toast of a waiting row and the replay order. They also check that paging up and
 * refreshing add no duplicate rows.
 */
package com.belnetix.resourceplatform.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.EvaluationFragment;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EvaluationListTest {

    /** Opens the evaluation tab and its wait (0), live (1) or replay (2) list once it has rows. */
    static EvaluationListFragment openList(MainActivity main, int which) {
        ((RadioButton) main.findViewById(R.id.rbEvaluation)).performClick();
        // The fragment manager can hold other fragments; the last EvaluationFragment found is
        // used.
        EvaluationFragment ev = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof EvaluationFragment) ev = (EvaluationFragment) f;
        }
        ((RadioGroup) ev.getView().findViewById(R.id.rgNavigation)).getChildAt(which).performClick();
        // currentFragment is the list that the navigation button has just selected.
        final EvaluationListFragment list = (EvaluationListFragment) ev.currentFragment;
        // The list view's count includes its header, so the fragment's viewContentList must also
        // hold data before the list counts as loaded.
        AppHarness.waitFor("rows", () -> list.viewContentList.size() > 0 && rows(list).getCount() > 1);
        return list;
    }

    static ListView rows(EvaluationListFragment list) {
        return ((PullToRefreshListView) list.getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /** Taps data row i (position 0 is the pull-to-refresh header). */
    static void click(EvaluationListFragment list, int i) {
        // The id argument is the data index i, while the position is shifted past the header.
        rows(list).performItemClick(null, i + 1, i);
        AppHarness.settle(50);
    }

    private static void pull(EvaluationListFragment list, boolean down) throws Exception {
        // The harness flag has the opposite sense to down, so it is negated.
        AppHarness.pull((PullToRefreshBase<?>) list.getView().findViewById(R.id.listView), !down);
        // Gives the request time to answer before the caller checks the list.
        AppHarness.settle(1500);
    }

    @Test
    public void eachStateListsItsEvaluationsAndAWaitRowTellsItsStart() throws Exception {
        MainActivity main = AppHarness.login("guide", "123456");
        EvaluationListFragment wait = openList(main, 0);
        List<String> texts = AppHarness.texts(rows(wait));
        assertEquals("李明《一元二次方程》评价", texts.get(0));
        assertEquals("授课教师：李明", texts.get(1));
        click(wait, 0);
        // texts.get(2) is the row's start time as shown, and the toast must name it.
        assertEquals("听课将于" + texts.get(2) + "开始", AppHarness.lastToast());

        assertEquals("张华《静夜思》公开课评价", openList(main, 1).viewContentList.get(0).title);
        EvaluationListFragment replay = openList(main, 2);
        assertEquals("3", replay.viewContentList.get(0).id);      // newest first
        assertEquals("4", replay.viewContentList.get(1).id);
        assertEquals(2, replay.viewContentList.size());
    }

    @Test
    public void pullingUpAsksTheNextPageAndPullingDownReplacesPageOne() throws Exception {
        EvaluationListFragment replay = openList(AppHarness.login("guide", "123456"), 2);
        pull(replay, false);                // page 2 is empty: nothing is added twice
        assertEquals(2, replay.viewContentList.size());
        // The count minus header and footer equals the two data rows, so the empty page 2 added no
        // rows.
        assertEquals(2, rows(replay).getCount() - 2);
        pull(replay, true);
        assertEquals(2, replay.viewContentList.size());
        assertTrue(replay.pageId == 2);
    }
}
