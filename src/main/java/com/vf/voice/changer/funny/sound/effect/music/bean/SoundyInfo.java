/*
 * Serializable sound item. It has a final core of two icon ids, a name id, a res string and a
 * duration, plus playing and selection flags that setPlaying and setSelect change. Three short
 * constructors pass a mask to the masked one so that omitted arguments take defaults, and every
 * path ends in the full constructor. equals, hashCode and toString cover all twelve fields,
 * including the two mutable flags.
 */
package com.vf.voice.changer.funny.sound.effect.music.bean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.vf.voice.changer.funny.sound.effect.music.R;

import java.io.Serializable;

/**
 * @Description : 音效实体
 */
public final class SoundyInfo implements Serializable {
    private final int smallicon;
    private final int icon;
    private final int name;
    private final String res;
    private final int fileDuration;
    private boolean isPlaying;
    private int bigbg;
    private boolean isOnline;
    private String bgUrl;
    private String fileUrl;
    private String fileMd5;
    private boolean isSelect;

    /**
     * Stores all twelve values as given with no checks; the first five are final and cannot change
     * afterwards.
     */
    public SoundyInfo(int smallicon, int icon, int name, String res, int fileDuration, boolean isPlaying, int bigbg, boolean isOnline, String bgUrl, String fileUrl, String fileMd5, boolean isSelect) {
        this.smallicon = smallicon;
        this.icon = icon;
        this.name = name;
        this.res = res;
        this.fileDuration = fileDuration;
        this.isPlaying = isPlaying;
        this.bigbg = bigbg;
        this.isOnline = isOnline;
        this.bgUrl = bgUrl;
        this.fileUrl = fileUrl;
        this.fileMd5 = fileMd5;
        this.isSelect = isSelect;
    }

    // The shorter forms Kotlin callers use: the arguments left out take their defaults.
    public SoundyInfo(int smallicon, int icon, int name, String res, int fileDuration) {
        // Mask 0xFE0 sets bits 0x20 to 0x800, so all seven trailing values become defaults:
        // isPlaying false, bigbg R.drawable.background_trans_half, isOnline false, the three
        // strings null and isSelect false.
        this(smallicon, icon, name, res, fileDuration, false, 0, false, null, null, null, false, 0xFE0, null);
    }

    public SoundyInfo(int smallicon, int icon, int name, String res, int fileDuration, boolean isPlaying, int bigbg, boolean isOnline, String bgUrl) {
        // Mask 0xE00 defaults only fileUrl, fileMd5 and isSelect, so the passed bigbg is kept. A
        // bigbg of 0 stays 0 here, whereas the five-argument form replaces it with
        // R.drawable.background_trans_half.
        this(smallicon, icon, name, res, fileDuration, isPlaying, bigbg, isOnline, bgUrl, null, null, false, 0xE00, null);
    }

    public SoundyInfo(int smallicon, int icon, int name, String res, int fileDuration, boolean isPlaying, int bigbg, boolean isOnline, String bgUrl, String fileUrl, String fileMd5) {
        // Mask 0x800 defaults only isSelect to false; the other eleven values pass through.
        this(smallicon, icon, name, res, fileDuration, isPlaying, bigbg, isOnline, bgUrl, fileUrl, fileMd5, false, 0x800, null);
    }

    // Each bit set in defaultMask replaces the matching argument with its default value
    public SoundyInfo(int smallicon, int icon, int name, String res, int fileDuration, boolean isPlaying, int bigbg, boolean isOnline, String bgUrl, String fileUrl, String fileMd5, boolean isSelect, int defaultMask, DefaultConstructorMarker marker) {
        // Only bits 0x20 to 0x800 are tested: the first five parameters have no defaults and
        // always pass through, whatever the low bits hold. The marker is never read.
        this(smallicon, icon, name, res, fileDuration, (defaultMask & 0x20) != 0 ? false : isPlaying, (defaultMask & 0x40) != 0 ? R.drawable.background_trans_half : bigbg,
                (defaultMask & 0x80) != 0 ? false : isOnline, (defaultMask & 0x100) != 0 ? null : bgUrl,
                (defaultMask & 0x200) != 0 ? null : fileUrl, (defaultMask & 0x400) != 0 ? null : fileMd5,
                (defaultMask & 0x800) != 0 ? false : isSelect);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SoundyInfo)) {
            return false;
        }
        SoundyInfo other01 = (SoundyInfo) other;
        // Strings compare null-safely; because isPlaying and isSelect are included, two items
        // differing only in play or selection state are unequal.
        return this.smallicon == other01.smallicon &&
                this.icon == other01.icon &&
                this.name == other01.name &&
                Intrinsics.areEqual(this.res, other01.res) &&
                this.fileDuration == other01.fileDuration &&
                this.isPlaying == other01.isPlaying &&
                this.bigbg == other01.bigbg &&
                this.isOnline == other01.isOnline &&
                Intrinsics.areEqual(this.bgUrl, other01.bgUrl)&&
                Intrinsics.areEqual(this.fileUrl, other01.fileUrl)&&
                Intrinsics.areEqual(this.fileMd5, other01.fileMd5)&&
                this.isSelect == other01.isSelect;
    }

    public final String getBgUrl() {
        return this.bgUrl;
    }

    public final int getBigbg() {
        return this.bigbg;
    }

    public final int getFileDuration() {
        return this.fileDuration;
    }

    public final String getFileMd5() {
        return this.fileMd5;
    }

    public final String getFileUrl() {
        return this.fileUrl;
    }

    public final int getIcon() {
        return this.icon;
    }

    public final int getName() {
        return this.name;
    }

    public final String getRes() {
        return this.res;
    }

    public final int getSmallicon() {
        return this.smallicon;
    }

    @Override
    public int hashCode() {
        // Uses the same fields and order as equals, with multiplier 31, 1 or 0 for booleans and 0
        // for null strings; e.g. smallicon 1 and icon 2 start at 1*31+2 = 33. Calling setPlaying
        // or setSelect changes the result, so an item toggled while it is a HashSet element or
        // HashMap key can no longer be found there.
        int i = 31;
        int result = this.smallicon;
        result = result * i + this.icon;
        result = result * i + this.name;
        result = result * i + (this.res != null ? this.res.hashCode() : 0);
        result = result * i + this.fileDuration;
        result = result * i + (this.isPlaying ? 1 : 0);
        result = result * i + this.bigbg;
        result = result * i + (this.isOnline ? 1 : 0);
        result = result * i + (this.bgUrl != null ? this.bgUrl.hashCode() : 0);
        result = result * i + (this.fileUrl != null ? this.fileUrl.hashCode() : 0);
        result = result * i + (this.fileMd5 != null ? this.fileMd5.hashCode() : 0);
        result = result * i + (this.isSelect ? 1 : 0);
        return result;
    }

    public final boolean isOnline() {
        return this.isOnline;
    }

    public final boolean isPlaying() {
        return this.isPlaying;
    }

    public final void setPlaying(boolean playing) {
        this.isPlaying = playing;
    }

    public final void setSelect(boolean select) {
        this.isSelect = select;
    }

    @Override
    public String toString() {
        return "SoundyInfo(smallicon=" + this.smallicon + ", icon=" + this.icon + ", name=" + this.name + ", res=" + this.res + ", fileDuration=" + this.fileDuration + ", isPlaying=" + this.isPlaying + ", bigbg=" + this.bigbg + ", isOnline=" + this.isOnline + ", bgUrl=" + this.bgUrl + ", fileUrl=" + this.fileUrl + ", fileMd5=" + this.fileMd5 + ", isSelect=" + this.isSelect + ")";
    }
}
