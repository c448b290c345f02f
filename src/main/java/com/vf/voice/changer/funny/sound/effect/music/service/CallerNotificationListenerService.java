/*
 * Listens for status-bar notifications and logs each one posted or removed. It also holds a map
 * keyed by notification group: the entry for a notification's group is dropped when that
 * notification is removed, and the map is emptied and released when the service is destroyed.
 */
package com.vf.voice.changer.funny.sound.effect.music.service;

import android.app.Notification;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.ArrayMap;

import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

public class CallerNotificationListenerService extends NotificationListenerService {

    ArrayMap<String, String> notificationGroups = new ArrayMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.log("CallerNotificationListenerService", "onCreate");
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Logger.log("CallerNotificationListenerService", "Notification_RECEIVED");

        sbn.getNotification().getGroup();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Logger.log("CallerNotificationListenerService", "Notification removed");

        Notification notification = sbn.getNotification();
        // ArrayMap allows null keys, so an ungrouped notification with a null group, or a group
        // not in the map, simply removes nothing.
        notificationGroups.remove(notification.getGroup());
    }

    @Override
    public void onDestroy() {
        // Clears the entries before dropping the reference, and both happen before the framework
        // teardown in super.onDestroy.
        notificationGroups.clear();
        notificationGroups = null;
        super.onDestroy();
    }
}
