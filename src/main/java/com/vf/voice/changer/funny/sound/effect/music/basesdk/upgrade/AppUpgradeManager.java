/*
 * Stores server upgrade settings in shared preferences and turns the stored
 * notify_upgrade_contents JSON array into a Play Store notification. saveUpgradeConfig writes the
 * settings. showUpgradeNotifyIfNeeded, called on unlock, skips if a notification was shown less
 * than three hours ago. Otherwise, after 2.5 seconds, it takes the first entry whose show_time
 * matches the current hour into an UpgradeNotifyInfo. showUpgradeNotify posts the notification
 * only when direct is 1, and records the time that drives the three-hour limit.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.upgrade;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.SharedPrefsUtil;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应用升级管理类
 */
public class AppUpgradeManager {

    public static void showUpgradeNotifyIfNeeded() {
        long lastShowTime = SharedPrefsUtil.getLong("last_show_notify_upgrade_time", 0L);
        // 3 * 60 * 60 * 1000 is 10800000 ms, which fits in an int. The time is recorded only when
        // a notification is actually posted, so an unlock with no matching hour checks again at
        // the next unlock.
        if ((System.currentTimeMillis() - lastShowTime) > 3 * 60 * 60 * 1000/*3小时后才能再次出发show*/) {
            String notifyContent = getNotifyUpgradeContents();
            if (TextUtils.isEmpty(notifyContent)) return;

            try {
                TaskExecutor.schedule(2500L, new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                            // Each entry needs show_time (compared with the hour of day), direct,
                            // go_url and show_content. A missing field or bad JSON throws into the
                            // catch below, so any remaining entries are not examined.
                            JSONArray contentArray = new JSONArray(notifyContent);
                            for (int i = 0; i < contentArray.length(); i++) {
                                JSONObject contentObjc = contentArray.getJSONObject(i);
                                int showTime = contentObjc.getInt("show_time");
                                // For example, an unlock at 14:30 gives hour 14, and only the
                                // first entry with show_time 14 is used.
                                if (showTime == hour) {
                                    UpgradeNotifyInfo info = new UpgradeNotifyInfo();
                                    info.direct = contentObjc.getInt("direct");
                                    info.goUrl = contentObjc.getString("go_url");
                                    info.content = contentObjc.getString("show_content");
                                    Logger.info("AppUpgradeManager", "showUpgradeNotify show_time:" + showTime + ",go_url:" + info.goUrl);
                                    showUpgradeNotify(info);

                                    break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void showUpgradeNotify(UpgradeNotifyInfo info) {
        if (info == null) return;

        boolean isDirect = info.direct == 1;
        // An entry with direct other than 1 shows nothing and leaves the last-shown time
        // unchanged.
        if (!isDirect) {
            return;
        }
        Context context = ApplicationEx.getInstance().getApplicationContext();
        if (context == null) return;
        String content = info.content;
        String goUrl = info.goUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(goUrl));
        intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");

        // The request code is the current time cast to an int, so it differs between calls.
        // FLAG_CANCEL_CURRENT cancels a matching earlier PendingIntent before creating this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentText(content)
                .setAutoCancel(true)
                .setTicker("New message")
                .setColor(context.getResources().getColor(R.color.color_FF14D2B8))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.icon_small_launcher)
                .setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel ID is fixed, and each call creates or updates that channel with the
            // current content as its name. The fixed notification ID 10295 below means a new
            // upgrade notification replaces the previous one.
            String channelId = "AppUpgradeManager10295";
            String channelName = content;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
            builder.setChannelId(notificationChannel.getId());
        }
        mNotificationManager.notify(10295, builder.build());
        SharedPrefsUtil.putLong("last_show_notify_upgrade_time", System.currentTimeMillis());
    }

    public static String getNotifyUpgradeContents() {
        return SharedPrefsUtil.getString("notify_upgrade_contents", "");
    }

    // 保存升级配置参数
    public static void saveUpgradeConfig(String body) {
        // If appUpgradeConfigParam is missing, nothing is stored. If it is present, missing fields
        // are read by opt* as 0 or "" and overwrite earlier values. The one exception is the
        // package name, which falls back to this app's own package.
        if (TextUtils.isEmpty(body)) return;

        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject paramObjc = jsonObject.optJSONObject("appUpgradeConfigParam");
            if (paramObjc != null) {
                // 是否开启应用升级功能
                int isEnableUpgrade = paramObjc.optInt("isEnableUpgrade");
                SharedPrefsUtil.putInt("is_enable_upgrade", isEnableUpgrade);
                Logger.info("AppUpgradeManager", "saveAppUpgradeConfigParam isEnableUpgrade:" + isEnableUpgrade);
                // 升级方式：GooglePlay 和自己的服务器
                int isGpOrApkUpgrade = paramObjc.optInt("isGpOrApkUpgrade");
                SharedPrefsUtil.putInt("is_gp_or_apk_upgrade", isGpOrApkUpgrade);
                Logger.info("AppUpgradeManager", "saveAppUpgradeConfigParam isGpOrApkUpgrade:" + isGpOrApkUpgrade);
                // apk 升级地址
                String upgradeUrl = paramObjc.optString("upgradeUrl");
                SharedPrefsUtil.putString("upgrade_url", upgradeUrl);
                Logger.info("AppUpgradeManager", "saveAppUpgradeConfigParam upgradeUrl:" + upgradeUrl);
                // 是否强制升级
                int isForceUpgrade = paramObjc.optInt("isForceUpgrade");
                SharedPrefsUtil.putInt("is_force_upgrade", isForceUpgrade);
                Logger.info("AppUpgradeManager", "saveAppUpgradeConfigParam isForceUpgrade:" + isForceUpgrade);

                String upgradePackageName = paramObjc.optString("upgradePackageName");
                if (TextUtils.isEmpty(upgradePackageName)) {
                    upgradePackageName = ApplicationEx.getInstance().getBaseContext().getPackageName();
                }
                SharedPrefsUtil.putString("upgrade_package_name", upgradePackageName);
                Logger.info("AppUpgradeManager", "saveAppUpgradeConfigParam upgradePackageName:" + upgradePackageName);

                String upgradeTitle = paramObjc.optString("upgradeTitle");
                SharedPrefsUtil.putString("upgrade_title", upgradeTitle);
                Logger.info("AppUpgradeManager", "saveAppUpgradeConfigParam upgradeTitle:" + upgradeTitle);

                String upgradeContent = paramObjc.optString("upgradeContent");
                SharedPrefsUtil.putString("upgrade_content", upgradeContent);
                Logger.info("AppUpgradeManager", "saveAppUpgradeConfigParam upgradeContent:" + upgradeContent);

                // Stored as the raw JSON-array string that showUpgradeNotifyIfNeeded parses at
                // show time.
                String notifyUpgradeContents = paramObjc.optString("notify_upgrade_contents");
                SharedPrefsUtil.putString("notify_upgrade_contents", notifyUpgradeContents);
                Logger.info("AppUpgradeManager", "saveAppUpgradeConfigParam notifyUpgradeContents:" + notifyUpgradeContents);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
