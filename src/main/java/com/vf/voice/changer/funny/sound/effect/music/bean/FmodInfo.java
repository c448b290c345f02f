/*
 * Serializable record for one effect entry. It holds ids and resource ids for its icon, content
 * and background, local and online names or contents, playback flags and an FmodOptions object.
 * Three constructors all end in the full constructor. The no-argument form passes every default,
 * the masked form swaps in a default for each argument whose bit is set, and the full form stores
 * what it gets. After construction, state changes only through the setters. These cover the id,
 * the three resource ids, the local name, the sample rate, the param string and the locked,
 * native, new, online and play flags.
 */
package com.vf.voice.changer.funny.sound.effect.music.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions;

import java.io.Serializable;
import java.util.Map;

/**
 * @Description : 音效
 */
public final class FmodInfo implements Serializable {

    private int id;
    private Map<String, String> onlineContents;
    private Map<String, String> localVoiceNames;
    private String icon;
    private String localVoiceName;
    private int item_icon_res_id;
    /**
     * Defaults to -1 in both default paths, while item_icon_res_id defaults to 0.
     */
    private int item_content_res_id;
    private String onlineContent;
    private boolean isOnline;
    private boolean isNative;
    private String m_desc;
    private String m_param;
    private String m_flurry;
    private boolean isPlay;
    /**
     * The only flag whose default is true; it has a getter but no setter, so it keeps its
     * constructed value.
     */
    private boolean isShow;
    private int bg_res_index;
    private long mSampleRateInHZ;
    private String type;
    /**
     * Defaults to the drawable R.drawable.circle_ff5c5c rather than 0.
     */
    private int item_bg_res_id;
    /**
     * Each default path builds a fresh FmodOptions, so defaulted instances never share one; the
     * full constructor stores the passed reference as is, null included.
     */
    private FmodOptions fmodOptions;
    private boolean isLocked;
    private boolean isNew;

    /**
     * Stores every argument with no checks or copies: the two maps are kept by reference, so later
     * changes by the caller show through getOnlineContents and getLocalVoiceNames.
     */
    public FmodInfo(int id, Map<String, String> onlineContents, Map<String, String> localVoiceNames, String icon, String localVoiceName, int item_icon_res_id, int item_content_res_id, String onlineContent, boolean isOnline, boolean isNative, String m_desc, String m_param, String m_flurry, boolean isPlay, boolean isShow, int bg_res_index, long mSampleRateInHZ, String type, int item_bg_res_id, FmodOptions fmodOptions, boolean isLocked, boolean isNew) {
        this.id = id;
        this.onlineContents = onlineContents;
        this.localVoiceNames = localVoiceNames;
        this.icon = icon;
        this.localVoiceName = localVoiceName;
        this.item_icon_res_id = item_icon_res_id;
        this.item_content_res_id = item_content_res_id;
        this.onlineContent = onlineContent;
        this.isOnline = isOnline;
        this.isNative = isNative;
        this.m_desc = m_desc;
        this.m_param = m_param;
        this.m_flurry = m_flurry;
        this.isPlay = isPlay;
        this.isShow = isShow;
        this.bg_res_index = bg_res_index;
        this.mSampleRateInHZ = mSampleRateInHZ;
        this.type = type;
        this.item_bg_res_id = item_bg_res_id;
        this.fmodOptions = fmodOptions;
        this.isLocked = isLocked;
        this.isNew = isNew;
    }

