/*
 * Styles the status and navigation bars by Android version, schedules a periodic JobScheduler job
 * for JobLocalService, looks up process names by pid, and holds shared executor pools.
 * setStatusBarTranslucent picks one of three paths. On KitKat it adds the translucent flag and
 * inserts a transparent view of status-bar height. From Lollipop up to P it clears that flag and
 * colours the status bar. From P on it also colours the navigation bar.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.service.JobLocalService;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class SystemBarUtils {


    /**
     * Process-wide pools created when the class loads: one single-thread pool, one four-thread
     * pool and one single-thread scheduler.
     */
    public static ExecutorService singleExecutor = Executors.newFixedThreadPool(1);
    public static ExecutorService fixedPoolExecutor = Executors.newFixedThreadPool(4);
    public static ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(1);


    /**
     * Returns the name of the running process whose pid matches, or null when none matches or the
     * list is unavailable.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List runningApps = activityManager.getRunningAppProcesses();
        if(runningApps == null) {
            return null;
        } else {
            Iterator iterator = runningApps.iterator();

            while(iterator.hasNext()) {
                RunningAppProcessInfo procInfo = (RunningAppProcessInfo)iterator.next();
                if(procInfo.pid == pid) {
                    return procInfo.processName;
                }
            }

            return null;
        }
    }

    /**
     * 设置状态栏透明
     *
     * @param activity
     */
    @SuppressLint("ObsoleteSdkInt")
    private static void applyTranslucentStatus(Activity activity) {
        // Only this path tolerates a null activity; the other style setters use it directly.
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //自定义状态栏颜色视图
        View mTranslucentStatusBar = createStatusBarView(activity);

        ViewGroup decorViewGroup = (ViewGroup) window.getDecorView();
        // Index 0 places the view behind the decor's other children, under the now translucent
        // status bar.
        decorViewGroup.addView(mTranslucentStatusBar, 0);
    }

    /**
     * 设置状态栏
     *
     * @param activity
     * @param isAdaptDarkMode 是否让布局延伸到状态栏下方
     */
    public static void setStatusBarTranslucent(Activity activity, boolean isAdaptDarkMode) {
        // Below KitKat no branch matches and nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            applyTranslucentStatus(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            setStatusBarStyle(activity, isAdaptDarkMode, Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setSystemBarStyle(activity, isAdaptDarkMode, Color.TRANSPARENT);
        }
    }


    /**
     * 设置状态栏布局标志和底色
     *
     * @param activity
     * @param isAdaptDarkMode 是否让布局延伸到状态栏下方
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setStatusBarStyle(Activity activity, boolean isAdaptDarkMode, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            //清除原先可能已经设置了的FLAG_TRANSLUCENT_STATUS flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 5.X 模式取消 set FLAG_TRANSLUCENT_STATUS
            // LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps insets
            // steady as the bars show and hide.
            int vis = isAdaptDarkMode
                    ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            activity.getWindow().getDecorView().setSystemUiVisibility(vis);
            // Required for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(statusBarColor);//底色
        }
    }


    /**
     * 设置系统栏样式
     *
     * @param activity
     */
    private static void setSystemBarStyle(Activity activity, boolean isAdaptDarkMode, int statusBarColor) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        int vis = isAdaptDarkMode
                ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(vis);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        // From P on, the navigation bar gets the same colour as the status bar.
        window.setNavigationBarColor(statusBarColor);
    }

    /**
     * 安卓5.0以上 才有 JobService
     *
     * @param context
     */
    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    public static void scheduleJob(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // Job id 1001 is fixed, so scheduling again replaces the earlier job with that id.
        JobInfo.Builder builder = new JobInfo.Builder(1001,
                new ComponentName(context, JobLocalService.class));
        // From N on, the period is 15 minutes, the platform minimum, with no network needed and
        // the job persisted across reboots; earlier releases use 5 minutes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setPeriodic(TimeUnit.MINUTES.toMillis(15))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE)
                    .setPersisted(true);
        } else {
            //设置间隔时间，ms
            builder.setPeriodic(TimeUnit.MINUTES.toMillis(5));
        }

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler != null) {
            jobScheduler.schedule(builder.build());
            Logger.debug("zzJobService", "commonutils scheduleJob startService: ");
        }
    }

    /**
     * 创建一个和状态栏一样高的透明视图
     *
     * @param activity
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static View createStatusBarView(Activity activity) {
        // 绘制一个和状态栏一样高的矩形
        View statusBarView = new View(activity);
        // The height comes from ScreenUtil.getStatusBarHeight, so the view covers exactly the
        // status bar.
        ViewGroup.LayoutParams params =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.getStatusBarHeight());
        statusBarView.setLayoutParams(params);
        statusBarView.setBackgroundColor(activity.getResources().getColor(R.color.color_transparent));
        return statusBarView;
    }
}
