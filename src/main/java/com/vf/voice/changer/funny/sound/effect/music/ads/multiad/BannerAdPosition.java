/*
 * Lists six ad slots, each with a numeric id that keys the ad caches and a name that finds its
 * entry in the stored server config.
 */
package com.vf.voice.changer.funny.sound.effect.music.ads.multiad;

public enum BannerAdPosition {

    POSITION_AD_HOME(0, "ad_home"),
    POSITION_AD_AUDIO_RECORD(1, "ad_audio_record"),
    POSITION_AD_RESULT(2, "ad_result"),
    POSITION_AD_RELAX_MEDIA(3, "ad_relax_media"),
    POSITION_AD_SWIPE(4, "ad_swipe"),

    POSITION_AD_EXIT_APP_DIALOG(5, "ad_exit_app_dialog");

    private int id;
    private final String positionName;

    BannerAdPosition(int id, String positionName) {
        this.id = id;
        this.positionName = positionName;
    }

    public int getId() {
        return id;
    }

    public String getPositionName() {
        return positionName;
    }

}
