/*
 * Builds and posts the app's ongoing notifications: a media-style playback notification for the
 * relax player and a custom-layout shortcut panel. Both use the channel "vc.app.ch.notifi", which
 * is created with low importance on Android O and later before each build. When the given context
 * is a Service, the notification is attached with startForeground; otherwise it is posted through
 * NotificationManager. removeNotification mirrors that split by stopping the foreground state or
 * cancelling by id. The private create*Intent helpers wrap activity or broadcast intents in
 * PendingIntents, and their request codes and target components keep each button's intent
 * separate.
 */
package com.vf.voice.changer.funny.sound.effect.music.helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx
import com.vf.voice.changer.funny.sound.effect.music.R
import com.vf.voice.changer.funny.sound.effect.music.activity.JMoonActivity
import com.vf.voice.changer.funny.sound.effect.music.activity.JRelaxMediaActivity
import com.vf.voice.changer.funny.sound.effect.music.activity.JSavedMediaActivity
import com.vf.voice.changer.funny.sound.effect.music.activity.JSoundyListActivity
import com.vf.voice.changer.funny.sound.effect.music.activity.JSplashActivity
import com.vf.voice.changer.funny.sound.effect.music.activity.JVC3MainActivity
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo
import com.vf.voice.changer.funny.sound.effect.music.receiver.MediaReceiver
import com.vf.voice.changer.funny.sound.effect.music.util.Logger
import com.vf.voice.changer.funny.sound.effect.music.util.TimeUtils

object ResidentNotificationHelper {

    private var TAG = "ResidentNotificationHelper";


