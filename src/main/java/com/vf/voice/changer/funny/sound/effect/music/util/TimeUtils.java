/*
 * Formats dates and durations as text, tests whether a timestamp falls on the current calendar
 * day, and reports a bucketed record length as a Flurry event.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 时间相关工具类
 */
public class TimeUtils {
    /**
     * Resolved once, when the class loads, from the ApplicationEx instance.
     */
    public static final Context appContext = ApplicationEx.getInstance().getBaseContext();

    /**
     * 格式化时间
     */
    public static String formatDate(long milliseconds, String format, Locale locale) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, locale);
        return formatter.format(milliseconds);
    }

    /**
     * 是否是今天
     */
    public static boolean isToday(long milliseconds) {
        // Both tests are needed: less than 24 hours apart and on the same day of year. A timestamp
        // from 23:00 yesterday, checked at 00:30, is 1.5 hours old but on another day, so the
        // result is false. Future timestamps give a negative difference and pass the first test.
        if (System.currentTimeMillis() - milliseconds < (long) 24 * 60 * 60 * 1000) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            int nowDay = cal.get(Calendar.DAY_OF_YEAR);
            cal.setTimeInMillis(milliseconds);
            return (nowDay == cal.get(Calendar.DAY_OF_YEAR));
        }
        return false;

    }

    public static String formatDurationCentis(long milliseconds) {
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

        // 83450 ms gives minutes 1, seconds 23 and hundredths 45, shown as 01:23:45; minutes wrap
        // at 60, so whole hours are dropped.
        long centis = milliseconds / 10 % 100;
        long seconds = milliseconds / 1000 % 60;
        long minutes = (milliseconds / 1000 / 60) % 60;
        stringBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", minutes, seconds, centis).toString();
    }

    public static String formatDurationMinSec(long milliseconds) {
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

        // Minutes wrap at 60, so 3725000 ms shows as 02:05.
        long seconds = milliseconds / 1000 % 60;
        long minutes = (milliseconds / 1000 / 60) % 60;
        stringBuilder.setLength(0);
        return formatter.format("%02d:%02d", minutes, seconds).toString();
    }

    public static String formatDurationHms(long milliseconds) {
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());

        long seconds = milliseconds / 1000 % 60;
        long minutes = (milliseconds / 1000 / 60) % 60;
        // Hours are not wrapped; 3725000 ms shows as 01:02:05.
        long hours = milliseconds / 1000 / 3600;
        stringBuilder.setLength(0);
        return formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    public static void logRecordTime(long duration) {
        Map<String, String> recordInfoMap = new HashMap<>();
        String recordTimeLogPara;
        // Each bucket includes its upper bound, so 20 goes to 0-20 and 21 to 20-40; anything above
        // 100 is reported as 100-120, and zero or negative values as 0-20.
        if (duration <= 20) {
            recordTimeLogPara = "0-20";
        } else if (duration > 20 && duration <= 40) {
            recordTimeLogPara = "20-40";
        } else if (duration > 40 && duration <= 60) {
            recordTimeLogPara = "40-60";
        } else if (duration > 60 && duration <= 80) {
            recordTimeLogPara = "60-80";
        } else if (duration > 80 && duration <= 100) {
            recordTimeLogPara = "80-100";
        } else {
            recordTimeLogPara = "100-120";
        }
        recordInfoMap.put("param_user_record_time", recordTimeLogPara);
        FlurryAgent.logEvent("user_stay_record_time", recordInfoMap);
    }
}
