package com.belnetix.resourceplatform.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.ui.VideoFragment;
import com.belnetix.resourceplatform.video.CourseFragment;
import com.belnetix.resourceplatform.video.VideoBaseFragment;
import com.belnetix.resourceplatform.video.VodFragment;
import com.belnetix.resourceplatform.video.WeikeFragment;
import com.belnetix.resourceplatform.video.course.CoursePlayerActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.resourceplatform.video.weike.WeikePlayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video tab's lists as MainActivity shows them, against the stand-in platform server. */
@RunWith(RobolectricTestRunner.class)
public class VideoBrowsingTest {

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
        return ((PullToRefreshListView) f.getView().findViewById(R.id.listView)).getRefreshableView();
    }

    /** The first text (the name) of each row the list shows. */
    static List<String> names(VideoBaseFragment f) {
        ListView lv = list(f);
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(AppHarness.texts(a.getView(i, null, lv)).get(0));
        }
        return out;
    }

    static List<String> waitRows(final VideoBaseFragment f, final String first, final int count) {
        AppHarness.waitFor(count + " rows from " + first, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> n = names(f);
                return n.size() == count && n.get(0).equals(first);
            }
        });
        return names(f);
    }

    /** Plays the user's pull gesture: the list's OnRefreshListener2 gets the pull it recognises. */
    @SuppressWarnings("unchecked")
    static void pull(VideoBaseFragment f, boolean up) throws Exception {
        PullToRefreshListView v = (PullToRefreshListView) f.getView().findViewById(R.id.listView);
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) field.get(v);
        if (up) {
            l.onPullUpToRefresh(v);
        } else {
            l.onPullDownToRefresh(v);
        }
    }

    static Intent tapRow(MainActivity main, VideoBaseFragment f, int row) {
        ListView lv = list(f);
        lv.performItemClick(null, row + lv.getHeaderViewsCount(), 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void videoListPagesSortsAndOpensThePlayer() throws Exception {
        long t0=System.currentTimeMillis();
        MainActivity main = AppHarness.login("teacher", "123456");
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "MainActivity main = AppHarness.login('te");
        main.findViewById(R.id.cbx_more_video).performClick();
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "L");
        VodFragment vod = child(main, VodFragment.class);
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "L");
        List<String> newest = waitRows(vod, "信息技术《图形化编程入门》", 10);
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "List<String> newest = waitRows(vod, '信息技");
        assertTrue(vod.isVisible());
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "L");
        assertEquals("三年级数学《认识分数》", newest.get(1));
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "assertEquals('三年级数学《认识分数》', newest.get(1");
        pull(vod, true);
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "L");
        assertEquals("校本研修 第一讲 备课与说课", waitRows(vod, "信息技术《图形化编程入门》", 11).get(10));
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "assertEquals('校本研修 第一讲 备课与说课', waitRows(");
        pull(vod, false);
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "L");
        waitRows(vod, "信息技术《图形化编程入门》", 10);
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "waitRows(vod, '信息技术《图形化编程入门》', 10);");
        main.findViewById(R.id.rb_hottest).performClick();
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "L");
        assertEquals(Arrays.asList("信息技术《图形化编程入门》", "初中数学《一元二次方程》", "英语口语教研活动"),
                waitRows(vod, "信息技术《图形化编程入门》", 10).subList(0, 3));
        Intent play = tapRow(main, vod, 1);
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "L");
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "L");
        assertEquals("v0002", play.getStringExtra("guid"));
        System.out.println("T " + (System.currentTimeMillis()-t0) + " after: " + "assertEquals('v0002', play.getStringExtr");
    }
}
