/*
 * Checks the course schedule screen reached from the centre tab. It covers the full list for the
 * admin, the lesson grid with its times and the all-day cell, narrowing by weekday and lesson, and
 * the teacher having no lesson grid. The static helpers here log in, open a centre entry and read
 * a list's rows as joined text, and the other centre tests reuse them.
 */
package com.belnetix.resourceplatform.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseScheduleTest {
    /** Logs in and taps an entry of the centre tab; returns the screen it opens. */
    static Activity openCentre(String user, int entry) throws Exception {
        Activity main = AppHarness.login(user, "123456");
        main.findViewById(entry).performClick();
        return AppHarness.next(main);
    }

    /** The rows of a list, each as its shown texts joined by "|". */
    static List<String> rows(AdapterView<?> list) {
        // getAdapter on a list with headers or footers returns a HeaderViewListAdapter; unwrapping
        // it means only data rows are counted.
        ListAdapter a = (ListAdapter) list.getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is rendered afresh with a null convert view, so it reflects the adapter's
            // data even for rows not laid out on screen.
            out.add(String.join("|", AppHarness.texts(a.getView(i, null, list))));
        }
        return out;
    }

    /** Waits until the list shows the given number of rows (-1: any, at least one); returns them. */
    static List<String> rowsWhen(final AdapterView<?> list, final int count) {
        // With count -1, any non-empty list passes; otherwise the size must match exactly, so a
        // list that overshoots keeps the wait going.
        AppHarness.waitFor("rows", () -> count < 0 ? !rows(list).isEmpty() : rows(list).size() == count);
        return rows(list);
    }

    @Test
    public void weekdayAndLessonFiltersNarrowTheCourses() throws Exception {
        Activity s = openCentre("admin", R.id.center_course_schedule);
        ListView list = (ListView) s.findViewById(R.id.listView);
        GridView lessons = (GridView) s.findViewById(R.id.gridViewLesson);
        // Unfiltered, the list holds nine courses; the lesson grid also has nine cells, the first
        // a timed lesson and the last all-day.
        assertEquals(9, rowsWhen(list, 9).size());
        List<String> cells = rowsWhen(lessons, 9);
        assertEquals("第一节|08:00-08:45", cells.get(0));
        assertEquals("全天", cells.get(8));

        ((android.view.ViewGroup) s.findViewById(R.id.layoutWeek)).getChildAt(0).performClick();
        mondays(list);
        // Cell 2 is the third lesson; combined with Monday, exactly one course matches.
        lessons.performItemClick(null, 2, 2);
        List<String> r = rowsWhen(list, 1);
        assertTrue(r.get(0), r.get(0).matches("数学 方程复习\\|[^|]+\\|城南中学 七年级\\(2\\)班\\|李明\\|第一实验小学 录播教室 *\\|星期一 10:00-10:45"));
        // Cell 8 is the all-day cell, which brings back every Monday course.
        lessons.performItemClick(null, 8, 8);
        mondays(list);
    }

    /** Waits for the list to show Monday's courses of every lesson: at least the two weekly ones. */
    private static void mondays(final ListView list) {
        AppHarness.waitFor("Monday's courses", () -> {
            List<String> r = rows(list);
            // Requiring at least two rows, all of them Monday, keeps a list that is only partly
            // refreshed from passing.
            return r.size() >= 2 && r.stream().allMatch(x -> x.contains("|星期一 "));
        });
    }

    @Test
    public void teacherHasNoLessonGrid() throws Exception {
        Activity s = openCentre("teacher", R.id.center_course_schedule);
        rowsWhen((ListView) s.findViewById(R.id.listView), 9);
        assertEquals(View.GONE, s.findViewById(R.id.gridViewLesson).getVisibility());
    }
}
