/*
 * Static helpers that read and write int, long, boolean and string values in the single private
 * preferences file android_recorder_voice_changer, reached through the application instance. Each
 * put call commits synchronously on the calling thread and ignores whether the write succeeded.
 */
package com.vf.voice.changer.funny.sound.effect.music.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

public final class PrefsHelper {

    public static int getInt(String key, int def) {

        // Assumes ApplicationEx.getInstance() is already set; only getLong falls back to the
        // default when it is null.
        return getPrefs(ApplicationEx.getInstance()).getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getEditor(ApplicationEx.getInstance()).putInt(key, value).commit();
    }

    public static long getLong(String key, long def) {
        ApplicationEx applicationEx = ApplicationEx.getInstance();
        if (applicationEx == null) {
            return def;
        }
        return getPrefs(ApplicationEx.getInstance()).getLong(key, def);
    }

    public static void putLong(String key, long value) {
        getEditor(ApplicationEx.getInstance()).putLong(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs(ApplicationEx.getInstance()).getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getEditor(ApplicationEx.getInstance()).putBoolean(key, value).commit();
    }

    public static void putString(String key, String value) {
        getEditor(ApplicationEx.getInstance()).putString(key, value).commit();
    }

    public static SharedPreferences getPrefs(Context context) {
        // Changing this name points every reader and writer at a different file, cutting them off
        // from values stored before.
        return context.getSharedPreferences("android_recorder_voice_changer", Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }
}
