/*
 * Handles several system and app broadcasts in one receiver by testing the intent action against
 * each case in turn. A periodic check action hands work to a background executor, which refreshes
 * server parameters once enough time has passed since a stored install time and then queries
 * purchases. Dream start and stop, and screen unlock, write a stored dream flag. On unlock it also
 * decides whether to show an app badge; if so, after a delay it stores the show time and sets the
 * badge count to the size of the change list. Exceptions thrown in onReceive and in the background
 * check are caught and logged.
 */
package com.vf.voice.changer.funny.sound.effect.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.badge.BadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CommonReceiver extends BroadcastReceiver {

    /**
     * Written true on dream start, and false on dream stop or screen unlock.
     */
    private void saveDayDreamStatus(boolean status) {
        PrefsHelper.putBoolean("cc_day_dream_status", status);
    }

    /**
     * Returns true only when badges are enabled, the install is older than the update interval, no
     * badge was shown on the same calendar day, the app was not entered today, and the change list
     * is non-empty while premium is locked; the checks run in that order and the first failing one
     * returns false.
     */
    private boolean shouldShowAppBadge() {
        if (!BadgeManager.getInstance().isBadgeEnabled()) {
            return false;
        }
        long now = AnalyticsManager.getServerTime();
        long installTime = PrefsHelper.getLong("android_install_time", 0L);
        long updateInterval = BadgeManager.getInstance().getUpdateInterval();
        // Example: with an install time of 0 ms and an interval of 86400000 ms, no badge is shown
        // until server time passes 86400000; a stored install time that is missing reads as 0.
        if (now - installTime <= updateInterval) {
            return false;
        }

        long lastShowTime =
                PrefsHelper.getLong("voice_fun_time_last_show_app_badge", 0L);
        // A stored time of 0 means no badge was ever shown, so the same-day check is skipped.
        if (lastShowTime != 0L) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(now);
            int calYear = calendar.get(Calendar.YEAR);
            int calDay = calendar.get(Calendar.DAY_OF_YEAR);

            calendar.setTimeInMillis(lastShowTime);
            int lastYear = calendar.get(Calendar.YEAR);
            int lastDay = calendar.get(Calendar.DAY_OF_YEAR);

            // Both year and day-of-year must match; comparing day-of-year alone would treat the
            // same date in different years as the same day.
            boolean sameDay = calYear == lastYear && lastDay == calDay;
            if (sameDay) {
                return false;
            }
        }

        // Any app entry today suppresses the badge.
        if (TimeUtils.isToday(PrefsHelper.getLong("caller_pref_key_last_enter_app_time", 0L))) {
            return false;
        }

        ArrayList<FmodInfo> fmodInfos = AudioConst.INSTANCE.loadChangeList();
        if (fmodInfos != null && fmodInfos.size() > 0 && AudioConst.INSTANCE.isPremiumLocked()) {
            return true;
        }

        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if ("android.intent.action.COMMON_CHECK_24".equals(intent.getAction())) {
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("cpservice", "CallerCommonReceiver COMMON_CHECK_24");
                        try {
                            // 60 * 60 * 1000 / 15 is 240000 ms, four minutes; a missing install
                            // time defaults to the current time, giving a difference of about 0,
                            // so the refresh is skipped.
                            if (System.currentTimeMillis() - PrefsHelper.getLong("colorphone_inStall_time", System.currentTimeMillis()) >= 60 * 60 * 1000 / 15) {
                                ServerConfigManager.refreshParams();
                            }
                            // Purchases are queried whether or not the refresh ran.
                            BillingManager.queryPurchases();
                        } catch (Exception e) {
                            Logger.error("cpservice", "CallerCommonReceiver COMMON_CHECK_24 exception: " + e.getMessage());
                        }
                    }
                });
            }

            if ("android.intent.action.RANDOM_CALLER_24".equals(intent.getAction())) {
            }

            if (Intent.ACTION_DREAMING_STARTED.equals(intent.getAction())) {
                Logger.debug("cpservice", "daydream started.");
                saveDayDreamStatus(true);
            }

            if (Intent.ACTION_DREAMING_STOPPED.equals(intent.getAction())) {
                Logger.debug("cpservice", "daydream stoped.");
                saveDayDreamStatus(false);
            }

            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int plugStatus = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                switch (plugStatus) {
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        break;
                    default:
                        break;
                }
            }

            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger.debug("cpservice", "Unlocked Screen");
                saveDayDreamStatus(false);

                try {
                    if (shouldShowAppBadge()) {
                        // Runs 2800 ms later and reloads the change list at that point, so the
                        // badge count is the list size at run time; storing the show time makes
                        // the same-day check block further badges that day.
                        TaskExecutor.schedule(2800l, new Runnable() {
                            @Override
                            public void run() {
                                PrefsHelper.putLong("voice_fun_time_last_show_app_badge",
                                        AnalyticsManager.getServerTime());
                                BadgeManager.getInstance()
                                        .updateBadge(AudioConst.INSTANCE.loadChangeList().size());
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.error("cpservice", "show notify on present exception: " + e.getMessage());
                }
            }

        } catch (Exception e) {
            // Outer catch for the synchronous work; exceptions thrown inside the scheduled badge
            // task are not caught here.
            Logger.error("cpservice", "CommonReceiver execption: " + e.getMessage());
        }
    }
}
