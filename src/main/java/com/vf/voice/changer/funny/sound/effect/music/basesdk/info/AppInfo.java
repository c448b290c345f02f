/*
 * Forwards to AnalyticsManager, so the ad setup sees the same channel and sub-channel values that
 * the statistics requests send.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.info;

import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager;

/**
 * The app's attribution ids as the ad setup takes them: the channel and the sub channel.
 */
public class AppInfo {

    public static String getTelId() {
        return AnalyticsManager.getChannel();
    }

    public static String getSubChannelId() {
        return AnalyticsManager.getSubChannel();
    }
}
