/*
 * Checks the favourites screen against the stub platform. Each of its three tabs lists one kind of
 * collected item, and a tap opens the matching player with the item's guid. Edit mode deletes an
 * item both on screen and on the server, and pulling past the last page reports that everything is
 * loaded. Two further cases are covered: a load whose connection closes unanswered, and one
 * answered after the screen is gone. Items are collected through the platform's collection
 * endpoint before the screen opens, and tabs are found by fragment class.
 */
package com.belnetix.resourceplatform.center;

import static com.belnetix.resourceplatform.AppHarness.texts;
import static com.belnetix.resourceplatform.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.video.course.CoursePlayerActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.utils.HttpRequest;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Favourites (centre job 4): the three tabs, a tap opens the player, edit mode removes. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    /**
     * Titles of the one video, course and micro-lesson item the repair user collects.
     */
    private static final String V = "高中物理《牛顿第二定律》专题讲座", C = "信息技术入门专辑", K = "认识舞台";
    private FavoritesActivity favorites;

    /** As repair, whose favourites no other test touches, collects one item of each type as the players do. */
    private static MainActivity collect() throws Exception {
        MainActivity main = AppHarness.login("repair", "123456");
        // Each entry splits into a type letter and a guid and is posted with status=uncollected as
        // the players post it; a reply containing ret 1 means the change was accepted.
        for (String tg : new String[] {"V=v0003", "C=3", "K=k0005"}) {
            String[] p = tg.split("=");
            assertTrue(post("user/user/changeCollection", "status=uncollected&type=" + p[0] + "&guid=" + p[1]).contains("\"ret\":1"));
        }
        return main;
    }

    /** Collects, then opens the tab from the centre as a user does. */
    private void open() throws Exception {
        MainActivity main = collect();
        main.findViewById(R.id.center_store).performClick();
        favorites = (FavoritesActivity) AppHarness.next(main);
    }

    private static String post(String path, String body) {
        return HttpRequest.sendPost(RuntimeEnvironment.getApplication(), "http://" + AppHarness.IP + "/lrvp/api/public/" + path, body);
    }

    private PullToRefreshGridView grid(int page) {
        List<?> f = favorites.getSupportFragmentManager().getFragments();
        for (Object o : f) {
            // Page 0 is the video fragment, 1 the course fragment and 2 the micro-lesson fragment;
            // a page not yet created fails with an AssertionError.
            if (page == 0 && o instanceof FavoriteVideoFragment || page == 1 && o instanceof FavoriteCourseFragment
                    || page == 2 && o instanceof FavoriteWeiKeFragment) {
                return (PullToRefreshGridView) ((FavoriteBaseFragment) o).getView().findViewById(R.id.pullRefreshGridView);
            }
        }
        throw new AssertionError("page " + page);
    }

    private static View row(GridView g, String title) {
        // Only laid-out children are searched, so the item must be on screen.
        for (int i = 0; i < g.getChildCount(); i++) {
            if (texts(g.getChildAt(i)).contains(title)) {
                return g.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private void tap(final PullToRefreshGridView grid, final String title) {
        final GridView g = grid.getRefreshableView();
        waitFor(title, () -> texts(g).contains(title));
        View r = row(g, title);
        // A child's index is not its adapter position once the grid scrolls, so the grid is asked
        // for the position.
        int pos = g.getPositionForView(r);
        g.performItemClick(r, pos, g.getItemIdAtPosition(pos));
    }

    @Test
    public void eachTabListsItsTypeATapOpensItsPlayerAndEditModeRemoves() throws Exception {
        open();
        tap(grid(0), V);
        Intent play = shadowOf(favorites).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player must receive the tapped favourite's guid.
        assertEquals("v0003", play.getStringExtra("guid"));
        tap(grid(1), C);
        play = shadowOf(favorites).getNextStartedActivity();
        assertEquals(CoursePlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("3", play.getStringExtra("guid"));

        favorites.findViewById(R.id.rb_microclass).performClick();
        // The third tab is opened by its radio button before its grid is waited on.
        waitFor(K, () -> texts(grid(2).getRefreshableView()).contains(K));
        favorites.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, favorites.findViewById(R.id.linearLayoutSelectToolBar).getVisibility());
        tap(grid(2), K);
        AppHarness.settle(100);
        assertEquals("删除(1)", ((TextView) favorites.findViewById(R.id.txtBtnDelete)).getText().toString());
        favorites.findViewById(R.id.txtBtnDelete).performClick();
        waitFor("removed", () -> !texts(grid(2)).contains(K));
        assertEquals(favorites.getString(R.string.delete_success), AppHarness.lastToast());
        // The server's collection of that type comes back empty, so the deletion reached it.
        assertTrue(post("user/user/getCollection", "type=K&page_id=1&rows_per_page=10").contains("\"des\":\"empty\""));
    }

    @Test
    public void pullingUpPastTheLastPageSaysAllLoadedAndPullingDownReloads() throws Exception {
        open();
        final PullToRefreshGridView grid = grid(0);
        waitFor("first page", () -> texts(grid).contains(V));
        // Row count before paging, compared after the reloads.
        final int rows = grid.getRefreshableView().getAdapter().getCount();
        // Pulling up asks for a page past the last one and gets the all-loaded toast.
        AppHarness.pull(grid, true);
        waitFor("all loaded", () -> favorites.getString(R.string.list_all).equals(AppHarness.lastToast()));
        AppHarness.pull(grid, false);
        AppHarness.pull(grid, false);   // again before the first reload answered
        AppHarness.settle(1500);
        // The overlapping reloads still leave a single page rather than the same rows twice.
        assertEquals(rows, grid.getRefreshableView().getAdapter().getCount());
        assertTrue(texts(grid).contains(V));
    }

    @Test
    public void aLoadLeftUnansweredEndsTheRefreshAndOneAnsweredAfterLeavingIsDropped() throws Exception {
        collect();
        // Built directly, so the test holds the controller and can take the screen through its end
        // of life.
        final ActivityController<FavoritesActivity> c = Robolectric.buildActivity(FavoritesActivity.class).setup();
        favorites = c.get();
        final PullToRefreshGridView grid = grid(0);
        waitFor("first page", () -> texts(grid).contains(V));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the first load's own stop of the refresh has run
        // Inside this block the reload's connection reaches the test's own server socket, which
        // the test closes or holds as it chooses.
        try (ServerSocket held = AppHarness.holdingServer()) {
            // Clears the refreshing state, so the pull starts a new load.
            grid.setRefreshing(false);
            AppHarness.pull(grid, false);
            AppHarness.settle(100);
            held.accept().close();   // the connection ends with no reply
            waitFor("network error", () -> favorites.getString(R.string.error_network).equals(AppHarness.lastToast()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // The failed load has ended the refresh by the time its error toast shows.
            assertFalse(grid.isRefreshing());

            AppHarness.pull(grid, false);
            AppHarness.settle(100);
            Socket pending = held.accept();
            // The screen is paused, stopped and destroyed while the second request waits. Closing
            // the connection afterwards makes the late result arrive for a screen that is gone,
            // and the test passes only if nothing fails when it does.
            c.pause().stop().destroy();
            pending.close();
            AppHarness.settle(500);
        }
    }
}
