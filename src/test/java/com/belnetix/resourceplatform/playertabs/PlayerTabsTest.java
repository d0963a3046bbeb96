/*
 * Exercises the player screens' detail and comment tabs against the local server: posting and
 * paging comments, dropping a comment reply after the player is destroyed, parsing comment JSON,
 * scoring, favourites and their refusal, enclosure downloads that open a viewer, and queuing
 * offline downloads. Most tests go through open, which invokes a player's static start, waits
 * until the pager and the wanted tab fragment exist, and returns that fragment. Server state
 * carries over between opens, so the score and favourite tests reopen the player to check what the
 * server now reports. completeDownload plays the system download manager's part, so the app's
 * completion handling runs as it would on a device.
 */
package com.belnetix.resourceplatform.playertabs;

import static com.belnetix.resourceplatform.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.model.DownloadModelInfo;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.resourceplatform.video.CommentFragment;
import com.belnetix.resourceplatform.video.DetailFragment;
import com.belnetix.resourceplatform.video.EnclosureFragment;
import com.belnetix.resourceplatform.video.course.CoursePlayerActivity;
import com.belnetix.resourceplatform.video.utils.operator.VideoCommentList;
import com.belnetix.resourceplatform.video.utils.operator.VideoCommentList.CommentInfo;
import com.belnetix.resourceplatform.video.utils.operator.VideoOperator;
import com.belnetix.resourceplatform.video.vod.ImageActivity;
import com.belnetix.resourceplatform.video.vod.SecondActivity;
import com.belnetix.resourceplatform.video.vod.VodPlayerActivity;
import com.belnetix.resourceplatform.video.weike.WeikePlayActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

