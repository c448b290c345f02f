/*
 * Listens for the close-system-dialogs broadcast and compares its reason extra to tell a home key
 * press from a recent-apps press, but neither branch does anything. Every broadcast it receives,
 * whatever the action, first starts a Flurry analytics session with the application instance.
 */
package com.vf.voice.changer.funny.sound.effect.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

/**
 * Home键广播接收者
 */
public class HomeKeyReceiver extends BroadcastReceiver {
    /**
     * The extra key and the two reason values that the broadcast's reason is compared against.
     */
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";
    String SYSTEM_RECENT_APPS = "recentapps";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        FlurryAgent.onStartSession(ApplicationEx.getInstance());

        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);

            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                // 短按Home键
            } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                // 长按Home键或者 activity切换键
            }
        }
    }
}
