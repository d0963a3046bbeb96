/*
 * Drives the download centre against the stub platform. A queued item downloads in the service
 * started at login, can be paused and resumed with a byte range, moves to the finished tab, and is
 * deleted from disk. Downloads are listed again from their course.cfg files after a restart, and a
 * finished file plays in the local player. Each item gets its own folder under the user's
 * directory, holding the file and a course.cfg with its state and login user. Items are queued by
 * adding them to the application's download list, and the after-hook clears that list and removes
 * the folders.
 */
package com.belnetix.resourceplatform.center;

import static com.belnetix.resourceplatform.AppHarness.texts;
import static com.belnetix.resourceplatform.AppHarness.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.application.ResourcePlatformApplication;
import com.belnetix.resourceplatform.model.DownloadModelInfo;
import com.belnetix.resourceplatform.service.DownloadManagerService;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.belnetix.utils.CourseConfig;
import com.belnetix.utils.Define;
import com.belnetix.utils.SystemTool;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Downloads (centre jobs 1-3): the queue, pause and resume, the finished tab, restart and the local player. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final String USER = "repair";   // no other test downloads as this user
    /**
     * The directory constant is joined directly to the user name to form the per-user folder.
     */
    private static final File DIR = new File(Define.COURSE_DOWNLOAD_SAVE_DIRECTORY + USER);
    /**
     * Stub copy of the served file, used to compare lengths and bytes.
     */
    private static final File SOURCE = new File("stubs/platform/files/download/v0001_1.mp4");
    private ResourcePlatformApplication app;

    @After
    public void removeDownloads() {
        // app is null when a test fails before start() has run.
        if (app != null) {
            app.getDownloadModelInfoList().clear();
        }
        // Walks up from the user folder deleting each parent; File.delete fails on a non-empty
        // folder, which ends the loop at the first folder holding anything else.
        SystemTool.deleteDir(DIR);
        for (File f = DIR.getParentFile(); f != null && f.delete(); f = f.getParentFile()) {
            // drops the folders up to /sdcard that only these tests made
        }
    }

    /** Logs in and lets the system create the service MainActivity starts. */
    private MainActivity start() throws Exception {
        MainActivity main = AppHarness.login(USER, "123456");
        app = (ResourcePlatformApplication) main.getApplication();
        // Robolectric only records startService calls. Building and creating the service from the
        // recorded intent is what makes it run, and other recorded services are drained and
        // ignored.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(DownloadManagerService.class.getName())) {
                Robolectric.buildService(DownloadManagerService.class, i).create();
            }
        }
        return main;
    }

    /** Queues a file as the video player's download box does (VodPlayerActivity.cbx_download). */
    private DownloadModelInfo queue(String file) {
        // The title is a fixed prefix plus the file name, which is what the finished row and the
        // restored course name are compared with.
        DownloadModelInfo m = new DownloadModelInfo("http://" + AppHarness.IP
                + "/lrvp/api/public/video/video/download/" + file, "静夜思 " + file, "v0001");
        m.setCoursePictureUrl("http://" + AppHarness.IP + "/video/thumb/v0001.png");
        m.setTeacher("张华");
        // Placeholder size of 1 MB. The first test checks that, after the download, the total
        // equals the stub file's real length.
        m.setDownloadFileTotalSize(1 * 1024 * 1024);
        m.GenerateCourseConfig();
        app.getDownloadModelInfoList().add(m);
        return m;
    }

    private static Activity open(Activity from, int entry) throws Exception {
        from.findViewById(entry).performClick();
        return AppHarness.next(from);
    }

    private static String cfg(File dir, String key) {
        CourseConfig c = new CourseConfig(new File(dir, "course.cfg").getPath());
        // Returns null while the cfg cannot be loaded, so waits on it keep polling until the file
        // is written.
        return c.initConfig() ? (String) c.getProperties().get(key) : null;
    }

    private static String getString(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    private static void tapRow(final ListView list) {
        tapRow(list, 0);
    }

    private static void tapRow(final ListView list, final int i) {
        // performItemClick is given the child view, so the row must be laid out first.
        waitFor("row " + i, () -> list.getChildCount() > i);
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
    }

    @Test
    public void queuedDownloadShowsProgressPausesResumesWithRangeFinishesAndIsDeleted() throws Exception {
        final MainActivity main = start();
        final DownloadManagerActivity manager = (DownloadManagerActivity) open(main, R.id.center_download);
        final DownloadModelInfo item = queue("v0001_1.mp4");
        final ListView running = (ListView) manager.findViewById(R.id.listViewDownloadRunning);
        final File dir = new File(DIR, "v0001_1.mp4");
        final File file = new File(dir, "v0001_1.mp4");

        // Some bytes have arrived but the item is not finished, so the tap pauses it mid-way.
        waitFor("downloading", () -> item.getCurrentDownloadTotalSize() > 0);
        tapRow(running);
        waitFor("paused", () -> texts(running).contains("暂停下载"));
        final long part = file.length();
        // The partial file lies strictly between empty and full, so resuming has to fetch only the
        // rest.
        assertTrue(part > 0 && part < SOURCE.length());
        waitFor("pause saved", () -> "pause".equals(cfg(dir, "download_state")));

        tapRow(running);   // back to the queue; the downloader asks for the rest with a Range
        // The speed must render as a non-zero integer followed by KB/s, and the row's progress bar
        // must have moved.
        waitFor("progress and speed shown", () -> texts(running).contains("正在下载")
                && String.join(" ", texts(running)).matches(".*[1-9]\\d*KB/s.*")
                && ((ProgressBar) running.getChildAt(0).findViewById(R.id.progressBarDownload)).getProgress() > 0);
        waitFor("finished", () -> item.getDownloadState() == DownloadModelInfo.DOWNLOAD_STATE_FINISHED);
        // 206 with the remaining length: the total is the file's size and the bytes are the file's
        assertEquals(SOURCE.length(), item.getDownloadFileTotalSize());
        assertArrayEquals(Files.readAllBytes(SOURCE.toPath()), Files.readAllBytes(file.toPath()));
        waitFor("finish saved", () -> "finished".equals(cfg(dir, "download_state")));
        assertEquals(USER, cfg(dir, "login_user"));

        // The same item object moves to the finished list, so membership is checked by that
        // object.
        waitFor("moved to the finished tab", () -> app.getDownloadFinishedModelInfoList().contains(item));
        manager.findViewById(R.id.radioBtnDownloadFinished).performClick();
        final ListView finished = (ListView) manager.findViewById(R.id.listViewDownloadFinished);
        // The finished row shows the title, the presenter label and the size as 1M.
        waitFor("finished row", () -> texts(finished).containsAll(Arrays.asList("静夜思 v0001_1.mp4", "主讲人：张华", "1M")));
        assertFalse(texts(running).contains("静夜思 v0001_1.mp4"));

        // Edit mode shows the selection toolbar; a tapped row is then selected rather than opened,
        // and the delete button counts the selection.
        manager.findViewById(R.id.edit).performClick();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.linearLayoutSelectToolBar).getVisibility());
        tapRow(finished);
        AppHarness.settle(100);
        assertEquals("删除(1)", ((TextView) manager.findViewById(R.id.txtBtnDelete)).getText().toString());
        manager.findViewById(R.id.txtBtnDelete).performClick();
        waitFor("deleted", () -> getString(R.string.delete_success).equals(AppHarness.lastToast()));
        // Deleting removes the whole folder, cfg included, and leaves edit mode.
        assertFalse(dir.exists());
        assertTrue(app.getDownloadFinishedModelInfoList().isEmpty());
        assertEquals(View.GONE, manager.findViewById(R.id.linearLayoutSelectToolBar).getVisibility());
    }

    /** Lets the downloader fetch a whole file and returns its item. */
    private DownloadModelInfo downloadOne(String file) {
        final DownloadModelInfo item = queue(file);
        // Waits for both the in-memory state and the saved cfg, since a restart rebuilds the lists
        // from the cfg on disk.
        waitFor("download", () -> item.getDownloadState() == DownloadModelInfo.DOWNLOAD_STATE_FINISHED
                && "finished".equals(cfg(new File(DIR, file), "download_state")));
        return item;
    }

    @Test
    public void downloadsAreListedAgainFromTheirCourseConfigAfterARestart() throws Exception {
        start();
        downloadOne("v0001_1.mp4");
        // a new process: empty lists, the launcher opens the login screen, which goes on to the main screen
        app.getDownloadModelInfoList().clear();
        app.getDownloadFinishedModelInfoList().clear();
        // launch() opens the launcher screen and next() follows it to the screen it starts; the
        // lists are rebuilt from the cfg files along the way.
        AppHarness.next(AppHarness.launch());
        final List<DownloadModelInfo> done = app.getDownloadFinishedModelInfoList();
        waitFor("restored", () -> done.size() == 1);
        assertEquals("静夜思 v0001_1.mp4", done.get(0).getCourseName());
        assertEquals("张华", done.get(0).getTeacher());
        assertEquals(SOURCE.length(), new File(done.get(0).getLocalUrl()).length());
        // A finished download is restored to the finished list only, not the running queue.
        assertTrue(app.getDownloadModelInfoList().isEmpty());
    }

    @Test
    public void aFinishedDownloadPlaysInTheLocalPlayer() throws Exception {
        MainActivity main = start();
        DownloadModelInfo item = downloadOne("v0001_1.mp4");
        DownloadManagerActivity manager = (DownloadManagerActivity) open(main, R.id.center_download);
        manager.findViewById(R.id.radioBtnDownloadFinished).performClick();
        tapRow((ListView) manager.findViewById(R.id.listViewDownloadFinished));
        final DownloadPlayerActivity player = (DownloadPlayerActivity) AppHarness.next(manager);
        final IjkVideoView video = (IjkVideoView) player.findViewById(R.id.vv_player);
        waitFor("playing", () -> video.isPlaying());
        assertEquals(item.getCourseName(), ((TextView) player.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((CheckBox) player.findViewById(R.id.cbx_play)).isChecked());
        // The position counter is shown against the stub video's length of twenty minutes.
        waitFor("time shown", () -> ((TextView) player.findViewById(R.id.tv_time)).getText().toString()
                .matches("\\d\\d:\\d\\d:\\d\\d / 00:20:00"));
    }

    @Test
    public void restartResumesAPartialDownloadWithRangeAndSkipsOtherUsersConfigs() throws Exception {
        // what a paused download leaves: half the file and its course.cfg; and a folder of another user's
        File dir = new File(DIR, "v0001_2.mp4");
        File other = new File(DIR, "v0002_1.mp4");
        assertTrue(dir.mkdirs() && other.mkdirs());
        byte[] all = Files.readAllBytes(new File("stubs/platform/files/download/v0001_2.mp4").toPath());
        try (RandomAccessFile f = new RandomAccessFile(new File(dir, "v0001_2.mp4"), "rw")) {
            // Writes exactly the first half of the file, as a paused download would leave it.
            f.write(all, 0, all.length / 2);
        }
        writeCfg(dir, "v0001_2.mp4", USER, "pause");
        // A finished folder of another login user in the same directory; it must not be listed for
        // this user.
        writeCfg(other, "v0002_1.mp4", "teacher", "finished");

        start();
        List<DownloadModelInfo> queue = app.getDownloadModelInfoList();
        // Only this user's paused download is queued again; the other user's folder is skipped.
        assertEquals(1, queue.size());
        assertTrue(app.getDownloadFinishedModelInfoList().isEmpty());
        final DownloadModelInfo item = queue.get(0);
        waitFor("resumed to the end", () -> item.getDownloadState() == DownloadModelInfo.DOWNLOAD_STATE_FINISHED);
        // The total becomes the full length and the bytes equal the whole stub file, so the second
        // half was appended at the right offset.
        assertEquals(all.length, item.getDownloadFileTotalSize());
        assertArrayEquals(all, Files.readAllBytes(new File(dir, "v0001_2.mp4").toPath()));
    }

    @Test
    public void deletingFromTheRunningTabStopsTheDownloadAndLeavesOtherDownloadsAlone() throws Exception {
        // A finished download already on disk before login; deleting the running items must leave
        // it untouched.
        File kept = new File(DIR, "v0002_1.mp4");
        assertTrue(kept.mkdirs());
        Files.copy(new File("stubs/platform/files/download/v0002_1.mp4").toPath(), new File(kept, "v0002_1.mp4").toPath());
        writeCfg(kept, "v0002_1.mp4", USER, "finished");
        MainActivity main = start();
        final DownloadModelInfo running = queue("v0001_1.mp4");
        DownloadModelInfo waiting = queue("v0001_2.mp4");
        DownloadManagerActivity manager = (DownloadManagerActivity) open(main, R.id.center_download);
        ListView list = (ListView) manager.findViewById(R.id.listViewDownloadRunning);
        waitFor("downloading", () -> running.getCurrentDownloadTotalSize() > 0);
        // While the first item downloads, the second stays in the waiting state.
        assertEquals(DownloadModelInfo.DOWNLOAD_STATE_WAITING, waiting.getDownloadState());

        manager.findViewById(R.id.edit).performClick();
        // Selects both the running and the waiting row before deleting.
        tapRow(list, 0);
        tapRow(list, 1);
        manager.findViewById(R.id.txtBtnDelete).performClick();
        waitFor("deleted", () -> getString(R.string.delete_success).equals(AppHarness.lastToast()));
        // The running item ends in the stop state, not finished.
        waitFor("stopped", () -> running.getDownloadState() == DownloadModelInfo.DOWNLOAD_STATE_STOP);
        assertTrue(app.getDownloadModelInfoList().isEmpty());
        assertFalse(new File(DIR, "v0001_1.mp4").exists());
        // The kept file still has its full 1 MB.
        assertEquals(1048576, new File(kept, "v0002_1.mp4").length());
    }

    private static void writeCfg(File dir, String file, String user, String state) {
        // Writes a course.cfg with the keys a saved download has, a fixed guid and an empty
        // picture URL; the download URL points at the stub server, so a paused entry can resume.
        CourseConfig c = new CourseConfig(new File(dir, "course.cfg").getPath());
        c.getProperties().put("course_name", file);
        c.getProperties().put("guid", "v0001");
        c.getProperties().put("teacher", "张华");
        c.getProperties().put("download_url", "http://" + AppHarness.IP + "/lrvp/api/public/video/video/download/" + file);
        c.getProperties().put("download_state", state);
        c.getProperties().put("course_picture_url", "");
        c.getProperties().put("login_user", user);
        c.saveConfig();
    }
}
