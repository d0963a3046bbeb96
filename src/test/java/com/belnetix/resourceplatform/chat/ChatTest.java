/*
 * Tests the socket.io chat used by live and evaluation rooms against a local chat server on port
 * 8081. Each test takes its own room id from the clock and puts the app into a room named live_ or
 * eva_ plus that id. It then connects a second client, bob, through AndroidAsync into the same
 * room. Messages bob receives are queued in bobGot, so the app's sends are checked by polling that
 * queue, while bob's own emits are checked in the app's list adapter. The After method disconnects
 * bob so his socket does not outlive its test.
 */
package com.belnetix.resourceplatform.chat;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.live.LivePlayActivity;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.socketio.Acknowledge;
import com.koushikdutta.async.http.socketio.ConnectCallback;
import com.koushikdutta.async.http.socketio.EventCallback;
import com.koushikdutta.async.http.socketio.SocketIOClient;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat against the stand-in's chat server on port 8081. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /** A room of this run only: other runs and earlier tests may still sit in the data's rooms. */
    private final String id = "t" + System.nanoTime();
    /**
     * Set on the socket's callback thread when the connection completes; it stays null until then
     * and when connecting fails.
     */
    private SocketIOClient bob;
    /**
     * A blocking queue because socket.io events arrive off the test thread; each entry is the
     * first object argument of a message event, which can be null.
     */
    private final BlockingQueue<JSONObject> bobGot = new LinkedBlockingQueue<>();

    /** Another user, "bob", in the given room; the messages he receives go to bobGot. */
    private void bobJoins(final String room) throws Exception {
        // Receives either the connected client or the exception from the callback, so the test
        // thread can block until the join has been emitted.
        final BlockingQueue<Object> done = new LinkedBlockingQueue<>();
        SocketIOClient.connect(AsyncHttpClient.getDefaultInstance(), "http://127.0.0.1:8081", new ConnectCallback() {
            @Override
            public void onConnectCompleted(Exception ex, SocketIOClient client) {
                if (ex != null) { done.add(ex); return; }
                bob = client;
                client.on("message", new EventCallback() {
                    @Override
                    public void onEvent(JSONArray args, Acknowledge ack) {
                        bobGot.add(args.optJSONObject(0));
                    }
                });
                try {
                    // Joins bob to the room by emitting called_in with the room id and his names;
                    // a JSON error is handed to the waiting thread instead of the client.
                    client.emit("called_in", new JSONArray().put(new JSONObject().put("r_id", room).put("user_name", "bob").put("nick_name", "bob")));
                } catch (Exception e) { done.add(e); return; }
                done.add(client);
            }
        });
        // Waits up to ten seconds for the callback; an error arrives as the exception and fails
        // the comparison with bob.
        Object got = done.poll(10, TimeUnit.SECONDS);
        assertEquals(bob, got);
    }

    @After
    public void leave() {
        if (bob != null) bob.disconnect();
    }

    /**
     * Returns the newest entry, which is the adapter's last item, or null while the list is empty.
     */
    private static ChatInfo last(ListView list) {
        ListAdapter a = list.getAdapter();
        return a.getCount() == 0 ? null : (ChatInfo) a.getItem(a.getCount() - 1);
    }

    /** Clicks cell i of a face page as the user does; returns the face path the cell holds. */
    private static String face(GridView page, int i) {
        // Builds the cell from the adapter instead of reading the page's child views, so it works
        // for any index; the face path is read from the cell's second child TextView.
        View cell = page.getAdapter().getView(i, null, page);
        page.performItemClick(cell, i, i);
        return ((TextView) ((LinearLayout) cell).getChildAt(1)).getText().toString();
    }

    @Test
    public void liveRoomChatCountsSendsFacesAndReceives() throws Exception {
        // The platform IP, nickname and photo are stored before the activity is built, because the
        // sent message's user name and the own message's icon URL come from them.
        SharedPrefsHelper.setPlatformIp(RuntimeEnvironment.getApplication(), AppHarness.IP);
        SharedPrefsHelper.setNickName(RuntimeEnvironment.getApplication(), "张老师");
        SharedPrefsHelper.setUserPhoto(RuntimeEnvironment.getApplication(), "video/photo/u1003.png");
        LivePlayActivity.LiveInfo room = new LivePlayActivity.LiveInfo();
        room.id = id;
        room.highStream = "rtmp://127.0.0.1/live/room2";
        final LivePlayActivity live = Robolectric.buildActivity(LivePlayActivity.class,
                new Intent().putExtra("extra.live_info", room)).setup().get();
        final TextView online = (TextView) live.findViewById(R.id.txtOnlinePerson);
        // Once joined, the app alone is counted as 1; bob joining must raise the count to 2.
        AppHarness.waitFor("online count", () -> online.getText().toString().equals(live.getString(R.string.online_person, "1")));
        bobJoins("live_" + id);
        AppHarness.waitFor("bob counted", () -> online.getText().toString().equals(live.getString(R.string.online_person, "2")));

        ((CheckBox) live.findViewById(R.id.chBoxFace)).setChecked(true);
        assertEquals(View.VISIBLE, live.findViewById(R.id.chat_face_container).getVisibility());
        final ViewPager pager = (ViewPager) live.findViewById(R.id.vp_face);
        // Two face pages, each with one dot in the indicator row.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((LinearLayout) live.findViewById(R.id.layout_face_dots_container)).getChildCount());
        // The pager holds both pages as children only once they are laid out, so the test waits
        // before reading page 1.
        AppHarness.waitFor("face pages", () -> pager.getChildCount() == 2);
        GridView page = (GridView) pager.getChildAt(1);
        EditText edit = (EditText) live.findViewById(R.id.edtMessage);
        edit.setText("你好");
        // The cursor sits after the two typed characters, so a face is inserted there.
        edit.setSelection(2);
        // Clicking the first face and then the last cell leaves the text as typed, which shows the
        // last cell removes the face just added.
        face(page, 0);
        face(page, page.getAdapter().getCount() - 1);
        assertEquals("你好", edit.getText().toString());
        String png = face(page, 0);
        edit.getText().append("再见");
        // In the input field a face appears as #[path]# around its path, between the typed text
        // and the appended text.
        assertEquals("你好#[" + png + "]#再见", edit.getText().toString());
        live.findViewById(R.id.btnSend).performClick();
        assertEquals("", edit.getText().toString());
        assertEquals(View.GONE, live.findViewById(R.id.chat_face_container).getVisibility());

        // On the wire the field form becomes [em_N], where N is the digits of the path read as a
        // number; a path whose only digits are 004 gives [em_4].
        String code = "[em_" + Integer.parseInt(png.replaceAll("\\D", "")) + "]";
        JSONObject atBob = bobGot.poll(10, TimeUnit.SECONDS);
        assertEquals("你好" + code + "再见", atBob.getString("content"));
        assertEquals("张老师", atBob.getString("user_name"));
        final ListView list = (ListView) live.findViewById(R.id.listView);
        AppHarness.waitFor("own message", () -> last(list) != null);
        assertEquals("你好" + code + "再见", last(list).content);
        // fromOrTo 1 marks a message sent by this user, and 0 a message received from another.
        assertEquals(1, last(list).fromOrTo);
        assertEquals("http://" + AppHarness.IP + "/video/photo/u1003.png", last(list).iconFromUrl);

        bob.emit("message", new JSONArray().put(new JSONObject().put("content", "收到").put("nick_name", "bob").put("time", "01-01 08:00")));
        // Bob's emitted message must become the newest list entry, with his nick_name shown as the
        // user.
        AppHarness.waitFor("bob's message", () -> "收到".equals(last(list).content));
        assertEquals("bob", last(list).user);
        assertEquals(0, last(list).fromOrTo);
    }

    @Test
    public void evaluationRoomJoinsItsOwnRoomAndSendsTextAsTyped() throws Exception {
        // The evaluation fragment gets its chat server URL, platform IP, room id and nickname
        // through Info.
        ChatFragment.Info info = new ChatFragment.Info();
        info.charUrl = "http://127.0.0.1:8081";
        info.serverIp = AppHarness.IP;
        info.chatRid = id;
        info.nickName = "李管理";
        Fragment chat = ChatFragment.newInstance(ChatFragment.TYPE_EVALUATION, info);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, chat).commitNow();
        // The top bar is hidden for the evaluation type.
        assertEquals(View.GONE, chat.getView().findViewById(R.id.layoutTop).getVisibility());
        bobJoins("eva_" + id);
        final EditText edit = (EditText) chat.getView().findViewById(R.id.edtMessage);
        JSONObject got = null;
        // Bob can join before the app has, so the message is resent every 200 ms, up to 50 times,
        // until bob receives one; if none arrives, got stays null and the check below throws.
        for (int i = 0; i < 50 && got == null; i++) {   // until the app has joined the room
            // Text that looks like face names must come back exactly as typed, without being
            // converted to the [em_N] form.
            edit.setText("static_3 号 f_static_004.png");
            chat.getView().findViewById(R.id.btnSend).performClick();
            got = bobGot.poll(200, TimeUnit.MILLISECONDS);
        }
        assertEquals("static_3 号 f_static_004.png", got.getString("content"));
        assertEquals("李管理", got.getString("user_name"));
    }
}
