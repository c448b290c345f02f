/*
 * Holds one parsed notify entry: direct (1 means show), Play Store URL and text.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.upgrade;

/**
 * 升级提示信息
 */
public class UpgradeNotifyInfo {
    public int direct;
    public String goUrl;
    public String content;
}
