/*
 * Drives the video tab of MainActivity from end to end: each test logs in through AppHarness,
 * opens a list by clicking, waits for the server's rows, then checks paging, sorting,
 * classification, filtering, search, passwords and scanning by reading the rows back. The static
 * helpers find the list fragments among VideoFragment's child fragments, read the first text of
 * each row through the adapter, and poll with AppHarness.waitFor because lists load
 * asynchronously. tapRow empties the queue of started intents before it clicks, so the intent it
 * returns comes from that tap. Row counts and names depend on the data the server returns.
 */
package com.belnetix.resourceplatform.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.ui.ScanCodeActivity;
import com.belnetix.resourceplatform.ui.VideoHomePageFragment;
import com.belnetix.resourceplatform.ui.VideoFragment;
import com.belnetix.resourceplatform.video.CourseFragment;
import com.belnetix.resourceplatform.video.VideoBaseFragment;
import com.belnetix.resourceplatform.video.VodFragment;
import com.belnetix.resourceplatform.video.WeikeFragment;
import com.belnetix.resourceplatform.video.course.CoursePlayerActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.resourceplatform.video.weike.WeikePlayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The video tab's lists as MainActivity shows them, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowsingTest {

    /**
     * Looks only at the child fragments of each VideoFragment among MainActivity's top-level
     * fragments and returns the first one of the requested type; if none is attached, the test
     * fails with that type's name.
     */
    static <T extends Fragment> T child(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(c)) {
                        return type.cast(c);
                    }
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static ListView list(VideoBaseFragment f) {
        // The layout holds a PullToRefreshListView, and getRefreshableView returns the inner
        // ListView that actually shows the rows.
        return ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /** The first text (the name) of each row the list shows. */
    static List<String> names(VideoBaseFragment f) {
        ListView lv = list(f);
        // The cast relies on the ListView wrapping its data adapter, which it does when it has
        // header or footer views; the unwrapped adapter numbers only the data rows, from 0 to
        // count-1.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row view is built fresh with a null convertView and its first text is taken, so
            // a row with no text would throw.
            out.add(AppHarness.texts(a.getView(i, null, lv)).get(0));
        }
        return out;
    }

    /**
     * Waits until the list shows exactly count rows with first at position 0, then returns the
     * names; checking both guards against a list that only has the right length or still shows the
     * old first row.
     */
    static List<String> waitRows(final VideoBaseFragment f, final String first, final int count) {
        try {
            AppHarness.waitFor(count + " rows from " + first, new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    List<String> n = names(f);
                    return n.size() == count && n.get(0).equals(first);
                }
            });
        } catch (AssertionError e) {
            // On timeout the rows the list actually held are added to the message.
            throw new AssertionError(e.getMessage() + ": " + names(f));
        }
        return names(f);
    }

    /** Rows once they do (or no longer) include the name; other tests may add micro-lectures. */
    static List<String> waitRowsWith(final VideoBaseFragment f, final String name, final boolean with) {
        AppHarness.waitFor((with ? "" : "no ") + name, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Comparing contains with the flag lets this one helper wait either for a name to
                // appear (true) or to go away (false).
                return names(f).contains(name) == with;
            }
        });
        return names(f);
    }

    /** Plays the user's pull gesture: the list's OnRefreshListener2 gets the pull it recognises. */
    static void pull(VideoBaseFragment f, boolean up) throws Exception {
        AppHarness.pull((PullToRefreshListView) f.getView().findViewById(R.id.listView), up);
    }

    static Intent tapRow(MainActivity main, VideoBaseFragment f, int row) {
        ListView lv = list(f);
        // Each getNextStartedActivity call takes one intent off the queue, so this empty loop
        // drains it.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drops what the main screen started before (e.g. the permission request)
        }
        // performItemClick takes ListView positions, which count the header views first, so the
        // data row index is moved down by the header count.
        lv.performItemClick(null, row + lv.getHeaderViewsCount(), 0);
        // This is null when the tap started nothing, as when a password dialog opens.
        return shadowOf(main).getNextStartedActivity();
    }

    static MainActivity openList(String user, int moreId) throws Exception {
        MainActivity main = AppHarness.login(user, "123456");
        // moreId names the control of one home-page section; clicking it switches to that
        // section's full list.
        main.findViewById(moreId).performClick();
        return main;
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void videoListPagesSortsAndOpensThePlayer() throws Exception {
        MainActivity main = openList("teacher", R.id.cbx_more_video);
        VodFragment vod = child(main, VodFragment.class);
        // The first page holds 10 rows.
        List<String> newest = waitRows(vod, "信息技术《图形化编程入门》", 10);
        assertTrue(vod.isVisible());
        assertEquals("三年级数学《认识分数》", newest.get(1));
        // Pulling up loads the next page, which adds one row, for 11 in all.
        pull(vod, true);
        assertEquals("校本研修 第一讲 备课与说课", waitRows(vod, "信息技术《图形化编程入门》", 11).get(10));
        pull(vod, true);
        // A second pull up finds no further page; after the pause the list must still hold 11
        // rows, so an empty page neither repeats rows nor clears them.
        AppHarness.settle(1500);
        assertEquals(11, names(vod).size());
        // Pulling down reloads from the first page, which brings the list back to 10 rows.
        pull(vod, false);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        // Switching to the hottest sort reloads the list; the first three names check the new
        // order.
        main.findViewById(R.id.rb_hottest).performClick();
        assertEquals(Arrays.asList("信息技术《图形化编程入门》", "初中数学《一元二次方程》", "英语口语教研活动"),
                waitRows(vod, "信息技术《图形化编程入门》", 10).subList(0, 3));
        // In the hottest order, row 1 opens VodPlayerActivity with that video's id in the "guid"
        // extra.
        Intent play = tapRow(main, vod, 1);
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v0002", play.getStringExtra("guid"));
    }

    @Test
    public void albumListInTextOnlyModeAndMicroListOpenFromTheTabs() throws Exception {
        MainActivity main = AppHarness.login("guide", "123456");
        main.findViewById(R.id.rb_album).performClick();
        CourseFragment course = child(main, CourseFragment.class);
        waitRows(course, "信息技术入门专辑", 3);
        ((Spinner) course.getView().findViewById(R.id.spinnerDisplay)).setSelection(1);
        AppHarness.settle(200);
        ListView lv = list(course);
        // The row is built from the adapter again so its icon visibility reflects the new display
        // mode.
        View row = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(1, null, lv);
        assertEquals(View.GONE, row.findViewById(R.id.iv_icon).getVisibility());
        assertEquals("初中数学方程专辑", AppHarness.texts(row).get(0));
        Intent play = tapRow(main, course, 1);
        assertEquals(CoursePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("2", play.getStringExtra("guid"));

        // navi_back leaves the album list before the micro-lecture tab is opened.
        course.getView().findViewById(R.id.navi_back).performClick();
        AppHarness.settle(100);
        main.findViewById(R.id.rb_microclass).performClick();
        WeikeFragment weike = child(main, WeikeFragment.class);
        // The row position is the name's index in the current list, not a fixed number.
        play = tapRow(main, weike, waitRowsWith(weike, "配方法", true).indexOf("配方法"));
        assertEquals(WeikePlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("k0003", play.getStringExtra("guid"));
    }

    /**
     * The classification bar beside the list fills asynchronously, so this waits until it holds
     * the expected number of entries and then returns it.
     */
    static ListView classifyBar(final VideoBaseFragment f, final int rows) {
        final ListView bar = (ListView) f.getView().findViewById(R.id.listViewClassification);
        AppHarness.waitFor("classify bar", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getAdapter().getCount() == rows;
            }
        });
        return bar;
    }

    /** Switches the classify bar to the popup's given section and checks the bar names it. */
    static void chooseClassify(VideoBaseFragment f, int section, String name) {
        f.getView().findViewById(R.id.txtClassify).performClick();
        // Clicking the classify label shows a PopupWindow, which is read back as the application's
        // most recent popup.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((ViewGroup) popup.getContentView().findViewById(R.id.layout)).getChildAt(section).findViewById(R.id.txtConfirm).performClick();
        assertEquals(name, ((TextView) f.getView().findViewById(R.id.txtClassification)).getText().toString());
    }

    /** The rows the list shows on screen, as the ListView itself counts them. */
    static int shownRows(VideoBaseFragment f) {
        ListView lv = list(f);
        // ListView.getCount includes header and footer views, so they are subtracted to leave only
        // the data rows.
        return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    @Test
    public void classifyBarReloadsTheListByCategory() throws Exception {
        MainActivity main = openList("teacher", R.id.cbx_more_video);
        VodFragment vod = child(main, VodFragment.class);
        ListView bar = classifyBar(vod, 6);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        assertEquals("学科", ((TextView) vod.getView().findViewById(R.id.txtClassification)).getText().toString());
        // The bar is a plain ListView, so its positions are used as they are; entry 2 narrows the
        // list to three videos.
        bar.performItemClick(null, 2, 0);
        assertEquals(Arrays.asList("三年级数学《认识分数》", "初中数学《一元二次方程》", "校本研修 第三讲 作业设计"),
                waitRows(vod, "三年级数学《认识分数》", 3));
        // Entry 5 leaves two rows, and the full list's first video is still first.
        bar.performItemClick(null, 5, 0);
        assertEquals("校本研修 第四讲 信息技术与课堂", waitRows(vod, "信息技术《图形化编程入门》", 2).get(1));

        // Popup section 1 changes the kind of category, so the bar refills with 5 entries and the
        // list reloads its full first page.
        chooseClassify(vod, 1, "学段");
        bar = classifyBar(vod, 5);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        bar.performItemClick(null, 3, 0);
        assertEquals("高中物理《牛顿第二定律》专题讲座", waitRows(vod, "高中物理《牛顿第二定律》专题讲座", 2).get(0));
        // Entry 0 brings back the full first page of 10 rows.
        bar.performItemClick(null, 0, 0);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
    }

    @Test
    public void aClassifyRowWithNoMatchEmptiesTheListAndTheNextOneFillsIt() throws Exception {
        MainActivity main = openList("admin", R.id.cbx_more_video);
        final VodFragment vod = child(main, VodFragment.class);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        chooseClassify(vod, 0, "类型");
        ListView bar = classifyBar(vod, 5);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        bar.performItemClick(null, 4, 0);   // 未分类: every video has a type
        // This waits on shownRows rather than names(), so the empty state is checked as the
        // ListView itself reports it.
        AppHarness.waitFor("no rows on screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownRows(vod) == 0;
            }
        });
        // Checking again after the pause makes sure a late reply does not fill the list again.
        AppHarness.settle(500);
        assertEquals(0, shownRows(vod));
        // A later entry that has matches must fill the emptied list again.
        bar.performItemClick(null, 1, 0);   // 课堂实录
        waitRowsWith(vod, "小学语文《静夜思》课堂实录", true);
        assertTrue(shownRows(vod) > 0);
    }

    @Test
    public void filterPanelSendsTheChosenIdsToEveryList() throws Exception {
        final MainActivity main = openList("teacher", R.id.cbx_more_video);
        VodFragment vod = child(main, VodFragment.class);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        // The micro-lecture list is loaded as well, so the test can check that the filter reaches
        // it too.
        WeikeFragment weike = child(main, WeikeFragment.class);
        waitRowsWith(weike, "认识舞台", true);
        vod.getView().findViewById(R.id.tvVideoFilter).performClick();
        assertEquals(View.VISIBLE, main.filterLayout.getVisibility());
        // newClassifyFragment is created and attached asynchronously, so the test polls until its
        // view exists.
        AppHarness.waitFor("filter panel", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.newClassifyFragment != null && main.newClassifyFragment.getView() != null;
            }
        });
        View panel = main.newClassifyFragment.getView();
        // getTouchables returns the panel's touchable views; checkboxes are picked out by their
        // label text.
        for (View v : panel.getTouchables()) {
            if (v instanceof CheckBox && Arrays.asList("小学", "数学", "英语").contains(((CheckBox) v).getText().toString())) {
                ((CheckBox) v).setChecked(true);
            }
        }
        // finish hides the panel and stores the chosen ids in shared preferences.
        panel.findViewById(R.id.finish).performClick();
        assertEquals(View.GONE, main.filterLayout.getVisibility());
        // Two ids are stored as one string, joined by a comma.
        assertEquals("2,3", main.getSharedPreferences().getString("edu_subject", null));
        assertEquals(Arrays.asList("三年级数学《认识分数》"), waitRows(vod, "三年级数学《认识分数》", 1));
        // The micro-lecture list loses a row as well, so the filter reaches lists other than the
        // one it was opened from.
        waitRowsWith(weike, "认识舞台", false);

        vod.getView().findViewById(R.id.navi_back).performClick();
        // Going back clears the stored "edu" value and returns to the home page.
        assertEquals("", main.getSharedPreferences().getString("edu", ""));
        AppHarness.settle(100);
        assertTrue(child(main, VideoHomePageFragment.class).isVisible());
    }

    @Test
    public void searchOpensTheChosenListWithTheKeywordAndKeepsAClearableHistory() throws Exception {
        MainActivity main = AppHarness.login("teacher", "123456");
        main.findViewById(R.id.ivSearch).performClick();
        Activity search = AppHarness.next(main);
        ((TextView) search.findViewById(R.id.editSearch)).setText("研修");
        // Choosing the video result type finishes both the main screen and the search screen, and
        // starts a new MainActivity.
        search.findViewById(R.id.tv_video).performClick();
        assertTrue(main.isFinishing() && search.isFinishing());
        // peekNextStartedActivity reads the intent without taking it off the queue, so
        // AppHarness.next can still start it.
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("研修", again.getStringExtra("keyword"));
        MainActivity found = (MainActivity) AppHarness.next(search);
        VodFragment vod = child(found, VodFragment.class);
        // The keyword search returns 5 rows.
        assertEquals("校本研修 第一讲 备课与说课", waitRows(vod, "校本研修 第五讲 评课方法", 5).get(4));
        // The keyword is shown again in the list's own search box.
        assertEquals("研修", ((TextView) vod.getView().findViewById(R.id.editSearch)).getText().toString());

        // Clicking that box opens the search screen again, this time from the new main screen.
        vod.getView().findViewById(R.id.editSearch).performClick();
        search = AppHarness.next(found);
        ((TextView) search.findViewById(R.id.editSearch)).setText("方程");
        search.findViewById(R.id.tv_album).performClick();
        found = (MainActivity) AppHarness.next(search);
        waitRows(child(found, CourseFragment.class), "初中数学方程专辑", 1);

        found.findViewById(R.id.ivSearch).performClick();
        search = AppHarness.next(found);
        final ListView history = (ListView) search.findViewById(R.id.lv_history);
        AppHarness.waitFor("history", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both keywords were kept, and the first one searched sits at position 0.
                return history.getAdapter().getCount() == 2;
            }
        });
        assertEquals("研修", history.getAdapter().getItem(0));
        // Clear empties the history list.
        search.findViewById(R.id.tv_clear_history).performClick();
        AppHarness.waitFor("history cleared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getCount() == 0;
            }
        });
    }

    @Test
    public void protectedVideoAsksForItsPasswordBeforeItOpens() throws Exception {
        MainActivity main = openList("teacher", R.id.cbx_more_video);
        VodFragment vod = child(main, VodFragment.class);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        // Row 3 is protected, so the tap starts nothing and shows a dialog instead.
        assertEquals(null, tapRow(main, vod, 3));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText pass = (EditText) dialog.findViewById(R.id.editPass);
        pass.setText("1357");
        dialog.findViewById(R.id.btnJoin).performClick();
        // A wrong password sets an error on the field and leaves the dialog open.
        assertEquals(text(R.string.error_passwd), pass.getError().toString());
        assertTrue(dialog.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        pass.setText("2468");
        dialog.findViewById(R.id.btnJoin).performClick();
        assertFalse(dialog.isShowing());
        // The right password closes the dialog and starts the player for that video.
        assertEquals("v0003", shadowOf(main).getNextStartedActivity().getStringExtra("guid"));
    }

    @Test
    public void theCreatorOfAProtectedVideoIsNotAsked() throws Exception {
        MainActivity main = openList("admin", R.id.cbx_more_video);
        VodFragment vod = child(main, VodFragment.class);
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        // For the admin the same row opens at once and no dialog is ever shown.
        assertEquals("v0003", tapRow(main, vod, 3).getStringExtra("guid"));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void qrIconOpensTheScanScreenWhichShowsWhatTheScannerRead() throws Exception {
        MainActivity main = AppHarness.login("repair", "123456");
        // The QR icon opens ScanCodeActivity.
        main.findViewById(R.id.cbx_video_qr).performClick();
        Activity scan = AppHarness.next(main);
        assertTrue(scan instanceof ScanCodeActivity);
        // The scan screen starts the scanner with startActivityForResult, so the request is read
        // back with its intent action.
        ShadowActivity.IntentForResult asked = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", asked.intent.getAction());
        // receiveResult sends back a SCAN_RESULT extra as the scanner would, and the screen shows
        // that text unchanged.
        shadowOf(scan).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "http://127.0.0.1/video/qrcode/u1004.png"));
        assertEquals("http://127.0.0.1/video/qrcode/u1004.png",
                ((TextView) scan.findViewById(R.id.txtScanResult)).getText().toString());
    }
}