    // Each bit set in defaultMask replaces the matching argument with its default value
    public FmodInfo(int id, Map<String, String> onlineContents, Map<String, String> localVoiceNames, String icon, String localVoiceName, int item_icon_res_id, int item_content_res_id, String onlineContent, boolean isOnline, boolean isNative, String m_desc, String m_param, String m_flurry, boolean isPlay, boolean isShow, int bg_res_index, long mSampleRateInHZ, String type, int item_bg_res_id, FmodOptions fmodOptions, boolean isLocked, boolean isNew, int defaultMask, DefaultConstructorMarker marker) {
        // Bits follow parameter order, from 0x1 for id to 0x200000 for isNew, and higher bits are
        // ignored. For example, defaultMask 0x4040 sets item_content_res_id to -1 and isShow to
        // true whatever was passed, while every other argument is kept. The marker is never read.
        this((defaultMask & 1) != 0 ? 0 : id, (defaultMask & 2) != 0 ? null : onlineContents, (defaultMask & 4) != 0 ? null : localVoiceNames,
                (defaultMask & 8) != 0 ? null : icon, (defaultMask & 0x10) != 0 ? "" : localVoiceName, (defaultMask & 0x20) != 0 ? 0 : item_icon_res_id,
                (defaultMask & 0x40) != 0 ? -1 : item_content_res_id, (defaultMask & 0x80) != 0 ? "" : onlineContent, (defaultMask & 0x100) != 0 ? false : isOnline,
                (defaultMask & 0x200) != 0 ? false : isNative, (defaultMask & 0x400) != 0 ? "" : m_desc, (defaultMask & 0x800) != 0 ? "" : m_param,
                (defaultMask & 0x1000) != 0 ? "" : m_flurry, (defaultMask & 0x2000) != 0 ? false : isPlay, (defaultMask & 0x4000) != 0 ? true : isShow,
                (defaultMask & 0x8000) != 0 ? 0 : bg_res_index, (defaultMask & 0x10000) != 0 ? 0L : mSampleRateInHZ, (defaultMask & 0x20000) != 0 ? "" : type,
                (defaultMask & 0x40000) != 0 ? R.drawable.circle_ff5c5c : item_bg_res_id, (defaultMask & 0x80000) != 0 ? new FmodOptions() : fmodOptions,
                (defaultMask & 0x100000) != 0 ? false : isLocked, (defaultMask & 0x200000) != 0 ? false : isNew);
    }

    public FmodInfo() {
        // Same result as the masked constructor with all 22 bits set (0x3FFFFF): every field takes
        // its default.
        this(0, null, null, null, "", 0, -1, "", false, false, "", "", "", false, true, 0, 0, "", R.drawable.circle_ff5c5c, new FmodOptions(), false, false);
    }

    public FmodOptions getFmodOptions() {
        return fmodOptions;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public int getItem_content_res_id() {
        return item_content_res_id;
    }

    public int getItem_icon_res_id() {
        return item_icon_res_id;
    }

    public String getLocalVoiceName() {
        return localVoiceName;
    }

    public Map<String, String> getLocalVoiceNames() {
        return localVoiceNames;
    }

    public long getMSampleRateInHZ() {
        return mSampleRateInHZ;
    }

    public String getM_param() {
        return m_param;
    }

    public Map<String, String> getOnlineContents() {
        return onlineContents;
    }

    /**
     * isLocked, isNew, isOnline, isNative and isPlay all default to false in both default paths.
     */
    public boolean isLocked() {
        return isLocked;
    }

    public boolean isNative() {
        return isNative;
    }

    public boolean isNew() {
        return isNew;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setItem_bg_res_id(int item_bg_res_id) {
        this.item_bg_res_id = item_bg_res_id;
    }

    public void setItem_content_res_id(int item_content_res_id) {
        this.item_content_res_id = item_content_res_id;
    }

    public void setItem_icon_res_id(int item_icon_res_id) {
        this.item_icon_res_id = item_icon_res_id;
    }

    public void setLocalVoiceName(String localVoiceName) {
        this.localVoiceName = localVoiceName;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public void setMSampleRateInHZ(long mSampleRateInHZ) {
        this.mSampleRateInHZ = mSampleRateInHZ;
    }

    public void setM_param(String param) {
        this.m_param = param;
    }

    public void setNative(boolean aNative) {
        isNative = aNative;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public void setPlay(boolean play) {
        isPlay = play;
    }

    /**
     * Named getPlay rather than isPlay, unlike the other boolean getters; it reads the field that
     * setPlay writes.
     */
    public boolean getPlay() {
        return isPlay;
    }

    public int getItem_bg_res_id() {
        return item_bg_res_id;
    }
}
