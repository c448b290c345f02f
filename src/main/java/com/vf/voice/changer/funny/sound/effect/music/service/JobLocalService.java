/*
 * Job-scheduler entry point gated by a 10-second throttle. When the throttle allows it, the job
 * starts LocalService by class name, starts CallerNotificationListenerService on API 22 and above,
 * and asks SwipeBadgeManager to check its swipe service. Each of these three steps has its own try
 * block, so a failure in one is logged and the others still run. onStartJob returns false, telling
 * the scheduler that no work continues after it returns, and onStopJob returns false, so a stopped
 * job is not rescheduled.
 */
package com.vf.voice.changer.funny.sound.effect.music.service;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import com.vf.voice.changer.funny.sound.effect.music.badge.SwipeBadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobLocalService extends JobService {
    /**
     * Static, so the throttle is shared by every instance in the process; the starting value of 0
     * lets the first call through.
     */
    private static long lastStartTime = 0;

    // Allows a start at most once every 10 seconds.
    private static boolean canStartNow() {
        long now = System.currentTimeMillis();
        // Example: with lastStartTime 1000 and now 8000, the gap is 7000, under 10000, so the call
        // is refused and the timestamp stays 1000; at now 11000 the gap is 10000, so the start
        // proceeds and lastStartTime becomes 11000.
        if (now - lastStartTime < 10000) return false;
        lastStartTime = now;
        return true;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.log("zzJobService", "JobLocalService onStartJob check: ");
        if (canStartNow()) {
            try {
                Logger.log("zzJobService", "JobLocalService onStartJob: ");
                Intent intent = new Intent();
                // The target is named by a string rather than a class literal, so it resolves only
                // at run time within this app's package.
                intent.setComponent(new ComponentName(getPackageName(), "com.vf.voice.changer.funny.sound.effect.music.service.LocalService"));
                startService(intent);

                Logger.log("zzJobService", "JobLocalService start: ");
            } catch (Exception e) {
                Logger.logError("zzJobService", "JobLocalService onStartJob exception:" + e.getMessage());
            }
            try {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Logger.log("notify_answer", "startService CallerNotificationListenerService: ");
                    startService(new Intent(this, CallerNotificationListenerService.class));
                }
            } catch (Throwable e) {
                Logger.logError("notify_answer", "startService exception: " + e.getMessage());
            }
            try {
                SwipeBadgeManager.getInstance().checkSwipeService();
                Logger.log("JobLocalService", "easy-swipe checkSwipeService: ");

            } catch (Exception e) {
                Logger.logError("JobLocalService", "easy-swipe onStartJob e:" + e.getMessage());
            }
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
