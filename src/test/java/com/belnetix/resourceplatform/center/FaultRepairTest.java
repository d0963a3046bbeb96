/*
 * Checks the fault repair screens. Three tabs list faults by state with paging, and a detail
 * screen shows a fault with its progress steps. A teacher reports a fault through the form, a
 * maintainer marks it done, and the teacher confirms it; the action button shows only for certain
 * pairs of role and type. Child screens are driven by hand, with the result of each closed screen
 * handed back to the fault screen through the Robolectric shadow. Faults are found by their
 * description, the second column of a row, and reported ones get a unique description from
 * System.nanoTime.
 */
package com.belnetix.resourceplatform.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaultRepairTest {
    /**
     * Positions of the three tabs in the view pager.
     */
    private static final int NOT_SOLVED = 0, TO_CONFIRM = 1, SOLVED = 2;

    /** Logs out (as the about screen does) and in as the user, and opens the fault screen. */
    private static FaultActivity open(String user) throws Exception {
        // Clearing the stored login flag lets the next call log in as a different user, which the
        // tests rely on when switching between teacher and repair.
        SharedPrefsHelper.setLogin(RuntimeEnvironment.getApplication(), false);
        return (FaultActivity) CourseScheduleTest.openCentre(user, R.id.center_fault_repair);
    }

    private static PullToRefreshListView pull(FaultActivity a, int tab) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // tab's fragment is found by that tag; the page must already have been created.
        return (PullToRefreshListView) a.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab).getView().findViewById(R.id.listView);
    }

    /** Waits until the tab lists a fault with this description; returns its row. */
    private static String row(FaultActivity a, int tab, final String describe) {
        final ListView list = pull(a, tab).getRefreshableView();
        AppHarness.waitFor(describe, () -> index(list, describe) >= 0);
        return CourseScheduleTest.rows(list).get(index(list, describe));
    }

    private static int index(ListView list, String describe) {
        List<String> rows = CourseScheduleTest.rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // Column 1 is the description; column 0 is a running number, as the paging test shows.
            if (rows.get(i).split("\\|")[1].equals(describe)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps "see" on the fault's row and opens the detail screen with its fields loaded. */
    private static Activity see(FaultActivity a, int tab, String describe) throws Exception {
        row(a, tab, describe);
        ListView list = pull(a, tab).getRefreshableView();
        ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()
                .getView(index(list, describe), null, list).findViewById(R.id.tvSee).performClick();
        final Activity detail = AppHarness.next(a);
        // The detail loads asynchronously; the description field matching shows it has loaded.
        AppHarness.waitFor("detail", () -> NoticeTest.text(detail, R.id.tvFaultDescribe).equals(describe));
        return detail;
    }

    /** Hands the closed screen's result back to the screen that started it. */
    private static void back(Activity from, FaultActivity to) {
        // The screen must have finished itself before its result is handed on.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Reports a fault through the repair form; returns its description. */
    private static String report(FaultActivity a) throws Exception {
        a.findViewById(R.id.tvRepair).performClick();
        final Activity form = AppHarness.next(a);
        final Spinner school = (Spinner) form.findViewById(R.id.spinnerSchool);
        // Three schools mean the spinner's list has arrived, which selecting index 1 below needs.
        AppHarness.waitFor("schools", () -> school.getCount() == 3);
        // nanoTime keeps each run's description unique, so earlier reports on the server do not
        // match.
        String describe = "测试故障" + System.nanoTime();
        ((EditText) form.findViewById(R.id.editApplicants)).setText("张华");
        ((EditText) form.findViewById(R.id.editContact)).setText("13800001003");
        ((EditText) form.findViewById(R.id.editDescribe)).setText(describe);
        ((EditText) form.findViewById(R.id.editDetail)).setText("话筒没有声音");
        school.setSelection(1);
        form.findViewById(R.id.btnSubmit).performClick();
        // The form finishes only once the report is accepted.
        AppHarness.waitFor("report", form::isFinishing);
        back(form, a);
        return describe;
    }

    /** Presses the detail screen's button and hands the result back. */
    private static void act(final Activity detail, FaultActivity a) {
        View button = detail.findViewById(R.id.btnRepairComplete);
        // The button must be shown for the current user and tab; pressing it moves the fault on by
        // one state.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppHarness.waitFor("step", detail::isFinishing);
        back(detail, a);
    }

    private static int steps(Activity detail) {
        // Number of entries in the progress timeline.
        return ((ListView) detail.findViewById(R.id.listViewProgress)).getAdapter().getCount();
    }

    @Test
    public void tabsListFaultsByStateAndPageOn() throws Exception {
        FaultActivity a = open("repair");
        // A seeded fault that is waiting for confirmation appears in that tab, while another
        // seeded fault does not.
        row(a, TO_CONFIRM, "话筒有杂音");
        assertEquals(-1, index(pull(a, TO_CONFIRM).getRefreshableView(), "投影仪偏色"));
        ListView notSolved = pull(a, NOT_SOLVED).getRefreshableView();
        CourseScheduleTest.rowsWhen(notSolved, -1);
        assertEquals(-1, index(notSolved, "话筒有杂音"));
        assertEquals(-1, index(notSolved, "直播推流中断"));
        ListView solved = pull(a, SOLVED).getRefreshableView();
        // The first page of solved faults holds ten rows; pulling up loads the next page.
        assertEquals(10, CourseScheduleTest.rowsWhen(solved, -1).size());
        AppHarness.pull(pull(a, SOLVED), true);
        AppHarness.waitFor("page 2", () -> CourseScheduleTest.rows(solved).size() > 10);
        List<String> rows = CourseScheduleTest.rows(solved);
        // No description repeats, so the second page was appended rather than the first being
        // loaded again.
        assertEquals(rows.size(), rows.stream().map(r -> r.split("\\|")[1]).distinct().count());
        // The eleventh row is numbered 11, so numbering continues across pages.
        assertTrue(rows.get(10).startsWith("11|"));
    }

    @Test
    public void detailShowsTheFaultAndItsTimeline() throws Exception {
        Activity d = see(open("repair"), TO_CONFIRM, "话筒有杂音");
        assertEquals("讲台无线话筒有持续电流声。|待确认|张华|13800001003|第一实验小学|赵强|13800001004", String.join("|",
                NoticeTest.text(d, R.id.tvDetail), NoticeTest.text(d, R.id.tvState), NoticeTest.text(d, R.id.tvCallPersonName),
                NoticeTest.text(d, R.id.tvCallPersonMobile), NoticeTest.text(d, R.id.tvSchool),
                NoticeTest.text(d, R.id.tvRepairPersonName), NoticeTest.text(d, R.id.tvRepairPersonMobile)));
        assertEquals(2, steps(d));
        assertEquals(View.GONE, d.findViewById(R.id.btnRepairComplete).getVisibility());
    }

    @Test
    public void reportedFaultAppearsUnderNotSolved() throws Exception {
        FaultActivity a = open("teacher");
        a.findViewById(R.id.tvRepair).performClick();
        Activity form = AppHarness.next(a);
        AppHarness.waitFor("schools", () -> ((Spinner) form.findViewById(R.id.spinnerSchool)).getCount() == 3);
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting the empty form is refused with a toast and leaves the form open.
        AppHarness.waitFor("refusal", () -> "请填写报修人、电话和故障描述".equals(AppHarness.lastToast()));
        assertFalse(form.isFinishing());

        String describe = report(a);
        // A new report is listed first in the not-solved tab.
        assertTrue(row(a, NOT_SOLVED, describe).startsWith("1|"));
        Activity d = see(a, NOT_SOLVED, describe);
        // A fresh report has one step, and it carries the school chosen at index 1.
        assertEquals("未解决|城南中学|1", NoticeTest.text(d, R.id.tvState) + "|" + NoticeTest.text(d, R.id.tvSchool) + "|" + steps(d));
    }

    @Test
    public void repairerMarksDoneAndTeacherConfirms() throws Exception {
        String describe = report(open("teacher"));
        FaultActivity a = open("repair");
        // The maintainer's action moves the fault from not solved to waiting for confirmation,
        // with the repairer filled in and a second step added.
        act(see(a, NOT_SOLVED, describe), a);
        Activity d = see(a, TO_CONFIRM, describe);
        assertEquals("待确认|赵强|2", NoticeTest.text(d, R.id.tvState) + "|" + NoticeTest.text(d, R.id.tvRepairPersonName) + "|" + steps(d));

        a = open("teacher");
        // The teacher's confirmation moves it to solved and adds a third step.
        act(see(a, TO_CONFIRM, describe), a);
        d = see(a, SOLVED, describe);
        assertEquals("已解决|3", NoticeTest.text(d, R.id.tvState) + "|" + steps(d));
    }

    @Test
    public void onlyMaintainersRepairAndOnlyTeachersConfirm() throws Exception {
        // The guide user's centre does not show the fault repair entry.
        assertEquals(View.GONE, AppHarness.login("guide", "123456").findViewById(R.id.layoutFaultRepair).getVisibility());
        String allowed = "";
        // Builds the detail screen directly for each listed role and each type 1 to 3, recording
        // the pairs where the action button shows; role 2 is not tried.
        for (int role : new int[] {0, 1, 3, 4}) {
            SharedPrefsHelper.setRoleType(RuntimeEnvironment.getApplication(), role);
            for (int type = 1; type <= 3; type++) {
                Intent i = new Intent().putExtra(FaultDetailActivity.EXTRA_ID, "1").putExtra(FaultDetailActivity.EXTRA_TYPE, type);
                Activity d = Robolectric.buildActivity(FaultDetailActivity.class, i).setup().get();
                if (d.findViewById(R.id.btnRepairComplete).getVisibility() == View.VISIBLE) {
                    allowed += " " + role + ":" + type;
                }
            }
        }
        // The whole string is compared, so any extra or missing role:type pair fails.
        assertEquals(" 1:1 1:2 3:2 4:1", allowed);
    }
}
