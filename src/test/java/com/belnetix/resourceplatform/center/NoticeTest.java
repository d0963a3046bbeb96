/*
 * Opens the centre's notices screen as the guide user and checks paging and the detail view. The
 * first page shows ten rows with the newest first. One pull-up adds two more rows, and a second
 * pull-up toasts that all data is loaded and adds nothing. Tapping the first row opens a detail
 * screen whose title, content and time match that row.
 */
package com.belnetix.resourceplatform.center;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.utils.TimeHelper;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
    @Test
    public void noticesPageOnAndOpenTheTappedOne() throws Exception {
        Activity screen = CourseScheduleTest.openCentre("guide", R.id.center_news_notice);
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listView);
        ListView list = pull.getRefreshableView();
        // Rows are compared as title, content and time joined by |; the time is formatted from a
        // seconds timestamp by the app's own TimeHelper, so the expected text follows whatever
        // format the app uses.
        String newest = "暑期培训报名|暑期信息化教学能力培训开始报名，截止本月底。|" + TimeHelper.getDateTimeFromTimestamp(1715702400L);
        assertEquals(newest, CourseScheduleTest.rowsWhen(list, 10).get(0));

        AppHarness.pull(pull, true);
        List<String> all = CourseScheduleTest.rowsWhen(list, 12);
        assertEquals("关于开展春季教研周活动的通知", all.get(11).split("\\|")[0]);
        AppHarness.pull(pull, true);
        AppHarness.settle(500);
        assertEquals("已加载全部数据", AppHarness.lastToast());
        assertEquals(12, CourseScheduleTest.rows(list).size());

        // Position 1 is the first data row, because position 0 is the pull-to-refresh header.
        list.performItemClick(null, 1, 1);
        Activity notice = AppHarness.next(screen);
        assertEquals(newest, String.join("|", text(notice, R.id.tvTitle), text(notice, R.id.tvContent), text(notice, R.id.tvTime)));
    }

    /**
     * Reads the current text of the view with this id on the given activity; the view must be a
     * TextView or the cast fails.
     */
    static String text(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getText().toString();
    }
}
