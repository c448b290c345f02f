/*
 * Reads sizes from the system Resources or from the activity's default display, and device facts
 * from ActivityManager and Build. Every method is static and keeps no state, and several names are
 * plain aliases of one another.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

import java.util.List;
import java.util.Locale;

/**
 * Screen sizes in pixels of the default display, dp conversion and a few device facts.
 */
public class ScreenUtil {

    public static int getStatusBarHeight() {
        return getSystemDimen("status_bar_height");
    }

    public static int getNavBarHeight(Activity activity) {
        // Reads the system navigation_bar_height dimension, which is the bar's configured size
        // whether or not a bar is on screen; isNavBarShown tells whether one is.
        return getSystemDimen("navigation_bar_height");
    }

    /**
     * True when the display's real height or width exceeds the part the app gets, i.e. a
     * navigation bar takes up room now.
     */
    public static boolean isNavBarShown(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point real = new Point();
        Point size = new Point();
        display.getRealSize(real);
        display.getSize(size);
        // For example, a real size of 1080x2400 with a usable size of 1080x2274 gives true; equal
        // sizes on both axes give false.
        return real.y > size.y || real.x > size.x;
    }

    public static boolean hasNavigationBar(Activity activity) {
        return isNavBarShown(activity);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5, which truncates to
        // 28 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(int dp) {
        return dpToPx(dp);
    }

    /**
     * Total RAM as text, e.g. "3.7 GB".
     */
    public static String getTotalRam() {
        ActivityManager am = (ActivityManager) ApplicationEx.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Converts bytes to binary gigabytes with one decimal place. The US locale keeps the
        // separator a dot: 4,000,000,000 bytes gives "3.7 GB".
        return String.format(Locale.US, "%.1f GB", info.totalMem / (1024f * 1024f * 1024f));
    }

    public static String getTotalMemory() {
        return getTotalRam();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getModel() {
        return getDeviceModel();
    }

    /**
     * Whether the top activity of the app's foremost task is className.
     */
    public static boolean isActivityOnTop(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks only for the foremost task. From Android L this call returns only the caller's own
        // tasks, so other apps' activities are never seen.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        return top != null && className.equals(top.getClassName());
    }

    private static int getSystemDimen(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimension; 0 pixels is then
        // returned instead of throwing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
