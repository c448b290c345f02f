/*
 * Sets up the app's background SDK work through a lazily created singleton. init stores the
 * context and listener, and registers dynamic receivers for the install referrer, device unlock
 * and a custom refresh broadcast. It then schedules a repeating alarm that sends that refresh
 * broadcast to this package, and finally updates launch analytics. The context field must be set
 * before scheduling, because the alarm code reads it. The static service hooks forward to
 * analytics without needing an instance.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.receiver.InstallReferrerReceiver;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.receiver.RefreshServerParamReceiver;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.receiver.UserPresentReceiver;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.SharedPrefsUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import java.util.Calendar;

public class BaseSdkManager {
    private SdkListener callback;
    private Context context;

    private BaseSdkManager() {
    }

    private static BaseSdkManager instance;

    /**
     * Creation happens under the class lock, so concurrent first calls still produce one shared
     * instance.
     */
    public static BaseSdkManager getInstance() {
        synchronized (BaseSdkManager.class) {
            if (instance == null) {
                instance = new BaseSdkManager();
            }
        }

        return instance;
    }

    private void scheduleRefresh(int time) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        // The first alarm fires one minute from now and then repeats every time minutes. For
        // example, time 30 gives an interval of 30 * 60 * 1000 = 1,800,000 ms.
        this.startRepeatingAlarm(System.currentTimeMillis() + 60 * 1000L, time * 60 * 1000, 22);
    }

    private void startRepeatingAlarm(long startmillis, long intervalmillis, int requestCode) {
        AlarmManager am = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("android.intent.action.REFRESH_SERVER_PARAM");
        // Limiting the broadcast to this package keeps it inside the app.
        intent.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT with request code 22 gives later calls the same PendingIntent, so
        // setRepeating replaces the earlier alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP reads startmillis as wall-clock time and wakes the device when the alarm
        // fires.
        am.setRepeating(AlarmManager.RTC_WAKEUP, startmillis,
                intervalmillis, pendingIntent);
        Logger.log("BaseSdk", " startScheduledTask: " + intent.getAction());
    }

    /**
     * Each call registers new receiver objects on the given context. The refresh receiver is the
     * one that catches the alarm broadcast from startRepeatingAlarm.
     */
    private void registerReceivers(Context context) {
        /**注册一个监听安装来源的receiver**/
        IntentFilter referrerFilter = new IntentFilter();
        InstallReferrerReceiver referrerReceiver = new InstallReferrerReceiver();
        referrerFilter.addAction("com.android.vending.INSTALL_REFERRER");
        context.registerReceiver(referrerReceiver, referrerFilter);
        /**注册一个监听设备解锁的receiver**/
        IntentFilter userPresentFilter = new IntentFilter();
        UserPresentReceiver userPresentReceiver = new UserPresentReceiver();
        userPresentFilter.addAction("android.intent.action.USER_PRESENT");
        context.registerReceiver(userPresentReceiver, userPresentFilter);
        /**注册一个监听定时器发出来的广播刷服务器参数**/
        IntentFilter refreshFilter = new IntentFilter();
        RefreshServerParamReceiver refreshReceiver = new RefreshServerParamReceiver();
        refreshFilter.addAction("android.intent.action.REFRESH_SERVER_PARAM");
        context.registerReceiver(refreshReceiver, refreshFilter);
    }

    public void init(Context context, int refresh_time, SdkListener callback){
        // This is stored before scheduleRefresh runs, because that method reads this field to
        // reach AlarmManager.
        this.context = context;
        this.callback=callback;
        this.registerReceivers(context);
        this.scheduleRefresh(refresh_time);
        AnalyticsManager.incrementLauncherCount();
        SharedPrefsUtil.putBoolean("is_save_app_launcher_count_in_init", true);
        AnalyticsManager.initInstallReferrer(context);
    }
    /**
     * LocalService's hooks: a service created or started again counts as the user's activity for the
     * daily analytics post, which goes out at most once a day.
     */
    public static void onServiceCreate() {
        AnalyticsManager.onServiceRestart();
    }

    public static void onServiceStartCommand() {
        AnalyticsManager.onServiceRestart();
    }

    /**
     * This is null until init has run.
     */
    public SdkListener getCallback() {
        return callback;
    }
    /**
     * The listener is passed to init and returned by getCallback, and no method here calls onReady
     * or onRefresh.
     */
    public interface SdkListener {
        void onReady();
        void onRefresh();
    }
}
