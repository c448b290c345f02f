/*
 * Mutable record of a saved video file whose identity is its path: equals and hashCode both key on
 * path when it is set.
 */
package com.vf.voice.changer.funny.sound.effect.music.bean;

import android.text.TextUtils;

import java.io.File;

//已保存的视频
public class SavedVideoInfo {
    public boolean isPlay;
    public String title;

    public File file;
    public String path;
    public int progress;
    public String fileName;


    @Override
    public boolean equals(Object obj) {


        // Path comparison applies only when both paths are non-null; if either is null, equality
        // falls back to Object identity.
        if (obj != null && obj instanceof SavedVideoInfo) {
            SavedVideoInfo osf = (SavedVideoInfo) obj;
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
