package com.belnetix.resourceplatform;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.ui.LoginActivity;
import com.belnetix.resourceplatform.ui.MainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Test helpers: the stand-in platform server, waiting on the app's threads, and logging in as a user does. */
public final class AppHarness {
    /** The stand-in's HTTP port: 80, or PLATFORM_PORT for a developer's private instance. */
    public static final int PORT = System.getenv("PLATFORM_PORT") == null ? 80 : Integer.parseInt(System.getenv("PLATFORM_PORT"));
    /** What the login screen's server field takes. */
    public static final String IP = PORT == 80 ? "127.0.0.1" : "127.0.0.1:" + PORT;

    private AppHarness() {
    }

    /** Starts stubs/platform/server.js for this test run unless something answers on its port already. */
    public static synchronized void startServer() throws Exception {
        if (answers(PORT)) {
            return;
        }
        File dir = new File("stubs/platform");
        ProcessBuilder pb = new ProcessBuilder("node", "server.js").directory(dir).redirectErrorStream(true)
                .redirectOutput(new File("target/platform-server.log"));
        pb.environment().put("PORT", String.valueOf(PORT));
        final Process server = pb.start();
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                server.destroy(); // the next test run starts from the server's data again
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (!answers(PORT) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue("stand-in platform server did not start", answers(PORT));
    }

    private static boolean answers(int port) {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", port), 300);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper (and the clock with it) until the condition holds, or fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets the app's threads and the main looper run for the given real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity the manifest's MAIN/LAUNCHER intent resolves to, started as a launcher does. */
    public static Activity launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.activityInfo.name);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the login screen and fills in the server, user and password; returns the login screen. */
    public static LoginActivity fillLogin(String user, String password) throws Exception {
        startServer();
        LoginActivity login = (LoginActivity) launch();
        ((EditText) login.findViewById(R.id.editText1)).setText(IP);
        ((EditText) login.findViewById(R.id.editText2)).setText(user);
        ((EditText) login.findViewById(R.id.editText3)).setText(password);
        return login;
    }

    /** Fills the login screen and presses the button; returns the login screen. */
    public static LoginActivity typeLogin(String user, String password) throws Exception {
        LoginActivity login = fillLogin(user, password);
        login.findViewById(R.id.button1).performClick();
        return login;
    }

    /** Logs in through the login screen and opens the main screen it starts. */
    public static MainActivity login(String user, String password) throws Exception {
        return loggedIn(typeLogin(user, password));
    }

    /** Waits for the login screen to close and opens the main screen it started. */
    public static MainActivity loggedIn(final LoginActivity login) throws Exception {
        waitFor("login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return (MainActivity) next(login);
    }

    /** Builds and starts the app's activity that was started last (after the given one's start). */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity(); // e.g. the system's permission request
        }
        assertTrue("no activity was started", intent != null);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Plays the user's pull gesture: the pull-to-refresh view's listener gets the pull it recognises. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void pull(PullToRefreshBase view, boolean up) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        PullToRefreshBase.OnRefreshListener2 listener = (PullToRefreshBase.OnRefreshListener2) f.get(view);
        if (up) {
            listener.onPullUpToRefresh(view);
        } else {
            listener.onPullDownToRefresh(view);
        }
    }

    /** Points the app's server address at a port that takes each request and holds it until the test accepts and closes it. */
    public static ServerSocket holdingServer() throws Exception {
        ServerSocket held = new ServerSocket(0);
        held.setSoTimeout(10000);
        SharedPrefsHelper.setPlatformIp(RuntimeEnvironment.getApplication(), "127.0.0.1:" + held.getLocalPort());
        return held;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The texts shown in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof TextView && ((TextView) v).getHint() != null) {
            out.add(((TextView) v).getHint().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
