/*
 * Sorting with it puts the most recently modified file first. A missing file reports lastModified
 * 0, so such files sort last.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import java.io.File;
import java.util.Comparator;

/**
 * Orders files newest first by last-modified time.
 */
public class FileAgeComparator implements Comparator<File> {

    @Override
    public int compare(File f1, File f2) {
        return Long.compare(f2.lastModified(), f1.lastModified());
    }
}
