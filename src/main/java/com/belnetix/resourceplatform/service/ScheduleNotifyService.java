/*
 * Background service that fetches today's course timetable once, at creation, and posts a
 * notification one hour before each course begins. The HTTP callback hands the result to a
 * Handler, which rebuilds and sorts scheduleEntity.courseTimeList and arms a one-shot Timer for
 * the first entry. When that timer fires, it notifies, drops the head of the list and arms the
 * next entry, so at most one timer is pending. The service monitor guards the timer, the task, the
 * list head and the destroyed flag. onDestroy sets the flag under that monitor, so no new timer is
 * armed after it.
 */
package com.belnetix.resourceplatform.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.belnetix.resourceplatform.R;
import com.belnetix.resourceplatform.center.CourseScheduleActivity;
import com.belnetix.resourceplatform.common.LogHelper;
import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.entity.CourseInfoEntity;
import com.belnetix.resourceplatform.entity.ScheduleEntity;
import com.belnetix.resourceplatform.http.HttpBase;
import com.belnetix.resourceplatform.http.HttpCourseInfo;
import com.belnetix.utils.TimeHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleNotifyService extends Service {

    /**
     * The pending one-shot task and its Timer are replaced together by startScheduleTask and
     * cleared together by stopScheduleTask.
     */
    private TimerTask scheduleTask;
    private Timer timer;
    /**
     * Notification id counter, pre-incremented, so the first notification uses id 1 and later ones
     * never replace earlier ones.
     */
    private int notifyCount;
    /**
     * Read and written only while holding the service monitor, so a timer thread sees the value
     * set by onDestroy.
     */
    private boolean destroyed;
    private final String TAG = "ScheduleNotifyService";

    /**
     * Created during field initialisation, so it is bound to the looper of the thread constructing
     * the service; results and toasts are handled there.
     */
    private ScheduleServiceHandler handler = new ScheduleServiceHandler();
    private ScheduleEntity scheduleEntity = new ScheduleEntity();

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogHelper.d(TAG, "onCreate");

        httpRequestSchedule();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            destroyed = true;
            stopScheduleTask();
        }

        LogHelper.d(TAG, "onDestroy");
    }

    /**
     * Timestamps are in seconds, so they are multiplied by 1000 before comparing with
     * System.currentTimeMillis.
     */
    private void sendNotification(long startTimeStamp, long endTimeStamp, String courseName) {
        String notifyText = "【" + courseName + "】上课时间:" + TimeHelper.transfer2HHMM(startTimeStamp) + "-" + TimeHelper.transfer2HHMM(endTimeStamp);
        LogHelper.d(TAG, notifyText);

        // 课程已开始则不再提醒
        if (System.currentTimeMillis() > startTimeStamp * 1000) {
            return;
        }

        Intent intent = new Intent(this, CourseScheduleActivity.class);
        // Tapping the notification opens the course schedule screen; FLAG_AUTO_CANCEL below
        // removes the notification once it is tapped.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_news_notice)
                .setTicker("你有新的一节课将要开始").setContentTitle("课表提醒")
                .setContentText(notifyText)
                .setContentIntent(pendingIntent)
                .getNotification();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager nm = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
        nm.notify(++notifyCount, notification);
    }

    private void httpRequestSchedule() {
        final HttpCourseInfo volley = new HttpCourseInfo(getApplicationContext(), SharedPrefsHelper.getPlatformIp(getApplicationContext()));
        // The callback runs whenever the request finishes; it only forwards results to the
        // handler, which does the list work and the UI work on its own thread.
        volley.setParam(-1, -1, 1);
        volley.setCallBack(new HttpBase.CallBack() {
            @Override
            public void success() {
                if (volley.getCourseInfoEntity() != null) {
                    handler.sendMessageScheduleUpdate(volley.getCourseInfoEntity());
                }
            }

            @Override
            public void error(String msg) {
                handler.sendMessageScheduleError(msg);
            }
        });

        volley.start();
    }

    /**
     * Arms a single timer for courseTime at beginTs minus 3600 seconds, in milliseconds. For
     * example, beginTs 36000 gives a fire time of (36000-3600)*1000 = 32,400,000 ms. A time
     * already in the past makes Timer run the task at once.
     */
    private synchronized void startScheduleTask(final ScheduleEntity.CourseTime courseTime) {

        // Any earlier timer is cancelled first, so re-arming never leaves two pending reminders.
        stopScheduleTask();
        if (destroyed) {
            return;
        }

        timer = new Timer();
        scheduleTask = new TimerTask() {
            @Override
            public void run() {
                // The task locks the service before checking destroyed, so it cannot notify after
                // onDestroy has run.
                synchronized (ScheduleNotifyService.this) {
                    if (destroyed) {
                        return;
                    }
                    sendNotification(courseTime.beginTs, courseTime.endTs, courseTime.course);
                    // Index 0 is the course just notified, because the list is sorted and always
                    // armed from its head; the next head is then armed.
                    scheduleEntity.courseTimeList.remove(0);

                    if (scheduleEntity.courseTimeList.size() > 0) {
                        startScheduleTask(scheduleEntity.courseTimeList.get(0));
                    }
                }
            }
        };

        // 上课前一小时提醒
        timer.schedule(scheduleTask, new Date((courseTime.beginTs - 3600) * 1000));
    }

    /**
     * Idempotent: safe to call when nothing is armed, and both references end up null.
     */
    private synchronized void stopScheduleTask() {
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
        }

        if (scheduleTask != null) {
            scheduleTask.cancel();
            scheduleTask = null;
        }
    }

    private class ScheduleServiceHandler extends Handler {
        public final static int WHAT_SCHEDULE_UPDATE = 1;
        public final static int WHAT_SCHEDULE_ERROR = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Messages with any other what value are ignored.
            if (msg.what == WHAT_SCHEDULE_UPDATE) {
                scheduleUpdate((CourseInfoEntity) msg.obj);
            } else if (msg.what == WHAT_SCHEDULE_ERROR) {
                Toast.makeText(getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        public void sendMessageScheduleUpdate(CourseInfoEntity courseInfoEntity) {
            obtainMessage(WHAT_SCHEDULE_UPDATE, courseInfoEntity).sendToTarget();
        }

        public void sendMessageScheduleError(String msg) {
            obtainMessage(WHAT_SCHEDULE_ERROR, msg).sendToTarget();
        }

        /**
         * Replaces the whole timetable with the server's content, sorts it, and arms a reminder
         * only for the earliest entry. An empty result leaves nothing armed beyond what was
         * pending before.
         */
        private void scheduleUpdate(CourseInfoEntity courseInfoEntity) {
            if (scheduleEntity.courseTimeList != null) {
                scheduleEntity.courseTimeList.clear();
            }

            for (int i = 0 ; i< courseInfoEntity.getContent().size(); i++) {
                CourseInfoEntity.ContentBean contentBean = (CourseInfoEntity.ContentBean)courseInfoEntity.getContent().get(i);
                scheduleEntity.courseTimeList.add(new ScheduleEntity.CourseTime(contentBean.getStartTime(), contentBean.getEndTime(), contentBean.getName()));
            }

            scheduleEntity.sort();
            LogHelper.d(TAG, scheduleEntity.toString());

            if (scheduleEntity.courseTimeList.isEmpty()) {
                return;
            }
            startScheduleTask(scheduleEntity.courseTimeList.get(0));
        }
    }
}
