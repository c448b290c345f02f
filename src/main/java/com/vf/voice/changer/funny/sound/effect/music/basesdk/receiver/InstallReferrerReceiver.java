/*
 * Receives the install broadcast and copies its "referrer" extra into the shared preferences under
 * "install_referrer".
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.SharedPrefsUtil;

/**
 * Stores the referrer of the com.android.vending.INSTALL_REFERRER broadcast, where
 * AnalyticsManager.getReferrer reads it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        // An empty or missing extra leaves any earlier referrer in place. A later non-empty
        // referrer overwrites it.
        if (!TextUtils.isEmpty(referrer)) {
            SharedPrefsUtil.putString("install_referrer", referrer);
        }
    }
}
