/*
 * Lists the interstitial ad positions, pairing each numeric id used by the ad library with the
 * name that keys stored server config.
 */
package com.vf.voice.changer.funny.sound.effect.music.ads.interstitial;

/**
 * 广告开放位置定义
 */

public enum AdPosition {

    POSITION_INTERSTITIAL_AD_SPLASH(0, "interstitial_ad_splash"),
    POSITION_INTERSTITIAL_AD_RESULT(1, "interstitial_ad_result");

    private int id;
    private String name;

    AdPosition(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