/** The players' tabs and boxes: comments, score, favourite, enclosures and the offline download list. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTabsTest {

    @Test
    public void aCommentSentInEachPlayerShowsFirstAfterTheReload() throws Exception {
        MainActivity main = login("teacher", "123456");
        // Each pair is a player class and the id handed to its start method.
        Object[][] players = {{VodPlayerActivity.class, "v0002"}, {CoursePlayerActivity.class, "1"}, {WeikePlayActivity.class, "k0003"}};
        for (Object[] pl : players) {
            View v = open(main, (Class<?>) pl[0], (String) pl[1], CommentFragment.class).getView();
            final ListAdapter a = comments(v);
            waitFor("comments of " + pl[1], () -> a.getCount() > 0);
            // The ampersand checks that the content survives form encoding, and the nanoTime
            // suffix keeps each run's comment distinct.
            final String text = "讲得好 & 清楚 " + System.nanoTime();
            ((EditText) v.findViewById(R.id.edtMessage)).setText(text);
            v.findViewById(R.id.btnSend).performClick();
            // The new comment must be item 0 after the reload.
            waitFor("the new comment first", () -> a.getCount() > 0 && text.equals(((CommentInfo) a.getItem(0)).content));
            settle(200);
            assertTrue(texts(v).contains(text));
            // A successful send clears the input field.
            assertEquals("", ((EditText) v.findViewById(R.id.edtMessage)).getText().toString());
        }
    }

    @Test
    public void commentsPageUpByTenAndPullDownReloadsThePageOneOnly() throws Exception {
        View v = open(login("guide", "123456"), VodPlayerActivity.class, "v0005", CommentFragment.class).getView();
        final ListAdapter a = comments(v);
        // The first page holds ten comments; pulling up adds the second page's single comment,
        // which becomes index 10.
        waitFor("page 1", () -> a.getCount() == 10);
        pull(v, true);
        waitFor("page 2", () -> a.getCount() == 11);
        assertEquals("分数卡片用得好。", ((CommentInfo) a.getItem(10)).content);
        // A pull down reloads only page 1, so the count drops back from 11 to 10.
        pull(v, false);
        settle(1000);
        assertEquals(10, a.getCount());
        v.findViewById(R.id.btnSend).performClick();   // nothing typed
        settle(300);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.content_is_empty), lastToast());
        // An empty send shows the toast and adds nothing.
        assertEquals(10, a.getCount());
    }

    @Test
    public void aCommentReplyArrivingAfterThePlayerClosedIsDropped() throws Exception {
        MainActivity main = login("guide", "123456");
        // The activity is built directly so the controller can later drive its lifecycle down to
        // destroy.
        ActivityController<VodPlayerActivity> c = Robolectric.buildActivity(VodPlayerActivity.class,
                new Intent(main, VodPlayerActivity.class).putExtra("guid", "v0005")).setup();
        waitFor("comment tab", () -> fragment(c.get(), CommentFragment.class) != null
                && fragment(c.get(), CommentFragment.class).getView() != null);
        final View v = fragment(c.get(), CommentFragment.class).getView();
        waitFor("page 1", () -> comments(v).getCount() == 10);
        // accept blocks until the reload's request reaches the held server, so the activity is
        // destroyed while that request is in flight.
        try (ServerSocket held = holdingServer()) {
            pull(v, false);
            settle(100);
            Socket pending = held.accept();
            c.pause().stop().destroy();
            // Closing the socket only after destroy makes the reply arrive when the player is
            // gone; the test passes if nothing throws during the settle.
            pending.close();
            settle(500);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCommentWithoutAPhotoIsListedAndAnUnreadableOneFailsItsPage() {
        final List<Message> got = new ArrayList<>();
        VideoCommentList list = new VideoCommentList(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The looper recycles a message after handleMessage returns, so a copy is kept.
                got.add(Message.obtain(msg));
            }
        });
        list.setIp(IP);
        // The first comment has content but no photo field; the second lacks content.
        list.parseData("{\"ret\":1,\"des\":\"ok\",\"data\":{\"content\":[{\"add_time\":\"2026-12-01 10:00\",\"content\":\"好\",\"first_name\":\"王老师\"}]}}");
        list.parseData("{\"ret\":1,\"des\":\"ok\",\"data\":{\"content\":[{\"add_time\":\"2026-12-01 10:00\",\"first_name\":\"王老师\"}]}}");
        // Idling delivers both posted messages, in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(VideoOperator.WHAT_COMMENT_LIST_SUCCESS, got.get(0).what);
        CommentInfo shown = ((List<CommentInfo>) got.get(0).obj).get(0);
        assertEquals("好", shown.content);
        // A comment without a photo is still listed, with a null icon.
        assertNull(shown.user_icon);
        assertEquals(VideoOperator.WHAT_COMMENT_LIST_FAIL, got.get(1).what);
    }

    @Test
    public void theScoreBoxSendsTheRatingShowsTheNewScoreAndStaysLocked() throws Exception {
        MainActivity main = login("repair", "123456");
        FragmentActivity p = null;
        String guid = null;
        // The first id whose score box is still enabled is chosen; if none is, the loop ends on
        // the last one.
        for (String g : new String[] {"v0003", "v0004", "v0006", "v0002", "v0001"}) {   // the first this user has not scored
            p = open(main, VodPlayerActivity.class, g, DetailFragment.class).getActivity();
            guid = g;
            if (p.findViewById(R.id.cbx_score).isEnabled()) {
                break;
            }
        }
        final CheckBox box = (CheckBox) p.findViewById(R.id.cbx_score);
        // Fails with a clear message when this user has already scored every candidate.
        assertTrue("every candidate video is scored already", box.isEnabled());
        box.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4.5f);
        dialog.findViewById(R.id.tv_submit).performClick();
        // The box becomes disabled once the server has accepted the score.
        waitFor("score sent", () -> !box.isEnabled());
        assertTrue(box.isChecked());
        assertEquals("评分成功", lastToast());
        final TextView score = (TextView) fragment(p, DetailFragment.class).getView().findViewById(R.id.tv_score);
        // The expected text comes from the server's own record of the same video, so it includes
        // the new rating.
        final String shown = "评分：" + info("video/video/getVideoInfo", "guid=" + guid).getString("score");
        waitFor("the detail tab shows the new score", () -> shown.equals(score.getText().toString()));
        // On a reopened player the box shows checked and disabled.
        FragmentActivity again = open(main, VodPlayerActivity.class, guid, DetailFragment.class).getActivity();
        CheckBox locked = (CheckBox) again.findViewById(R.id.cbx_score);
        assertTrue(locked.isChecked());
        assertFalse(locked.isEnabled());
    }

    @Test
    public void theFavouriteBoxAddsAndRemovesAndTheInfoFollows() throws Exception {
        MainActivity main = login("repair", "123456");
        Object[][] players = {{VodPlayerActivity.class, "v0004"}, {CoursePlayerActivity.class, "3"}, {WeikePlayActivity.class, "k0005"}};
        for (Object[] pl : players) {
            Class<?> type = (Class<?>) pl[0];
            String guid = (String) pl[1];
            CheckBox box = store(open(main, type, guid, DetailFragment.class).getActivity());
            boolean before = box.isChecked();
            // The box is toggled away from its initial state and back, so the server ends as it
            // began.
            for (boolean want : new boolean[] {!before, before}) {
                // Clearing the toasts makes lastToast null until this click's answer arrives.
                ShadowToast.reset();
                box.performClick();
                waitFor("favourite answer", () -> lastToast() != null);
                assertEquals(want ? "收藏成功" : "取消收藏成功", lastToast());
                assertEquals(want, box.isChecked());
                // Each reopen reads the favourite state from the server rather than from the
                // earlier box.
                box = store(open(main, type, guid, DetailFragment.class).getActivity());   // opened again: is_collected
                assertEquals(want, box.isChecked());
            }
        }
    }

    @Test
    public void aRefusedFavouritePutsTheBoxBackAndShowsTheServersReason() throws Exception {
        MainActivity main = login("repair", "123456");
        final CheckBox box = store(open(main, VodPlayerActivity.class, "v0004", DetailFragment.class).getActivity());
        boolean before = box.isChecked();
        // Replaces the session cookie, so the server refuses the favourite change.
        SharedPrefsHelper.setCookie(main.getApplicationContext(), "PHPSESSID=0;");   // the session has expired
        box.performClick();
        waitFor("refusal", () -> lastToast() != null && lastToast().contains("登录已过期"));
        // After the refusal the box reverts to its state before the click.
        assertEquals(before, box.isChecked());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // BitmapFactory decodes the downloaded picture for real
    public void anEnclosureIsDownloadedThenAnImageOrADocumentOpens() throws Exception {
        FragmentActivity p = open(login("guide", "123456"), VodPlayerActivity.class, "v0001", DetailFragment.class).getActivity();
        p.findViewById(R.id.rb_enclosure).performClick();
        waitFor("enclosure tab", () -> fragment(p, EnclosureFragment.class) != null && fragment(p, EnclosureFragment.class).getView() != null);
        ListView list = (ListView) fragment(p, EnclosureFragment.class).getView().findViewById(R.id.lv_enclosure);
        ShadowDownloadManager dm = shadowOf((DownloadManager) p.getSystemService(Context.DOWNLOAD_SERVICE));
        // For each enclosure row: its file name and the activity class expected to show it.
        String[][] expected = {{"板书.png", ImageActivity.class.getName()}, {"课堂讲义.pdf", SecondActivity.class.getName()}};
        for (int i = 0; i < 2; i++) {
            list.performItemClick(null, i, i);
            // The shadow manager records requests in order, so request i belongs to the click on
            // row i.
            DownloadManager.Request request = dm.getRequest(i);
            assertTrue(request != null);
            byte[] body = completeDownload(p, i, request);
            Intent viewer = shadowOf(p).getNextStartedActivity();
            assertEquals(expected[i][1], viewer.getComponent().getClassName());
            assertEquals(expected[i][0], viewer.getStringExtra("realName"));
            // The file the viewer is given must hold exactly the downloaded bytes.
            assertArrayEquals(body, Files.readAllBytes(new File(viewer.getStringExtra("filePath")).toPath()));
            @SuppressWarnings("unchecked")
            Activity shown = Robolectric.buildActivity((Class<Activity>) Class.forName(expected[i][1]), viewer).setup().get();
            assertEquals(expected[i][0], ((TextView) shown.findViewById(R.id.tv_title)).getText().toString());
            if (shown instanceof ImageActivity) {
                // The image viewer must have decoded the file into a drawable.
                assertNotNull(((ImageView) shown.findViewById(R.id.iv_image)).getDrawable());
            } else {   // the served TBS has no in-app reader: the document goes on to the device's viewer
                Intent view = shadowOf(shown).getNextStartedActivity();
                // The document is handed on as a view intent pointing at the same file path.
                assertEquals(Intent.ACTION_VIEW, view.getAction());
                assertEquals(viewer.getStringExtra("filePath"), view.getData().getPath());
            }
        }
    }

    @Test
    public void theDownloadBoxQueuesTheVideosFilesOnce() throws Exception {
        FragmentActivity p = open(login("admin", "123456"), VodPlayerActivity.class, "v0001", DetailFragment.class).getActivity();
        ResourcePlatformApplication app = (ResourcePlatformApplication) p.getApplication();
        List<DownloadModelInfo> queued = app.getDownloadModelInfoList();
        int before = queued.size();
        p.findViewById(R.id.cbx_download).performClick();
        // The queue is updated during the settle, so the list is read after it.
        settle(300);
        assertEquals(p.getString(R.string.add_download_success_message), lastToast());
        List<String> urls = new ArrayList<String>();
        for (DownloadModelInfo m : queued.subList(before, queued.size())) {
            urls.add(m.getDownloadUrl());
            // Each queued file reports a total size of 1048576 bytes.
            assertEquals(1024 * 1024, m.getDownloadFileTotalSize());
        }
        String base = "http://" + IP + "/lrvp/api/public/video/video/download/";
        // Two files are queued, in order.
        assertEquals(java.util.Arrays.asList(base + "v0001_1.mp4", base + "v0001_2.mp4"), urls);

        p.findViewById(R.id.cbx_download).performClick();
        settle(300);
        // A second click reports a repeat and leaves the queue two entries longer than before, not
        // four.
        assertEquals(p.getString(R.string.repeat_add_message), lastToast());
        assertEquals(before + 2, queued.size());

        // the download list finished them (the centre's download manager does that)
        List<DownloadModelInfo> done = new ArrayList<DownloadModelInfo>(queued.subList(before, queued.size()));
        // Moving the entries to the finished list makes the app see them as downloaded.
        queued.removeAll(done);
        app.getDownloadFinishedModelInfoList().addAll(done);
        p.findViewById(R.id.cbx_download).performClick();
        settle(300);
        // With everything finished, a click reports the files as already downloaded and queues
        // nothing.
        assertEquals(p.getString(R.string.already_download_message), lastToast());
        assertEquals(before, queued.size());
    }

    // ---- helpers ----

    /** Opens a player through its start(Context, guid) and waits until its info filled the tabs; returns the wanted tab. */
    private static Fragment open(Activity from, Class<?> player, String guid, final Class<? extends Fragment> tab) throws Exception {
        // start is static, so it is invoked with a null target; a player without start(Context,
        // String) fails here.
        player.getMethod("start", Context.class, String.class).invoke(null, from, guid);
        final FragmentActivity p = (FragmentActivity) next(from);
        // The tab fragments exist only after the player's info has set the pager adapter, so all
        // three conditions are awaited together.
        waitFor("player info", () -> ((ViewPager) p.findViewById(R.id.vp_content)).getAdapter() != null
                && fragment(p, tab) != null && fragment(p, tab).getView() != null);
        settle(300);
        // The extra settle gives the tab time to fill in its data before the caller reads it.
        return fragment(p, tab);
    }

    private static Fragment fragment(FragmentActivity p, Class<? extends Fragment> type) {
        // Returns the first fragment of the type, or null when none has been added yet.
        for (Fragment f : p.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    private static CheckBox store(Activity p) {
        return (CheckBox) p.findViewById(R.id.cbx_store);
    }

    private static ListAdapter comments(View commentTab) {
        ListAdapter a = ((PullToRefreshListView) commentTab.findViewById(R.id.lv_comment)).getRefreshableView().getAdapter();
        // The pull-to-refresh list wraps its adapter to add headers, so it is unwrapped to make
        // positions match comment indexes.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** A pull on the comment list, as the list reports it to the fragment's listener. */
    private static void pull(View commentTab, boolean up) throws Exception {
        AppHarness.pull((PullToRefreshListView) commentTab.findViewById(R.id.lv_comment), up);
    }

    /** The system download manager's part: fetches the request's URL into its destination, marks it done and notifies. */
    private static byte[] completeDownload(Activity p, long id, DownloadManager.Request request) throws Exception {
        ShadowDownloadManager.ShadowRequest r = shadowOf(request);
        byte[] body;
        // Fetches the requested URL over HTTP, as the system download manager would.
        try (InputStream in = new URL(r.getUri().toString()).openStream()) {
            body = readAll(in);
        }
        assertTrue(body.length > 0);
        File dest = new File(r.getDestination().getPath());
        // The destination's directory may not exist yet, so it is created before the write.
        dest.getParentFile().mkdirs();
        Files.write(dest.toPath(), body);
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Notifies the download's content URI, so an observer registered for this id sees the
        // completion.
        p.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads/" + id), null);
        settle(300);
        return body;
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream, which ends the loop.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** The stand-in's own answer for an item (no session needed), to compare what the app shows. */
    private static JSONObject info(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + "/lrvp/api/public/" + path).openConnection();
        // Turning on output makes HttpURLConnection send the form as a POST.
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes("UTF-8"));
        }
        try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
            // The start-of-input delimiter reads the whole body as one token; only its data object
            // is returned.
            return new JSONObject(s.useDelimiter("\\A").next()).getJSONObject("data");
        }
    }
}
