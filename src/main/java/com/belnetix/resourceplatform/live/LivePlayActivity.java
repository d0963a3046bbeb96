/*
 * Hosts live playback with a chat panel, for the broadcast described by the LiveInfo passed to
 * start. onCreate reads that info, places a player fragment and a chat fragment into their
 * containers, and hides the chat panel outside portrait. The player asks for rotation through a
 * listener. In landscape the back key returns to portrait rather than closing.
 */
package com.belnetix.resourceplatform.live;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.chat.ChatFragment;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.play.BasePlayFragmentNew;

import java.io.Serializable;

public class LivePlayActivity extends FragmentActivity {
    private static final String TAG = "LivePlayActivity";
    private static final String EXTRA_LIVE_INFO = "extra.live_info";

    private FrameLayout layoutPlay;
    private FrameLayout layoutChat;


    private LiveInfo liveInfo;

    /**
     * Serializable so that start can pass it as an intent extra; toString leaves out id.
     */
    public static class LiveInfo implements Serializable {
        public String guid;
        public String title;
        public String highStream;
        public String lowStream;
        public String id;

        @Override
        public String toString() {
            return "LiveInfo{" +
                    "guid='" + guid + '\'' +
                    ", title='" + title + '\'' +
                    ", highStream='" + highStream + '\'' +
                    ", lowStream='" + lowStream + '\'' +
                    '}';
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start the player from any Context, not only from an
     * activity.
     */
    public static void start(Context context, LiveInfo liveInfo) {
        Intent intent = new Intent(context, LivePlayActivity.class);
        intent.putExtra(EXTRA_LIVE_INFO, liveInfo);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);

        // Must run first, because both fragment helpers and getInfo read liveInfo, which stays
        // null when the intent carries no info.
        getIntentData();

        addPlayFragment();

        addChatFragment();

        layoutPlay = (FrameLayout) findViewById(R.id.layoutPlay);
        layoutChat = (FrameLayout) findViewById(R.id.layoutChat);

        // Only portrait shows the chat panel; any other orientation hides it.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            layoutChat.setVisibility(View.GONE);
        } else {
            layoutChat.setVisibility(View.VISIBLE);
        }
    }

    private void addPlayFragment() {
        LivePlayFragment livePlayFragment;
        // When the fragment manager already holds the tagged player, for example after the
        // activity is recreated, that instance is reused instead of building a new one. The
        // listener is set either way so that rotation requests reach this activity.
        if (getSupportFragmentManager().findFragmentByTag("LivePlayFragment") != null) {
            livePlayFragment = (LivePlayFragment) getSupportFragmentManager().findFragmentByTag("LivePlayFragment");

        } else {
            livePlayFragment = LivePlayFragment.newInstance(liveInfo.highStream, liveInfo.lowStream, liveInfo.title);
        }

        livePlayFragment.setOnScreenOrientationChangeListener(mOnScreenOrientationChangeListener);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutPlay, livePlayFragment, "LivePlayFragment")
                .commitAllowingStateLoss();
    }

    //为播放器设置监听, 监听屏幕方向改变
    private BasePlayFragmentNew.OnScreenOrientationChangeListener mOnScreenOrientationChangeListener =
            new BasePlayFragmentNew.OnScreenOrientationChangeListener() {
                @Override
                public void onScreenOrientationChange() {
                    // Toggles the orientation: a portrait screen is switched to landscape, and any
                    // other orientation is switched to portrait.
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }
            };

    private void addChatFragment() {
        ChatFragment chatFragment;
        if (getSupportFragmentManager().findFragmentByTag("ChatFragment") != null) {
            chatFragment = (ChatFragment) getSupportFragmentManager().findFragmentByTag("ChatFragment");
        } else {
            chatFragment = ChatFragment.newInstance(1, getInfo());
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layoutChat, chatFragment, "ChatFragment").commitAllowingStateLoss();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Activity touch events arrive only when no view consumed them, so a tap on empty space
        // hides the soft keyboard if a focused view holds a window.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra(EXTRA_LIVE_INFO)) {
            liveInfo = (LiveInfo) intent.getSerializableExtra(EXTRA_LIVE_INFO);
            System.out.println("intent:" + liveInfo.toString());
        }
    }

    public ChatFragment.Info getInfo() {
        ChatFragment.Info info = new ChatFragment.Info();

        info.serverIp = SharedPrefsHelper.getPlatformIp(getApplicationContext());
        // The chat address uses the platform address fetched with the extra false argument and has
        // port 8081 appended, while serverIp uses the form returned by the default call.
        info.charUrl = "http://" + SharedPrefsHelper.getPlatformIp(getApplicationContext(), false) + ":8081";
        // The chat room is keyed by the broadcast guid, and the broadcast id is passed along
        // separately.
        info.chatRid = liveInfo.guid;
        info.id = liveInfo.id;
        Log.i("devlog4", info.id);
        info.chatUid = SharedPrefsHelper.getUserId(getApplicationContext());
        info.userName = SharedPrefsHelper.getLoginUser(getApplicationContext());
        info.nickName = SharedPrefsHelper.getNickName(getApplicationContext());
        info.userPhoto = SharedPrefsHelper.getUserPhoto(getApplicationContext());

        return info;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back consumes the event: in portrait it closes the activity, and in landscape it only
        // rotates back to portrait. Every other key returns false without calling super, so the
        // activity's default key handling does not run for those keys.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                finish();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            return true;
        } else {
            return false;
        }
    }
}
