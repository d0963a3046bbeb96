/*
 * Tests packets, notes stamped with the play position, on the packet tab of a live evaluation
 * room. Each test enters the room as the repair user and waits until playback reports a position,
 * because a text packet takes that position as its time. The text test sends an empty packet and
 * then a real one, edits the real one through its long-press popup and a dialog, and then deletes
 * it. The voice test records through RecordButton, writes its own bytes to the recorder's file and
 * checks the upload by downloading it again. It then checks playback of the local file and, after
 * reopening the room, of the server URL, using Robolectric's ShadowMediaPlayer.
 */
package com.belnetix.resourceplatform.evaluation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.evaluation.adapter.PacketInfoAdapter;
import com.belnetix.view.RecordButton;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EvaluationPacketTest {
    /**
     * These three are set by open() and read by every helper below, so open must run first.
     */
    private LiveEvaluationActivity room;
    private View tab;
    private EvaluationPacketFragment packets;

    /** Enters the live room as the repair user, once the stream reports a position, on the packet tab. */
    private void open() throws Exception {
        room = LiveEvaluationRoomTest.enterRoom("repair");
        // A text packet takes the play position as its time, so the test waits until the position
        // is above zero.
        AppHarness.waitFor("position", () -> room.getPos() > 0);
        // Tab index 3 of the room is the packet fragment.
        packets = (EvaluationPacketFragment) LiveEvaluationRoomTest.tab(room, 3);
        tab = packets.getView();
        AppHarness.settle(500);
    }

    private ListView list() {
        return (ListView) tab.findViewById(R.id.listViewMsg);
    }

    /** The packet whose text (or voice file name) is the given one, or null. */
    private PacketInfoAdapter.ViewContent packet(String text) {
        // Searches adapter items rather than visible rows, so it also finds packets scrolled out
        // of view; a voice packet matches by the end of its file path.
        for (int i = 0; i < list().getCount(); i++) {
            PacketInfoAdapter.ViewContent c = (PacketInfoAdapter.ViewContent) list().getItemAtPosition(i);
            if (text.equals(c.textMsg) || (c.voiceFile != null && c.voiceFile.endsWith(text))) return c;
        }
        return null;
    }

    /** The row view showing that packet. */
    private View row(String text) {
        // Scrolls to the last item and matches only the rows then attached, comparing items by
        // identity with packet(text); a packet that is not on screen there fails the test.
        list().setSelection(list().getCount() - 1);
        AppHarness.settle(50);
        for (int i = 0; i < list().getChildCount(); i++) {
            if (list().getItemAtPosition(list().getFirstVisiblePosition() + i) == packet(text)) return list().getChildAt(i);
        }
        throw new AssertionError("no row for " + text);
    }

    /** Long-presses the packet and picks Edit or Delete in its popup. */
    private void popup(View target, int item) throws Exception {
        ShadowToast.reset();
        target.performLongClick();
        // editWindow is a private field of the fragment, read by reflection.
        PopupWindow popup = (PopupWindow) field(packets, "editWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        AppHarness.settle(50);
    }

    private static String toast() {
        AppHarness.waitFor("toast", () -> AppHarness.lastToast() != null);
        return AppHarness.lastToast();
    }

    @Test
    public void aTextPacketIsAddedAtThePlayPositionEditedAndDeleted() throws Exception {
        open();
        String text = "板书清晰 " + System.nanoTime();
        ShadowToast.reset();
        tab.findViewById(R.id.btnSend).performClick();
        // Sending with an empty field is refused with a toast.
        assertEquals("打点内容不能为空", toast());

        ((EditText) tab.findViewById(R.id.editContent)).setText(text);
        // Read just before sending; the packet's saved time is compared with this value.
        long pos = room.getPos();
        ShadowToast.reset();
        tab.findViewById(R.id.btnSend).performClick();
        assertEquals("打点成功", toast());
        // The packet is listed locally first and counts as sent once it is marked sent and has a
        // server id.
        AppHarness.waitFor("sent", () -> packet(text).isSendSuccess && packet(text).id != null);
        assertEquals(pos, Long.parseLong(packet(text).time));

        popup(row(text).findViewById(R.id.txtTextMsg), R.id.txtEdit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editPacketContent)).setText(text + "，字迹工整");
        // Add-time moves the packet's time on by 5 in the units of getPos, as the pos + 5 check
        // shows.
        dialog.findViewById(R.id.txtAddTime).performClick();
        dialog.findViewById(R.id.btnConfirm).performClick();
        assertEquals("修改成功", toast());
        AppHarness.waitFor("edited", () -> packet(text + "，字迹工整") != null);
        assertEquals(pos + 5, Long.parseLong(packet(text + "，字迹工整").time));

        popup(row(text + "，字迹工整").findViewById(R.id.txtTextMsg), R.id.txtDelete);
        assertEquals("删除成功", toast());
        AppHarness.waitFor("deleted", () -> packet(text + "，字迹工整") == null);
    }

    @Test
    public void aVoicePacketIsRecordedUploadedListedAndPlayedBack() throws Exception {
        // External storage is reported as mounted before recording starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // Every MediaPlayer the app creates is captured, so the last one can be checked after a
        // tap.
        ShadowMediaPlayer.setCreateListener((MediaPlayer p, ShadowMediaPlayer s) -> players.add(s));
        open();
        tab.findViewById(R.id.chBoxVoice).performClick();
        RecordButton speak = (RecordButton) tab.findViewById(R.id.btnSpeak);
        assertEquals(View.VISIBLE, speak.getVisibility());

        press(speak, MotionEvent.ACTION_DOWN);                         // too short: dropped
        press(speak, MotionEvent.ACTION_UP);
        assertEquals("录音时间太短", AppHarness.lastToast());
        // The row count before the real recording, for the +1 check after the upload.
        int rows = list().getCount();

        press(speak, MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, room.findViewById(R.id.rl_layout).getVisibility());
        // The recorder's output path, read by reflection from RecordButton.
        String file = (String) field(speak, "mAudioFile");
        // The bytes carry a per-run part, so the download below can only match this upload.
        byte[] sound = ("ID3 voice " + System.nanoTime()).getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(sound);                                           // the recorder writes no sound here
        }
        // Keeps the button held for 1.2 s of looper time, so this recording is not dropped as too
        // short.
        AppHarness.settle(1200);
        press(speak, MotionEvent.ACTION_UP);
        assertEquals(View.GONE, room.findViewById(R.id.rl_layout).getVisibility());
        final String name = new File(file).getName();
        // The upload counts as done once the packet is listed, marked sent and given a non-empty
        // id.
        AppHarness.waitFor("uploaded", () -> packet(name) != null && packet(name).isSendSuccess && packet(name).id.length() > 0);
        assertEquals(rows + 1, list().getCount());
        // The server serves the uploaded file by its name under /video/audio/, and the bytes must
        // come back unchanged.
        assertArrayEquals(sound, get("http://" + AppHarness.IP + "/video/audio/" + name));

        // ShadowMediaPlayer needs media info registered for a data source before a player using it
        // can be prepared and started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(name).findViewById(R.id.chBoxVoiceMsg).performClick();
        assertPlaying(players, file);

        // Reopening the room loads the packets from the server, so the voice packet now plays from
        // the URL and not from the local file.
        open();                                                         // listed by the server, played from it
        AppHarness.waitFor("listed", () -> packet(name) != null);
        String url = "http://" + AppHarness.IP + "/video/audio/" + name;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(name).findViewById(R.id.chBoxVoiceMsg).performClick();
        assertPlaying(players, url);
        popup(row(name).findViewById(R.id.chBoxVoiceMsg), R.id.txtEdit);
        // A voice packet refuses editing with a toast.
        assertEquals("语音打点不能编辑", AppHarness.lastToast());
    }

    /**
     * Checks that the most recently created player uses this source and has reached STARTED.
     */
    static void assertPlaying(List<ShadowMediaPlayer> players, String source) {
        ShadowMediaPlayer last = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(source), last.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
    }

    private static void press(View v, int action) {
        // Sends a single event at 10,10 with equal down and event times; the settle lets work the
        // handler posts run.
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        AppHarness.settle(20);
    }

    /**
     * Looks only at fields declared on the object's own class, so a field inherited from a
     * superclass throws NoSuchFieldException.
     */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the stream in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }
}