    /**
     * Opens the relax player with the entry and TIMER_SET set to true. FLAG_CANCEL_CURRENT drops
     * any earlier PendingIntent with the same code and target, so the newest info is delivered.
     */
    private fun createRelaxIntent(context: Context, requestCode: Int, info: SoundyInfo): PendingIntent {
        val intent = Intent(context, JRelaxMediaActivity::class.java)
        intent.putExtra("TIMER_SET", true)
        intent.putExtra("RELAX_INFO", info);

        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private fun createMoonIntent(context: Context, requestCode: Int, foreground: Boolean): PendingIntent {
        val intent = Intent(context, JMoonActivity::class.java)
        // The from_request extra tags the launch as notifi_foreground or notifi_background; every
        // caller in this file passes false.
        intent.putExtra("from_request", if (foreground) "notifi_foreground" else "notifi_background")
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * The explicit class sends the action only to MediaReceiver; the action may be null.
     */
    private fun createBroadcastIntent(context: Context, action: String?, requestCode: Int): PendingIntent {
        val intent = Intent(action)
        intent.setClass(context, MediaReceiver::class.java)
        return PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * This uses the application context and request code 0 with FLAG_UPDATE_CURRENT, so a repeated
     * call updates the extras of the existing PendingIntent instead of cancelling it.
     */
    private fun createSplashIntent(context: Context, foreground: Boolean): PendingIntent {
        val intent = Intent(context.applicationContext, JSplashActivity::class.java)
        intent.putExtra("from_request", if (foreground) "notifi_foreground" else "notifi_background")
        return PendingIntent.getActivity(context.applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private fun createMainIntent(context: Context, requestCode: Int, foreground: Boolean): PendingIntent {
        val intent = Intent(context, JVC3MainActivity::class.java)
        intent.putExtra("from_request", if (foreground) "notifi_foreground" else "notifi_background")
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private fun createSavedIntent(context: Context, requestCode: Int, foreground: Boolean): PendingIntent {
        val intent = Intent(context, JSavedMediaActivity::class.java)
        intent.putExtra("from_request", if (foreground) "notifi_foreground" else "notifi_background")
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private fun createSoundyListIntent(context: Context, requestCode: Int, foreground: Boolean): PendingIntent {
        val intent = Intent(context, JSoundyListActivity::class.java)
        intent.putExtra("from_request", if (foreground) "notifi_foreground" else "notifi_background")
        return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }


    /**
     * The default id is the same one startSilentForeground posts with.
     */
    fun removeNotification(context: Context) {
        removeNotification(context, 8098);
    }

    /**
     * For a Service the id is ignored, because stopForeground removes whatever notification the
     * service holds in the foreground; for any other context only the notification with requestId
     * is cancelled.
     */
    fun removeNotification(context: Context, requestId: Int) {
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;

        if (context is Service) {

            // The STOP_FOREGROUND_REMOVE flag exists from API 24, and older versions use the
            // boolean form with the same effect.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                context.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            } else {
                context.stopForeground(true);
            }
        } else {
            nm.cancel(requestId);
        }
    }

    /**
     * Posts or refreshes the playback notification. A repeat call with the same id replaces it in
     * place, and setOnlyAlertOnce keeps those updates from alerting again.
     */
    fun showRelaxNotification(info: SoundyInfo, context: Context, isPlaying: Boolean, timerSet: Boolean, timerDurationMs: Long) {

        try {
            var nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager;


            var appPrefs = ApplicationEx.getInstance().adPrefs
            // The id comes from ad prefs, with 7808 when unset. It differs from the shortcut
            // panel's 8098 unless the stored value equals 8098, so removeNotification(context)
            // from a non-service context leaves this notification in place.
            var NOTIFICATION_ID = appPrefs.getInt("pref_notifi_running_id", 7808);


            // Channels exist only from Android O. Creating the same channel id on every call does
            // not add a duplicate.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val channel = NotificationChannel("vc.app.ch.notifi",
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW)
                nm.createNotificationChannel(channel)
            }

            var notficationBuilder = NotificationCompat.Builder(context, "vc.app.ch.notifi");

            notficationBuilder.setContentTitle(context.getString(R.string.app_name))

            // The icon and text follow isPlaying, so a refresh after pause or resume shows the new
            // state.
            if (isPlaying) {
                notficationBuilder.setSmallIcon(R.drawable.icon_small_launcher_playing)//状态栏图标
                notficationBuilder.setContentText(context.getString(R.string.notification_playing))
            } else {
                notficationBuilder.setSmallIcon(R.drawable.icon_small_launcher)//状态栏图标
                notficationBuilder.setContentText(context.getString(R.string.notification_pause))
            }

            //任务栏快捷开关
            notficationBuilder.addAction(R.drawable.ic_notification_stop, context.getString(R.string.notification_stop), createBroadcastIntent(context, "com.vf.voice.changer.funny.sound.effect.music.ACTION_STOP", 1))
            // Example: 45 minutes is 2,700,000 ms, which is below 3,600,000, so minute-second
            // format is used; 90 minutes uses hour-minute-second. Both branches add the same timer
            // action and differ only in the subtext.
            if (timerSet) {
                notficationBuilder.setSubText(if (timerDurationMs < (60 * 60 * 1000)) TimeUtils.formatDurationMinSec(timerDurationMs) else TimeUtils.formatDurationHms(timerDurationMs));
                notficationBuilder.addAction(R.drawable.ic_notification_timer, context.getString(R.string.notification_timer), createRelaxIntent(context, 2, info))
            } else {
                notficationBuilder.setSubText(context.getString(R.string.notification_timer_is_not_set));

                notficationBuilder.addAction(R.drawable.ic_notification_timer, context.getString(R.string.notification_timer), createRelaxIntent(context, 2, info))
            }

            notficationBuilder.setColor(context.getResources().getColor(R.color.white))
            notficationBuilder.setOngoing(true)
            notficationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH)
            notficationBuilder.setOnlyAlertOnce(true)

            // info.icon is treated as a drawable resource id, and a value of 0 or below falls back
            // to ic_large_noti.
            notficationBuilder.setLargeIcon(if (info.icon > 0) BitmapFactory.decodeResource(context.getResources(), info.icon) else BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_large_noti))


            // Indices 0 and 1 are the stop and timer actions in the order they were added above;
            // both are always present.
            notficationBuilder.setStyle(androidx.media.app.NotificationCompat.MediaStyle().setShowActionsInCompactView(0, 1))

            notficationBuilder.setShowWhen(true)
            notficationBuilder.setAutoCancel(false);



            // Tapping the body reopens the relax screen with the current entry. Code 0 with
            // FLAG_UPDATE_CURRENT makes a repeat call update the existing PendingIntent's extras
            // to the latest info.
            val notificationIntent = Intent(context.applicationContext, JRelaxMediaActivity::class.java);
            notificationIntent.putExtra("from_request", "notifi_background");
            notificationIntent.putExtra("RELAX_INFO", info)

            var pendingIntent = PendingIntent.getActivity(context.applicationContext, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notficationBuilder.setContentIntent(pendingIntent);

            var notification = notficationBuilder.build();

            // A Service is promoted to the foreground with this notification; any other context
            // only posts it.
            if (context is Service) {
                context.startForeground(NOTIFICATION_ID, notification);
            } else {
                nm.notify(NOTIFICATION_ID, notification);
            }
            Logger.debug(TAG, "localservice silentForegroundNotification startforeground: ");

        } catch (exception: Exception) {
            Logger.error(TAG, "localservice silentForegroundNotification exception: " + exception.message);
        }

    }

    /**
     * Shows the shortcut panel as the service's foreground notification, gated first by the user
     * setting and then by server config.
     */
    fun startSilentForeground(service: Service) {
        var mainNotif = ApplicationEx.getInstance().settingPrefs.getInt("main_notif_set_by_user", -1);


        // Trace: -1 (never set) lets the server flag decide; 0 means the user turned the panel
        // off, so the method returns; 1 or more shows the panel whatever the server flag says.
        if (mainNotif >= 0) {
            if (mainNotif == 0) { // 用户关闭
                return;
            }
        } else if (!ServerConfigManager.isShowToolbar()) {
            return;
        }

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                val channel = NotificationChannel("vc.app.ch.notifi", service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
                val manager = service.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager?.createNotificationChannel(channel)
            }
            val builder = NotificationCompat.Builder(service, "vc.app.ch.notifi")
                .setSmallIcon(R.drawable.icon_small_launcher).setOngoing(true).setPriority(NotificationCompat.PRIORITY_HIGH).setOnlyAlertOnce(true).setShowWhen(true);
            // The same RemoteViews serves as both the collapsed and the expanded view, so the two
            // look alike.
            val contentView = RemoteViews(service.packageName, R.layout.layout_main_notif);


            // Each area opens a different screen. Request codes 0 to 3, together with distinct
            // target activities, keep the PendingIntents from replacing one another.
            contentView.setOnClickPendingIntent(R.id.ll_vc, createSplashIntent(service, false));
            contentView.setOnClickPendingIntent(R.id.ll_record, createMainIntent(service, 0, false));
            contentView.setOnClickPendingIntent(R.id.ll_saved, createSavedIntent(service, 1, false));
            contentView.setOnClickPendingIntent(R.id.ll_soundy, createSoundyListIntent(service, 2, false));
            contentView.setOnClickPendingIntent(R.id.ll_relax, createMoonIntent(service, 3, false));


            builder.setCustomContentView(contentView);
            builder.setCustomBigContentView(contentView);

            // This uses the fixed id 8098, which removeNotification(context) uses by default.
            service.startForeground(8098, builder.build());
            Logger.debug(TAG, "localservice silentForegroundNotification startforeground: ");
        } catch (exception: Exception) {
            Logger.error(TAG, "localservice silentForegroundNotification exception: " + exception.message);
        }
    }

}
