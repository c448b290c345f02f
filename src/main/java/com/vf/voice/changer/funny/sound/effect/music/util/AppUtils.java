/*
 * Reads this app's installed version code and compares two version codes kept in PrefsHelper to
 * tell whether the version changed. The guide check reuses that comparison. It also scans running
 * services for an exact class-name match.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;

import java.util.List;

public class AppUtils {

    /**
     * Returns the versionCode of this app's own package, or 0 when the package manager cannot find
     * it.
     */
    public static int getVersionCode(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 是否更新了版本
     */
    public static boolean isVersionChanged(){
        // A stored -1 means no initial version code was ever saved, which counts as a change;
        // otherwise, for example, init 5 and current 6 give true.
        int init_vercode = PrefsHelper.getInt("init_vercode", -1);
        if (init_vercode==-1){
            return true;
        }
        int cur_vercode = PrefsHelper.getInt("cur_vercode", -1);
        return init_vercode != cur_vercode;
    }

    /**
     * The first-launch guide is skipped after an update: only a fresh install shows it.
     */
    public static boolean shouldSkipGuide() {
        return isVersionChanged();
    }

    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are returned, and each is matched by exact equality with
        // the fully qualified class name.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo si : serviceList) {
            if (si.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

}
