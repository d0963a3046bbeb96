/*
 * Static helpers that the screens call directly: address checking, size and time conversion,
 * keyboard and system-bar control, list sizing, full-width text, and two stored times. None of
 * them keeps state of its own; the last two read the app's default shared preferences.
 */
package com.belnetix.utils;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers shared by the screens.
 */
public class CommonMethod {

    /**
     * Dotted IPv4 address, each part 0-255, optionally followed by ":port" (1-65535).
     */
    private static final Pattern IP_PATTERN = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)(:\\d{1,5})?$");

    public static boolean checkIp(String ip) {
        if (ip == null)
            return false;
        ip = ip.trim();
        if (!IP_PATTERN.matcher(ip).matches())
            return false;
        int colon = ip.indexOf(':');
        if (colon < 0)
            return true;
        int port = Integer.parseInt(ip.substring(colon + 1));
        return port > 0 && port <= 65535;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds a positive value to the nearest pixel. For example, 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Seconds to "HH:MM:SS", e.g. 3725 gives "01:02:05".
     */
    public static String convertToHHMMSS(long seconds) {
        if (seconds < 0)
            seconds = 0;
        // Negative input was already clamped to 0. Hours don't wrap, so 360000 gives "100:00:00"
        // and the field simply grows.
        long hour = seconds / 3600;
        long minute = (seconds % 3600) / 60;
        long second = seconds % 60;
        return String.format(Locale.US, "%02d:%02d:%02d", hour, minute, second);
    }

    public static void hideSoftInputView(Activity activity) {
        if (activity == null)
            return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        // Nothing happens unless a view has focus and is attached to a window.
        if (manager != null && focus != null && focus.getWindowToken() != null) {
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Makes a ListView (inside a ScrollView) as tall as all its rows together.
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
            return;
        int totalHeight = 0;
        // The adapter builds each row, which is then measured with no size limit to get its
        // natural height.
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows, hence count - 1. Three rows of 40 px with 2 px dividers
        // give 120 + 4 = 124.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

    /**
     * Switches immersive full screen (status and navigation bars hidden) on or off.
     */
    public static void toggleHideBar(Activity activity) {
        View decorView = activity.getWindow().getDecorView();
        int flags = decorView.getSystemUiVisibility();
        // XOR flips each flag on its own, so a second call restores the earlier flags.
        flags ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(flags);
    }

    /**
     * Half-width to full-width: space becomes U+3000 and the other printable ASCII characters
     * move up by 65248, so labels of mixed text line up.
     */
    public static String ToSBC(String input) {
        if (input == null)
            return null;
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = '\u3000';
            } else if (c[i] > 32 && c[i] < 127) {
                // 65248 is 0xFEE0, the gap between ASCII '!'..'~' and their full-width forms, e.g.
                // 'A' (65) becomes U+FF21.
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }

    /**
     * Begin of the micro-lecture being cut, in seconds, as VodPlayerFullActivity saved it.
     */
    public static int getKnowledgeBeginTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(Define.KNOWLEDGE_BEGIN_TIME, 0);
    }

    /**
     * Reads the same preferences as the begin time and gives 0 when no end has been saved.
     */
    public static int getKnowledgeEndTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(Define.KNOWLEDGE_END_TIME, 0);
    }
}
