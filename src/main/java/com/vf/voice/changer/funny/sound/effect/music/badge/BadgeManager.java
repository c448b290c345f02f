/*
 * Sets or clears the unread count on the app's launcher icon. updateBadge reads the device brand
 * and sends the count to one brand-specific method. Some of these methods call a launcher content
 * provider, some send launcher broadcasts, and the rest post a notification whose setNumber value
 * the system badge shows. Several routes fall back to another route when they throw. Every route
 * uses the application context captured once by the lazily created singleton, and updateBadge does
 * not consult isBadgeEnabled, so callers check it themselves.
 */
package com.vf.voice.changer.funny.sound.effect.music.badge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.JVC3MainActivity;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.android.billing2.RomUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class BadgeManager{

    /**
     * Created lazily by getInstance, which checks for null again inside the class lock so threads
     * that pass the first check together construct only one instance.
     */
    private static BadgeManager instance = null;

    /**
     * The application context, taken from ApplicationEx in the constructor, so ApplicationEx must
     * have its instance set before the first getInstance call. Every badge route uses it for
     * providers, broadcasts and notifications.
     */
    private Context context = null;

    private BadgeManager() {
        context = ApplicationEx.getInstance().getApplicationContext();
    }


    public static BadgeManager getInstance() {
        if (instance == null) {
            synchronized (BadgeManager.class) {
                if (instance == null) {
                    instance = new BadgeManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns the launch activity's class name, or "" when the package has no launcher entry. The
     * broadcast and provider routes treat that empty result as failure and return false.
     */
    private static String getLaunchClassName(Context context){
        String className = "";
        ComponentName cn = getLaunchComponent(context);
        if (cn != null){
            className = cn.getClassName();
        }
        return className;
    }

    /**
     * Resolves the component of this package's launch intent, or returns null when
     * getLaunchIntentForPackage finds no launcher activity.
     */
    private static ComponentName getLaunchComponent(Context context){
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = pm.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent != null){
            return launchIntent.getComponent();
        }
        return null;
    }

    /**
     * Inserts a "<package>/<launch class>" tag and the count into a launcher's unread-count
     * provider, then also posts or cancels the shared badge notification. The insert sits inside
     * the try, so if it throws, no notification is posted and the result is false.
     */
    private boolean updateNovaBadge(int badgeCount) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("tag", context.getPackageName() + "/" + getLaunchClassName(context));
            contentValues.put("count", badgeCount);
            context.getContentResolver().insert(Uri.parse("content://com.teslacoilsw.notifier/unread_count"), contentValues);
            NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
            if (notificationManager == null){
                return false;
            }else {
                // This is the same channel id that updateNotificationBadge uses, so whichever runs
                // first creates the channel. setShowBadge lets the launcher draw a badge from the
                // channel's notifications.
                String channelId = "Badge_Subscription";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "badge", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setShowBadge(true);
                    notificationManager.createNotificationChannel(channel);
                }
                
                Intent notifyIntent = new Intent(context, JVC3MainActivity.class);
                PendingIntent pi = PendingIntent.getActivity(context, 0, notifyIntent, 0);

                Notification notification = new NotificationCompat.Builder(context, channelId)
                        .setContentTitle(context.getString(R.string.notification_new_flash_title))
                        .setContentText(context.getString(R.string.notification_badge_content, badgeCount))
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                        .setSmallIcon(R.drawable.icon_small_launcher)
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .setNumber(badgeCount)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .build();
                
                // A count of 0 cancels instead of posting, so clearBadge removes a notification
                // that this id posted earlier.
                int newFlashNotificationId = 1002;
                if (badgeCount != 0) {
                    notificationManager.notify(newFlashNotificationId, notification);
                } else {
                    notificationManager.cancel(newFlashNotificationId);
                }
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Broadcasts the package, launch class and count to the launcher. An empty launch class
     * returns false without sending, and an exception falls back to the notification badge. True
     * means only that the broadcast was sent, not that a launcher consumed it.
     */
    private boolean updateVivoBadge(int badgeCount) {
        try {
            String className = getLaunchClassName(context);
            if (TextUtils.isEmpty(className)){
                return false;
            }else {
                Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
                intent.putExtra("packageName", context.getPackageName());
                intent.putExtra("className", className);
                intent.putExtra("notificationNum", badgeCount);
                context.sendBroadcast(intent);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return updateNotificationBadge(badgeCount);
        }
    }

    /**
     * Calls the badge provider's setAppBadgeCount method, for example with "5" as the argument and
     * 5 in the bundle. If the call throws, such as when no provider holds that authority, it
     * retries through updateOppoBadge.
     */
    private boolean updateBadgeProvider(int badgeCount) {
        try {
            Bundle extra = new Bundle();
            extra.putInt("app_badge_count", badgeCount);
            Uri mUri = Uri.parse("content://com.android.badge/badge");

            context.getContentResolver().call(mUri, "setAppBadgeCount", String.valueOf(badgeCount), extra);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return updateOppoBadge(badgeCount);
        }
    }

    /**
     * Returns the trimmed, upper-cased Build.BRAND. updateBadge compares brands with
     * equalsIgnoreCase, so the upper-casing changes only what is logged.
     */
    private String getBrand(){
        return Build.BRAND.trim().toUpperCase();
    }

    /**
     * Looks up receivers for the vendor broadcast and sends it when at least one exists; otherwise
     * it calls the badge provider with a null argument. Both number extras carry the same count.
     * Any exception returns false with no further fallback.
     */
    private boolean updateOppoBadge(int count) {
        try {
            final Intent intent = new Intent("com.oppo.unsettledevent");
            intent.putExtra("packageName", context.getPackageName());
            intent.putExtra("number", count);
            intent.putExtra("upgradeNumber", count);

            final List<ResolveInfo> receivers = context.getPackageManager()
                    .queryBroadcastReceivers(intent, 0);
            final boolean supportOppoApp = receivers != null && receivers.size() > 0;
            if (supportOppoApp) {
                context.sendBroadcast(intent);
            } else {
                Bundle extra = new Bundle();
                extra.putInt("app_badge_count", count);
                Uri mUri = Uri.parse("content://com.android.badge/badge");

                context.getContentResolver().call(mUri, "setAppBadgeCount", null, extra);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the BADGE_COUNT_UPDATE broadcast with the package and launch class, and updateBadge
     * uses it for two brand strings. An empty class name returns false, and an exception falls
     * back to the notification badge.
     */
    private boolean updateBadgeCountBroadcast(int badgeCount) {
        
        try {
            String className = getLaunchClassName(context);
            if (TextUtils.isEmpty(className)){
                return false;
            }
            Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", context.getPackageName());
            intent.putExtra("badge_count_class_name", className);
            context.sendBroadcast(intent);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return updateNotificationBadge(badgeCount);
        }

    }

    /**
     * Needs the launch component and returns false without it. It sends two broadcasts with the
     * count: the first identifies the app by the component's flattened short form and the second
     * by the package name alone.
     */
    private boolean updateHtcBadge(int badgeCount){
        try {
            ComponentName cn = getLaunchComponent(context);
            if (cn == null){
                return false;
            }

            Intent intent = new Intent("com.htc.launcher.action.SET_NOTIFICATION");
            intent.putExtra("com.htc.launcher.extra.COMPONENT",cn.flattenToShortString());
            intent.putExtra("com.htc.launcher.extra.COUNT",badgeCount);
            context.sendBroadcast(intent);

            Intent intent2 = new Intent("com.htc.launcher.action.UPDATE_SHORTCUT");

            intent2.putExtra("packagename", cn.getPackageName());
            intent2.putExtra("count", badgeCount);
            context.sendBroadcast(intent2);
            
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other routes, this one checks the class name outside the try. The provider insert
     * is queued through AsyncQueryHandler, so true means only that the insert was started, and its
     * outcome is never seen because InsertHandler overrides no callback.
     */
    private boolean updateSonyBadge(int badgeCount){
        String className = getLaunchClassName(context);
        if (TextUtils.isEmpty(className)){
            return false;
        }

        try{
            ContentValues values = new ContentValues();
            values.put("badge_count", badgeCount);
            values.put("package_name", context.getPackageName());
            values.put("activity_name", className);
            // AsyncQueryHandler builds a Handler on the calling thread's Looper, so a call from a
            // thread without a Looper throws here and falls through to the broadcast below.
            InsertHandler insertHandler = new InsertHandler(context.getContentResolver());
            String uriStr = "content://com.sonymobile.home.resourceprovider/badge";
            Uri contentUri = Uri.parse(uriStr);
            insertHandler.startInsert(0, null, contentUri, values);
            return true;
        }catch (Exception e){
            // In the fallback broadcast, SHOW_MESSAGE is false when the count is 0 or negative,
            // and the count itself travels as a string.
            try{
                Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgeCount>0);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
                intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", context.getPackageName());
                context.sendBroadcast(intent);
                return true;
            }catch (Exception e1){
                e1.printStackTrace();
                return false;
            }
        }

    }

    /**
     * This is the default route and the fallback for two others. It posts a high-priority
     * notification on the shared channel whose setNumber carries the count, using id 1002 for a
     * nonzero count and cancelling that id for zero. It returns false only when no
     * NotificationManager is available, and a negative count is posted like a positive one.
     */
    private boolean updateNotificationBadge(int count){
        int newFlashBadgeNotificationId = 1002;
        NotificationManager mgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mgr == null)
            return false;

        String channelId = "Badge_Subscription";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "NewFlash", NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            mgr.createNotificationChannel(channel);
        }

        Intent notifyIntent = new Intent(context, JVC3MainActivity.class);
        PendingIntent pi = PendingIntent.getActivity(context, 0, notifyIntent, 0);

        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.notification_new_flash_title))
                .setContentText(context.getString(R.string.notification_badge_content, count))
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.icon_small_launcher)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setNumber(count)
                .setPriority(Notification.PRIORITY_HIGH)
                .build();

        // MIUI reads the badge count from the notification's extraNotification object
        if (RomUtil.isMiuiRom()){
            // A failed reflection step is only printed, so the notification is still posted with
            // its setNumber count.
            try {
                Field field = notification.getClass().getDeclaredField("extraNotification");
                Object extraNotification = field.get(notification);
                Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
                method.invoke(extraNotification, count);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        
        if (count != 0) {
            mgr.notify(newFlashBadgeNotificationId, notification);
        } else {
            mgr.cancel(newFlashBadgeNotificationId);
        }
        return true;
    }

    /**
     * Calls the launcher settings provider's change_badge method with the package, launch class
     * and count. An empty class or any exception returns false with no fallback.
     */
    private boolean updateHuaweiBadge(int count){
        try {
            String className = getLaunchClassName(context);
            if (TextUtils.isEmpty(className)){
                return false;
            }else {
                Bundle extra = new Bundle();
                extra.putString("package", context.getPackageName());
                extra.putString("class", className);
                extra.putInt("badgenumber", count);
                Uri mUri = Uri.parse("content://com.huawei.android.launcher.settings/badge/");
                ContentResolver contentResolver = context.getContentResolver();
                contentResolver.call(mUri, "change_badge", null, extra);
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Brand strings are matched case-insensitively against the trimmed brand, and two strings
     * share each of the first and fourth branches. Any unmatched or empty brand, for example
     * "GENERIC", takes the notification badge route.
     */
    public boolean updateBadge(int badgeCount){
        
        String brand = getBrand();
        Logger.debug("BadgeManager","手机厂商名称: " + brand);
        if (brand.equalsIgnoreCase("HuaWei") || brand.equalsIgnoreCase("HONOR")){
            return updateHuaweiBadge(badgeCount);
        }else if (brand.equalsIgnoreCase("Sony")) {
            return updateSonyBadge(badgeCount);
        } else if (brand.equalsIgnoreCase("HTC")) {
            return updateHtcBadge(badgeCount);
        } else if (brand.equalsIgnoreCase("SamSung") || brand.equalsIgnoreCase("LGE")){
            return updateBadgeCountBroadcast(badgeCount);
        } else if (brand.equalsIgnoreCase("OPPO")) {
            return updateBadgeProvider(badgeCount);
        } else if (brand.equalsIgnoreCase("vivo")){
            return updateVivoBadge(badgeCount);
        }  else if (brand.equalsIgnoreCase("NOVA")) {
            return updateNovaBadge(badgeCount);
        } else {
            return updateNotificationBadge(badgeCount);
        }
    }

    /**
     * Sends a count of 0 through the same brand route. The notification-based routes turn 0 into a
     * cancel, and the others pass 0 to the launcher.
     */
    public boolean clearBadge(){
        return updateBadge(0);
    }

    /**
     * 4 * 60 * 60 * 1000 = 14,400,000, computed as an int well under Integer.MAX_VALUE and then
     * widened to long. Read as milliseconds, that is four hours.
     */
    public long getUpdateInterval(){
        return 4 * 60 * 60 * 1000;
    }

    /**
     * Only reads the server config flag; no method in this class calls it before updating the
     * badge.
     */
    public boolean isBadgeEnabled(){
        return ServerConfigManager.isShortBadgeEnabled();
    }

    /**
     * A bare AsyncQueryHandler subclass with no overridden callbacks, used only so the provider
     * insert runs off the calling thread.
     */
    static class InsertHandler extends AsyncQueryHandler {

        InsertHandler(ContentResolver cr) {
            super(cr);
        }
    }
}
