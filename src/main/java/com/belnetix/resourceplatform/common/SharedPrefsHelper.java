/*
 * Stores the app's login session, server address and user settings in the default
 * SharedPreferences, one key per value. Each value has a setter that writes through a fresh editor
 * and commits synchronously, and a getter that returns a fixed default when nothing was saved.
 * Most string setters ignore null, so the saved value stays in place; setClassify stores whatever
 * it is given. The platform address is shared with the JSON parsers and the uploader, which read
 * it without and with its port.
 */
package com.belnetix.resourceplatform.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharedPrefsHelper {
    /**
     * Key names in the preference file. Renaming one makes existing installs lose the stored
     * value, because the getter then falls back to its default.
     */
    private static final String PREFS_PLATFORM_IP = "prefs.platform_ip";
    private static final String PREFS_COOKIE = "prefs.cookie";
    private static final String PREFS_LOGIN_USER = "prefs.login_user";
    private static final String PREFS_LOGIN_PASSWD = "prefs.login_passwd";
    private static final String PREFS_USER_PHOTO = "prefs.user_photo";
    private static final String PREFS_NICK_NAME = "prefs.nick_name";
    private static final String PREFS_REAL_NAME = "prefs.real_name";
    private static final String PREFS_QRCODE = "prefs.qrcode";
    private static final String PREFS_CLASS_REMINDER = "prefs.class_reminder";
    private static final String PREFS_LIST_SHOW_IMAGE = "prefs.list_show_image";
    private static final String PREFS_USER_ID = "prefs.uid";
    private static final String PREFS_ROLE_TYPE = "prefs.role_type";
    private static final String PREFS_CLASSIFY = "prefs.classify";
    private static final String PREFS_LIVE_ID = "prefs.live.id";
    private static final String PREFS_LOGIN = "prefs.login";
    private static final String PREFS_GUIDE = "prefs.guide";
    private static final String PREFS_CURRENT_TIME = "prefs.current.time";

    /**
     * Uses the app-wide default preference file, so any Context of the app reaches the same
     * values.
     */
    private static SharedPreferences getSharedPreferences(Context appContext) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appContext);
        return sp;
    }

    /**
     * Each setter takes a new editor and commits it itself, so edits are never batched across
     * calls.
     */
    private static SharedPreferences.Editor getEditor(Context appContext) {
        SharedPreferences.Editor editor = getSharedPreferences(appContext).edit();
        return editor;
    }


    /**
     * commit writes to storage on the calling thread before returning.
     */
    public static void setCurrentTime(Context appContext, long currentTime) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putLong(PREFS_CURRENT_TIME, currentTime);
        editor.commit();
    }

    /**
     * Returns 0 when no time has been saved, boxed into a Long.
     */
    public static Long getCurrentTime(Context appContext) {
        return getSharedPreferences(appContext).getLong(PREFS_CURRENT_TIME, 0);
    }

    /**
     * A null id returns without writing, so the previous id stays in place.
     */
    public static void setLiveId(Context appContext, String activityId) {
        if (activityId == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_LIVE_ID, activityId);
        editor.commit();
    }

    /**
     * Returns the empty string, not null, when nothing has been saved.
     */
    public static String getLiveId(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_LIVE_ID, "");
    }

    public static void setPlatformIp(Context appContext, String platformIp) {
        if (platformIp == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_PLATFORM_IP, platformIp);
        editor.commit();
    }

    /**
     * Keeps the port, so a stored "host:8080" comes back whole; the uploader uses this form to
     * build its HTTP URL.
     */
    public static String getPlatformIp(Context appContext) {
        return getPlatformIp (appContext, true);
    }

    /**
     * The login and guide flags both read false until a value has been stored.
     */
    public static void setLogin(Context appContext, boolean login) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putBoolean(PREFS_LOGIN, login);
        editor.commit();
    }

    public static boolean getLogin(Context appContext) {
        return getSharedPreferences(appContext).getBoolean(PREFS_LOGIN, false);
    }

    public static void setGuide(Context appContext, boolean guide) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putBoolean(PREFS_GUIDE, guide);
        editor.commit();
    }

    public static boolean getGuide(Context appContext) {
        return getSharedPreferences(appContext).getBoolean(PREFS_GUIDE, false);
    }

    /**
     * With needPort false, everything from the first colon on is cut, so "host:8080" gives "host".
     * A value without a colon is returned unchanged, and an unset address gives "".
     */
    public static String getPlatformIp(Context appContext, boolean needPort) {
        String ip = getSharedPreferences(appContext).getString(PREFS_PLATFORM_IP, "");
        if (!needPort && ip.contains(":")) {
            return ip.substring(0, ip.indexOf(":"));
        }
        return ip;
    }

    /**
     * The stored cookie is sent as the Cookie header by the uploader; a null argument is ignored,
     * keeping the earlier cookie.
     */
    public static void setCookie(Context appContext, String cookie) {
        if (cookie == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_COOKIE, cookie);
        editor.commit();
    }

    public static String getCookie(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_COOKIE, "");
    }

    public static void setLoginUser(Context appContext, String loginUser) {
        if (loginUser == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_LOGIN_USER, loginUser);
        editor.commit();
    }

    public static String getLoginUser(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_LOGIN_USER, "");
    }

    /**
     * Kept as given, in the same preference file as the other values.
     */
    public static void setLoginPasswd(Context appContext, String loginPasswd) {
        if (loginPasswd == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_LOGIN_PASSWD, loginPasswd);
        editor.commit();
    }

    public static String getLoginPasswd(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_LOGIN_PASSWD, "");
    }

    public static void setUserId(Context appContext, String userId) {
        if (userId == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_USER_ID, userId);
        editor.commit();
    }

    public static String getUserId(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_USER_ID, "");
    }

    public static void setUserPhoto(Context appContext, String userPhoto) {
        if (userPhoto == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_USER_PHOTO, userPhoto);
        editor.commit();
    }

    public static String getUserPhoto(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_USER_PHOTO, "");
    }

    public static void setNickName(Context appContext, String nickName) {
        if (nickName == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_NICK_NAME, nickName);
        editor.commit();
    }

    public static String getNickName(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_NICK_NAME, "");
    }

    public static void setRealName(Context appContext, String realName) {
        if (realName == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_REAL_NAME, realName);
        editor.commit();
    }

    public static String getRealName(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_REAL_NAME, "");
    }

    public static void setQrCode(Context appContext, String qrCode) {
        if (qrCode == null) {
            return;
        }
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_QRCODE, qrCode);
        editor.commit();
    }

    public static String getQrCode(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_QRCODE, "");
    }

    /**
     * The reminder reads false when it has never been set.
     */
    public static void setClassReminder(Context appContext, boolean isEnable) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putBoolean(PREFS_CLASS_REMINDER, isEnable);
        editor.commit();
    }

    public static boolean getClassReminder(Context appContext) {
        return getSharedPreferences(appContext).getBoolean(PREFS_CLASS_REMINDER, false);
    }

    /**
     * The role type reads 0 when it has never been set.
     */
    public static void setRoleType(Context appContext, int roleType) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putInt(PREFS_ROLE_TYPE, roleType);
        editor.commit();
    }

    public static int getRoleType(Context appContext) {
        return getSharedPreferences(appContext).getInt(PREFS_ROLE_TYPE, 0);
    }

    public static void setListShowImage(Context appContext, boolean showImage) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putBoolean(PREFS_LIST_SHOW_IMAGE, showImage);
        editor.commit();
    }

    /**
     * Unlike the other flags, this one defaults to true, so it reads true until false is saved.
     */
    public static boolean isListShowImage(Context appContext) {
        return getSharedPreferences(appContext).getBoolean(PREFS_LIST_SHOW_IMAGE, true);
    }

    /**
     * There is no null check here: a null classify is passed to putString, which removes the key,
     * and getClassify then returns "".
     */
    public static void setClassify(Context appContext, String classify) {
        SharedPreferences.Editor editor = getEditor(appContext);
        editor.putString(PREFS_CLASSIFY, classify);
        editor.commit();
    }

    public static String getClassify(Context appContext) {
        return getSharedPreferences(appContext).getString(PREFS_CLASSIFY, "");
    }
}
