/*
 * Checks three pieces of the app on their own under Robolectric: the address check in
 * CommonMethod, how HttpResultModel routes a JSON reply to one of its listener callbacks, and the
 * playback events of IjkVideoView. The parse helper records each callback as a short string, so
 * one assertion can compare the whole sequence of calls. The video test waits with
 * AppHarness.waitFor until a listener has fired, and uses real sleeps so the playback position can
 * advance.
 */
package com.belnetix.resourceplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.belnetix.ijkplayer.library.IjkVideoView;
import com.belnetix.resourceplatform.entity.PageEntity;
import com.belnetix.resourceplatform.model.HttpResultModel;
import com.belnetix.utils.CommonMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.danmaku.ijk.media.player.IMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BuildRulesTest {

    @Test
    public void checkIpTakesAnAddressWithAnOptionalPort() {
        assertTrue(CommonMethod.checkIp("127.0.0.1"));
        // An address followed by a colon and a port number passes.
        assertTrue(CommonMethod.checkIp("10.2.3.4:8080"));
        // 256 lies outside the 0–255 range of an address part, so the whole address is rejected.
        assertFalse(CommonMethod.checkIp("256.1.1.1"));
        // Host names are refused; only dotted numeric addresses pass.
        assertFalse(CommonMethod.checkIp("platform.school"));
        // A colon with no port digits after it fails, so the port may be left out only together
        // with its colon.
        assertFalse(CommonMethod.checkIp("10.2.3.4:"));
    }

    /**
     * Runs one JSON reply through HttpResultModel.init() and returns the callbacks it triggered,
     * in order; the list is read as soon as init returns, so the tests rely on init calling the
     * listener before it returns.
     */
    private static List<String> parse(String json) {
        final List<String> got = new ArrayList<String>();
        new HttpResultModel(json, new HttpResultModel.OnResultListener() {
            @Override
            protected void onSuccess(JSONObject content) {
                got.add("success " + content);
            }

            @Override
            protected void onSuccess(JSONObject content, PageEntity page) {
                got.add("page " + page.getCurrentPageNo() + "/" + page.getPagesCount());
            }

            @Override
            protected void onCookieError() {
                got.add("cookie");
            }

            @Override
            protected void onFail(String des) {
                got.add("fail " + des);
            }
        }).init();
        return got;
    }

    @Test
    public void envelopeSortsSuccessSessionErrorAndFailure() {
        // With ret 1 and a page object in data, the two-argument onSuccess is chosen and the page
        // numbers reach it; with null data, the one-argument form gets a null content.
        assertEquals("[page 2/5]", parse("{ret:1,des:'',data:{page:{currentPageNo:2,pagesCount:5},content:[]}}").toString());
        assertEquals("[success null]", parse("{ret:1,des:'',data:null}").toString());
        // ret -100 goes to onCookieError, and its des text is not passed on.
        assertEquals("[cookie]", parse("{ret:-100,des:'x',data:null}").toString());
        // Another negative ret hands des unchanged to onFail.
        assertEquals("[fail 密码错误]", parse("{ret:-1,des:'密码错误',data:null}").toString());
        String jsonError = RuntimeEnvironment.getApplication().getString(R.string.json_exception_message);
        // A reply without des, and with a data object that has no page or content, is reported as
        // the app's JSON error string through onFail rather than thrown.
        assertEquals("[fail " + jsonError + "]", parse("{ret:1,data:{}}").toString());
    }

    @Test
    public void videoViewReportsPreparedPositionAndCompletion() {
        // The view is built on the application context, without any activity.
        final IjkVideoView view = new IjkVideoView(RuntimeEnvironment.getApplication());
        final List<String> events = new ArrayList<String>();
        view.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                events.add("prepared");
            }
        });
        view.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                events.add("completed");
            }
        });
        view.setVideoPath("rtmp://127.0.0.1/vod/lesson1");
        view.start();
        // start() is called before preparation finishes, so the test polls until the prepared
        // callback has run.
        AppHarness.waitFor("prepared", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("prepared");
            }
        });
        assertTrue(view.isPlaying());
        int duration = view.getDuration();
        assertTrue(duration > 0);
        long before = view.getCurrentPosition();
        SystemClock.sleep(3000);
        // Progress is measured against real time: after a 3000 ms sleep the position must have
        // moved at least 3000 ms.
        assertTrue(view.getCurrentPosition() >= before + 3000);
        // Seeking to one second before the end and then sleeping 1.5 s gives playback time to
        // reach the end and fire completion.
        view.seekTo(duration - 1000);
        SystemClock.sleep(1500);
        AppHarness.waitFor("completed", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains("completed");
            }
        });
        assertFalse(view.isPlaying());
    }
}
