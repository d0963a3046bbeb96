/*
 * Checks the class-reminder setting from end to end. The switch on the reminder screen stores the
 * flag in shared preferences, shows a success toast, and starts or stops ScheduleNotifyService.
 * The main screen starts that service at login when the flag is on, and the service posts a
 * notification that opens the course schedule. Started and stopped services are read from the
 * Robolectric application shadow, and each read drains its queue, so every check sees only what
 * happened since the previous read.
 */
package com.belnetix.resourceplatform.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import com.belnetix.resourceplatform.AppHarness;
import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.service.ScheduleNotifyService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassReminderTest {
    /**
     * Class name compared against the component of each recorded service intent.
     */
    private static final String SERVICE = ScheduleNotifyService.class.getName();
    private final Context app = RuntimeEnvironment.getApplication();

    /** Classes of the services started (or stopped) since the last call. */
    private static List<String> services(boolean started) {
        ShadowApplication a = shadowOf(RuntimeEnvironment.getApplication());
        List<String> out = new ArrayList<String>();
        // Pulls intents from the shadow's started or stopped queue until it returns null, so the
        // queue is empty afterwards. A caller that only wants a fresh baseline can call this and
        // drop the result.
        for (Intent i; (i = started ? a.getNextStartedService() : a.getNextStoppedService()) != null; ) {
            out.add(i.getComponent().getClassName());
        }
        return out;
    }

    @Test
    public void switchSetsTheReminderAndStartsOrStopsTheService() throws Exception {
        Activity screen = CourseScheduleTest.openCentre("repair", R.id.center_class_reminder);
        assertFalse("reminder off: main screen starts no reminder service", services(true).contains(SERVICE));
        // Gives the screen time to load the switch's state before it is read and compared with the
        // stored flag.
        AppHarness.settle(500);
        final Switch sw = (Switch) screen.findViewById(R.id.slideSwitch);
        final boolean was = sw.isChecked();
        assertEquals(was, SharedPrefsHelper.getClassReminder(app));
        // Toggles to the opposite of the starting state and then back, so both directions are
        // checked and the flag ends as it began. With was=false, the first pass expects on=true
        // (started, not stopped) and the second expects on=false (stopped, not started).
        for (final boolean on : new boolean[] {!was, was}) {
            sw.performClick();
            AppHarness.waitFor("reminder set", () -> SharedPrefsHelper.getClassReminder(app) == on);
            assertEquals("设置成功", AppHarness.lastToast());
            assertEquals(on, sw.isChecked());
            // Each services() call drains its queue, so the next pass sees only its own click.
            assertEquals(on, services(true).contains(SERVICE));
            assertEquals(!on, services(false).contains(SERVICE));
        }
    }

    @Test
    public void withTheStatusUnreadATapTurnsTheCachedReminderOff() throws Exception {
        SharedPrefsHelper.setClassReminder(app, true);
        Activity main = AppHarness.login("teacher", "123456");
        SharedPrefsHelper.setPlatformIp(app, "127.0.0.1:9");    // nothing listens there: the status request fails
        ShadowToast.reset();
        main.findViewById(R.id.center_class_reminder).performClick();
        Activity screen = AppHarness.next(main);
        // The error toast from the failed status request marks the point where the screen has
        // given up on the status and still shows the cached flag.
        AppHarness.waitFor("the failed status request", () -> AppHarness.lastToast() != null);
        // Points back at the working server before tapping, so the set request itself succeeds.
        SharedPrefsHelper.setPlatformIp(app, AppHarness.IP);
        // Discards the service starts recorded so far, including the one the main screen makes
        // with the flag on, so only a stop can follow.
        services(true);
        screen.findViewById(R.id.slideSwitch).performClick();
        AppHarness.waitFor("reminder set", () -> "设置成功".equals(AppHarness.lastToast()));
        // The tap flips the cached true to false even though the status was never read from the
        // server.
        assertFalse(SharedPrefsHelper.getClassReminder(app));
        assertTrue(services(false).contains(SERVICE));
    }

    @Test
    public void mainScreenStartsTheReminderServiceWhenOn() throws Exception {
        SharedPrefsHelper.setClassReminder(app, true);
        AppHarness.login("guide", "123456");
        assertTrue(services(true).contains(SERVICE));
    }

    @Test
    public void reminderNotificationOpensTheSchedule() throws Exception {
        AppHarness.login("teacher", "123456");
        // Snapshot of live threads, so the timer threads the service creates can be told apart
        // later.
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        // The service is only created; creation alone is enough for the first reminder to be
        // posted.
        ServiceController<ScheduleNotifyService> service = Robolectric.buildService(ScheduleNotifyService.class).create();
        final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHarness.waitFor("reminder", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("课表提醒", shadowOf(n).getContentTitle());
        // Expects a bracketed course name followed by a start-end time range in HH:mm form.
        assertTrue(shadowOf(n).getContentText().toString(),
                shadowOf(n).getContentText().toString().matches("【.+】上课时间:\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CourseScheduleActivity.class.getName(), opens.getComponent().getClassName());

        // the teacher's later courses wait on the service's timer; stopping the service drops them
        final List<Thread> timers = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
        // Keeps threads that are new since the snapshot and whose names start with "Timer-", the
        // default name java.util.Timer gives its thread.
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        assertFalse(timers.isEmpty());
        service.destroy();
        // A cancelled Timer's thread ends, so every new timer thread dying shows that destroy
        // dropped the pending reminders.
        AppHarness.waitFor("no pending reminder", () -> timers.stream().noneMatch(Thread::isAlive));
        // The course two hours ahead must never have been posted.
        for (Notification each : shadowOf(nm).getAllNotifications()) {
            assertFalse("two hours ahead: not yet", shadowOf(each).getContentText().toString().contains("教研交流"));
        }
    }
}
