/*
 * Gives the base SDK typed reads and writes on the app's single preferences file. Every call looks
 * the file up again through ApplicationEx, so the application must already exist.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.codes;

import android.content.SharedPreferences;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;

/**
 * The base SDK's values live in the app's one preferences file (PrefsHelper's).
 */
public class SharedPrefsUtil {

    private static SharedPreferences getPrefs() {
        return PrefsHelper.getPrefs(ApplicationEx.getInstance());
    }

    public static String getString(String key, String def) {
        // As with SharedPreferences in general, reading a key that was stored with another type
        // throws ClassCastException.
        return getPrefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        // commit writes to disk synchronously and blocks the caller until the write finishes. Each
        // put is a separate commit, and the boolean result it returns is not used.
        getPrefs().edit().putString(key, value).commit();
    }

    public static long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public static void putLong(String key, long value) {
        getPrefs().edit().putLong(key, value).commit();
    }

    public static int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        getPrefs().edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        getPrefs().edit().putBoolean(key, value).commit();
    }
}
