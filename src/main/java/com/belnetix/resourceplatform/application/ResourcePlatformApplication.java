/*
 * Holds process-wide state for the app: a static instance and application context set in onCreate,
 * a session cookie, a login flag, a classify filter with its change listeners, a question list, a
 * record, a topic and a speaker. onCreate creates the empty lists, starts crash reporting and
 * starts the X5 web kernel, whose callback stores its result in initX5. InitCourseData scans the
 * logged-in user's course folders for course.cfg files. It sorts each valid course into either the
 * finished list or the in-progress download list, which screens then read through the getters.
 * Setters store the passed reference as is, and setClassifyInfo also pushes the new value to every
 * registered listener.
 */
package com.belnetix.resourceplatform.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.belnetix.resourceplatform.common.SharedPrefsHelper;
import com.belnetix.resourceplatform.evaluation.Gaugeinfo;
import com.belnetix.resourceplatform.evaluation.RecordInfo;
import com.belnetix.resourceplatform.model.DownloadModelInfo;
import com.belnetix.resourceplatform.video.filter.FilterApi;
import com.belnetix.utils.CourseConfig;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourcePlatformApplication extends Application {
    private final String TAG = "ResourcePlatformApplication";
    private static final String BUGLY_APPID = "YOUR_BUGLY_APP_ID";
    /** 下载中或暂停的课程列表 */
    private List<DownloadModelInfo> downloadModelInfoList;
    /** 下载完成的课程列表 */
    private List<DownloadModelInfo> downloadFinishedModelInfoList;
    /** 分类选择 */
    private FilterApi classifyInfo;
    /** 存储题目 */
    private List<Gaugeinfo> listData;
    private RecordInfo recordInfo;
    private String topic;
    private String speaker;
    /** 是否已登录 */
    private boolean loginState;

    public static final Object downloadModelInfoListLockObject = new Object();

    /**
     * Assigned only in onCreate, so getApplication and getAppContext return null until the
     * Application has been created.
     */
    private static ResourcePlatformApplication sInstance;
    private static Context appContext;
    /** Session Cookie */
    private static String cookieSessionId = null;

    public static ResourcePlatformApplication getApplication() {
        return sInstance;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Static, so one session id is shared by every caller in the process until it is replaced;
     * null means none has been stored yet.
     */
    public static String getCookieSessionId() {
        return cookieSessionId;
    }

    public static void setCookieSessionId(String cookieSessionId) {
        ResourcePlatformApplication.cookieSessionId = cookieSessionId;
    }

    public List<DownloadModelInfo> getDownloadFinishedModelInfoList() {
        return downloadFinishedModelInfoList;
    }

    public List<DownloadModelInfo> getDownloadModelInfoList() {
        return downloadModelInfoList;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getApplication already works for anything invoked during the rest
        // of onCreate.
        sInstance = this;

        appContext = this.getApplicationContext();

        // From here on these lists exist; the two download lists are never reassigned, while
        // listData can be replaced through setGaugeinfo.
        downloadModelInfoList = new ArrayList<DownloadModelInfo>();
        downloadFinishedModelInfoList = new ArrayList<DownloadModelInfo>();
        listData = new ArrayList<Gaugeinfo>();
        CrashReport.initCrashReport(getApplicationContext(), BUGLY_APPID, true);//bugly

        // The kernel setup reports back through this callback; onViewInitFinished stores whether
        // the kernel loaded into the static initX5.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onViewInitFinished(boolean arg0) {
                Log.i("@@", "加载内核是否成功:" + arg0);
                initX5 = arg0;
            }

            @Override
            public void onCoreInitFinished() {
            }
        });
    }

    /**
     * Stays false until the X5 callback in onCreate reports a successful kernel load; it is
     * static, so readers need no instance.
     */
    public static boolean initX5 = false;

    public boolean getLoginState() {
        return loginState;
    }

    public void setLoginState(boolean loginState) {
        this.loginState = loginState;
    }

    /**
     * 读取当前登录用户本地课程目录下的课程配置，生成下载列表
     */
    public void InitCourseData() {
        // Only the finished list is cleared; in-progress entries are appended to whatever
        // downloadModelInfoList already holds.
        if (downloadFinishedModelInfoList != null) {
            downloadFinishedModelInfoList.clear();
        }

        // Courses live under one folder per login user, e.g. a user named u1 gives a path ending
        // in files/u1.
        File informationAbsolutePath = new File(
                "/sdcard/etah/resourceplatform/files/" + SharedPrefsHelper.getLoginUser(getApplication()));
        // If there is no folder for this user, there are no local courses and the method returns
        // with both lists as they are after the clear above.
        if (!informationAbsolutePath.exists() || !informationAbsolutePath.isDirectory()) {
            return;
        }

        File[] courseDirectorys = informationAbsolutePath.listFiles();
        // listFiles returns null on an I/O error, and that case is treated like an empty folder.
        if (courseDirectorys == null) {
            return;
        }

        for (int i = 0; i < courseDirectorys.length; i++) {
            // Only subdirectories count as courses; loose files at this level are ignored.
            if (courseDirectorys[i].isDirectory()) {
                File[] courseFiles = courseDirectorys[i].listFiles();
                for (int j = 0; j < courseFiles.length; j++) {
                    Log.i("lijietest", courseFiles[j].getName());
                    // Within a course folder, only a regular file named exactly course.cfg is
                    // read; every other entry is skipped.
                    if (true == courseFiles[j].isFile() && courseFiles[j].getName().equals("course.cfg")) {
                        CourseConfig courseConfig = new CourseConfig(courseFiles[j].getAbsolutePath());
                        // initConfig reports whether the file could be loaded; on failure the
                        // course is logged below and left out.
                        boolean isInitState = courseConfig.initConfig();
                        if (isInitState) {
                            // A missing or empty download_state keeps the course out of both
                            // lists.
                            if (courseConfig.getProperties().get("download_state") != null
                                    && !"".equals(courseConfig.getProperties().get("download_state"))) {
                                String url;
                                String guid;
                                Log.i("lijietest2", "haha");
                                // Each property below falls back to an empty string, or to "0" for
                                // the two sizes, so the later equals calls and Long.valueOf never
                                // see null.
                                Object obj_url = courseConfig.getProperties().get("download_url");
                                if (obj_url != null) {
                                    url = obj_url.toString();
                                } else {
                                    url = "";
                                }

                                Object obj_courseName = courseConfig.getProperties().get("course_name");
                                String courseName = "";
                                if (obj_courseName != null) {
                                    courseName = obj_courseName.toString();
                                } else {
                                    courseName = "";
                                }

                                Object obj_total_size = courseConfig.getProperties().get("file_total_size");
                                String str_total_size = "0";
                                if (obj_total_size != null) {
                                    str_total_size = obj_total_size.toString();
                                } else {
                                    str_total_size = "0";
                                }

                                Object obj_current_download_size = courseConfig.getProperties().get("current_download_size");
                                String str_current_download_size = "0";
                                if (obj_current_download_size != null) {
                                    str_current_download_size = obj_current_download_size.toString();
                                } else {
                                    str_current_download_size = "0";
                                }

                                Object obj_teacher = courseConfig.getProperties().get("teacher");
                                String teacher = "";
                                if (obj_teacher != null) {
                                    teacher = obj_teacher.toString();
                                } else {
                                    teacher = "";
                                }

                                Object object_guid = courseConfig.getProperties().get("guid");
                                if (object_guid != null) {
                                    guid = object_guid.toString();
                                } else {
                                    guid = "";
                                }

                                Object object_course_picture_url = courseConfig.getProperties().get("course_picture_url");
                                String course_picture_url = "";
                                if (object_course_picture_url != null) {
                                    course_picture_url = object_course_picture_url.toString();
                                } else {
                                    course_picture_url = "";
                                }

                                Object object_course_login_user = courseConfig.getProperties().get("login_user");
                                String course_login_user = "";
                                if (object_course_login_user != null) {
                                    course_login_user = object_course_login_user.toString();
                                } else {
                                    course_login_user = "";
                                }
                                Log.i("Resource", course_login_user);
                                Log.i("Resource1", SharedPrefsHelper.getLoginUser(sInstance));
                                // A course is listed only if it has both a url and a guid and its
                                // login_user matches the user now logged in, which is the same
                                // name that chose the folder above.
                                if (!url.equals("")
                                        && !guid.equals("")
                                        && course_login_user.equals(SharedPrefsHelper.getLoginUser(sInstance))
                                        ) {
                                    // Takes the last path segment of the URL and keeps its leading
                                    // slash: "dir\sub\c.mp4" becomes "dir/sub/c.mp4", the last '/'
                                    // is at index 7, and substring gives "/c.mp4", which is
                                    // appended to the course folder path.
                                    String fileName = url.replace('\\', '/');
                                    int index = fileName.lastIndexOf('/');
                                    fileName = fileName.substring(index);

                                    DownloadModelInfo modelInfo = new DownloadModelInfo(url, courseName, guid);
                                    // A missing size arrives here as the "0" default and parses to
                                    // 0.
                                    modelInfo.setDownloadFileTotalSize(Long.valueOf(str_total_size));
                                    modelInfo.setCurrentDownloadTotalSize(Long.valueOf(str_current_download_size));
                                    modelInfo.setGuid(guid);
                                    modelInfo.setTeacher(teacher);
                                    modelInfo.setLocalUrl(courseDirectorys[i].getAbsolutePath() + fileName);
                                    modelInfo.setCourseDirectory(courseDirectorys[i].getAbsolutePath());
                                    modelInfo.setCoursePictureUrl(course_picture_url);
                                    // Only the exact value "finished" selects the finished list;
                                    // any other non-empty state goes to the in-progress list.
                                    if (courseConfig.getProperties().get("download_state").equals("finished")) {
                                        downloadFinishedModelInfoList.add(modelInfo);
                                    } else {
                                        downloadModelInfoList.add(modelInfo);
                                    }
                                }
                            }

                        } else {
                            Log.e("etah_debug", String.format("application initConfig %s fail", courseFiles[j].getAbsolutePath()));
                        }
                    }
                }
            }
        }
    }

    private void InitDownloadListData() {
        String[] urlList = {
                "http://172.16.1.127/lrvp/api/public/video/video/download/5662517b89278ebcfc5d5c7248451a6b--M20150715103604A00000.mp4",
                "http://172.16.1.127/lrvp/api/public/video/video/download/e7442cf316ca50f6bb334108876e58e8--M20150714180022A00000.mp4",
                "http://172.16.1.127/lrvp/api/public/video/video/download/cc6ffa4b96f173fc17833a889c5864cd--M20150702114954A00000.mp4",
                "http://172.16.1.127/lrvp/api/public/video/video/download/ef689e1665ce8931532cc8026f38d4f3--M20150702114839A00000.mp4",
                "http://172.16.1.127/lrvp/api/public/video/video/download/0c6309bc4c002a2326e4e7b12df29aeb--M20150702114642A00000.mp4",
                "http://172.16.1.127/lrvp/api/public/video/video/download/99be75df905340a804b2702056dbbb19--M20150702114535A00000.mp4",
                "http://172.16.1.127/lrvp/api/public/video/video/download/4f3fc624b42dcb6d9fb871224b64d012--M20150702114503A00000.mp4",
                "http://172.16.1.127/lrvp/api/public/video/video/download/630690c2aeac62ac15d72b7ec3f20e31--M20150702114455A00000.mp4"
        };

        for (int i = 0; i < 8; i++) {
            String url = urlList[i];
            String courseName = String.format("生动的化学课，第%d章，双方的首发斯蒂芬森的释放的是发生", i);
            String teacher = String.format("老师%d", i);
            DownloadModelInfo modelInfo = new DownloadModelInfo(url, courseName, String.valueOf(i));
            modelInfo.setTeacher(teacher);
            downloadModelInfoList.add(modelInfo);
        }
    }

    // 分类信息变更函数通知注册信息
    private List<OnClassifyChangeListener> mOnClassifyChangeListenerList = new ArrayList<OnClassifyChangeListener>();

    /**
     * Listeners are kept in registration order, and a listener registered twice is notified twice.
     */
    public void registerClassifyChangeListener(OnClassifyChangeListener onClassifyChangeListener) {
        mOnClassifyChangeListenerList.add(onClassifyChangeListener);
    }

    /**
     * List.remove drops only the first equal entry, and an unknown listener is ignored.
     */
    public void unregisterClassifyChangeListner(OnClassifyChangeListener onClassifyChangeListener) {
        mOnClassifyChangeListenerList.remove(onClassifyChangeListener);
    }

    /**
     * Called from setClassifyInfo on the caller's thread with the value just stored.
     */
    public interface OnClassifyChangeListener {
        void onClassifyChange(FilterApi classifyInfo);
    }


    public FilterApi getClassifyInfo() {
        return classifyInfo;
    }

    /**
     * The value is stored before anyone is notified, so getClassifyInfo already returns it inside
     * a callback. Listeners must not register or unregister inside onClassifyChange, because the
     * for-each over the ArrayList would throw ConcurrentModificationException.
     */
    public void setClassifyInfo(FilterApi classifyInfo) {
        this.classifyInfo = classifyInfo;
        // 数据更新后调用回调函数通知注册者数据更新
        for (OnClassifyChangeListener onClassifyChangeListener : mOnClassifyChangeListenerList) {
            onClassifyChangeListener.onClassifyChange(classifyInfo);
        }
    }



    public List<Gaugeinfo> getGaugeinfo() {
        return listData;
    }

    /**
     * Keeps the caller's list object, so later changes made by either side are shared; passing
     * null makes getGaugeinfo return null.
     */
    public void setGaugeinfo(List<Gaugeinfo> gaugeinfo) {
        this.listData = gaugeinfo;
    }


    public RecordInfo getRecordInfo() {
        return recordInfo;
    }

    public void setRecordInfo(RecordInfo recordinfo) {
        this.recordInfo = recordinfo;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
        @Override
        public void onViewInitFinished(boolean isViewInitFinished) {
            Log.e("APPAplication", " onViewInitFinished is " + isViewInitFinished);
        }

        @Override
        public void onCoreInitFinished() {
            Log.e("APPAplication", " onCoreInitFinished");
        }
    };


}
