/*
 * Converts epoch timestamps given in seconds into text in the device's default time zone, either
 * as a full date-time or as hour and minute. It also turns a count of seconds into a zero-padded
 * hours:minutes:seconds string. All methods are static, and each builds its own SimpleDateFormat
 * per call, so callers share no formatter state.
 */
package com.belnetix.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间转化
 */
public class TimeHelper {

    public static String getDateTimeFromTimestamp(long timeStamp) {
        String dateTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The input is in seconds and Date expects milliseconds, hence the factor of 1000; for
        // example 90 becomes 90000, which prints as a minute and a half past the epoch in the
        // local zone.
        dateTime = sdf.format(new Date(timeStamp*1000));
        return dateTime;
    }

    public static String getDateTimeFromTimestamp(String timeStamp) {
        String res = timeStamp;
        try {
            // Any parse failure, including null or non-numeric text, is caught, and the input
            // comes back unchanged, so callers get either a formatted date or their own string.
            long time = Long.valueOf(timeStamp);
            res = getDateTimeFromTimestamp(time);
        } catch (Exception e) {

        }

        return res;
    }

    public static String transfer2HHMM(long timestamps) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(new Date(timestamps * 1000));
    }

    public static String getTime(int second) {
        // Each part is padded to two digits by prepending 0 below 10; for example 75 gives minute
        // 1 and i 15, returned as 00:01:15.
        if (second < 10) {
            return "00:00:0" + second;
        } else if (second < 60) {
            return "00:00:" + second;
        } else if (second < 60 * 60) {
            int minute = second / 60;
            int i = second - minute * 60;
            if (minute < 10) {
                if (i < 10) {
                    return "00:0" + minute + ":0" + i;
                } else {
                    return "00:0" + minute + ":" + i;
                }
            } else {
                if (i < 10) {
                    return "00:" + minute + ":0" + i;
                } else {
                    return "00:" + minute + ":" + i;
                }
            }
        } else {
            // At an hour or more the value is split by 3600 and then 60: 3725 gives hour 1, minute
            // 2 and second1 5, returned as 01:02:05; hours of 100 or more print with all their
            // digits.
            int hour = second / 3600;
            int minute = (second - hour * 3600) / 60;
            int second1 = second - hour * 3600 - minute * 60;
            if (hour < 10) {
                if (minute < 10) {
                    if (second1 < 10) {
                        return "0" + hour + ":0" + minute + ":0" + second1;
                    } else {
                        return "0" + hour + ":0" + minute + ":" + second1;
                    }
                } else {
                    if (second1 < 10) {
                        return "0" + hour + ":" + minute + ":0" + second1;
                    } else {
                        return "0" + hour + ":" + minute + ":" + second1;
                    }
                }

            } else {
                if (minute < 10) {
                    if (second1 < 10) {
                        return hour + ":0" + minute + ":0" + second1;
                    } else {
                        return hour + ":0" + minute + ":" + second1;
                    }
                } else {
                    if (second1 < 10) {
                        return hour + ":" + minute + ":0" + second1;
                    } else {
                        return hour + ":" + minute + ":" + second1;
                    }
                }

            }
        }
    }
}
