/*
 * When the user unlocks the device (ACTION_USER_PRESENT), this asks AppUpgradeManager to show an
 * upgrade notification if one is due. Any exception is caught and logged so that it is not thrown
 * out of onReceive.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vf.voice.changer.funny.sound.effect.music.basesdk.upgrade.AppUpgradeManager;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

public class UserPresentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger.info("UserPresentReceiver", "UserPresentReceiver user present");
                AppUpgradeManager.showUpgradeNotifyIfNeeded();
            }
        } catch (Exception e) {
            Logger.error("UserPresentReceiver", "exception: " + e.getMessage());
        }
    }

}
