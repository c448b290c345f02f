/*
 * Mutable record of a saved voice file, identified by its path in equals and hashCode, with public
 * fields read and written directly.
 */
package com.vf.voice.changer.funny.sound.effect.music.bean;

import android.text.TextUtils;

import java.io.File;

//我的音效
public class SavedVoiceInfo implements Cloneable {
    public boolean isPlay;
    public File file;
    public long duration;
    public String path;
    public String title;
    public String fileName;
    public int progress;
    public String icon;
    public int item_icon_res_id;
    public int id;


    @Override
    public boolean equals(Object obj) {


        if (obj != null && obj instanceof SavedVoiceInfo) {
            SavedVoiceInfo osf = (SavedVoiceInfo) obj;
            // Path equality decides only when both paths are non-null; with either one null, only
            // the same instance is equal, which matches the identity fallback in hashCode.
            if (this.path != null && osf.path != null) {
                return !TextUtils.isEmpty(this.path) && this.path.equals(osf.path);
            }
        }

        return super.equals(obj);
    }

    /**
     * Matches equals: the path's hash, or the object's own when the path is null.
     */
    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : super.hashCode();
    }
}
