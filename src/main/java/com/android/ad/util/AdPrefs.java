/*
 * Stores String-keyed maps as Gson JSON strings in a private preferences file reached through
 * AdManager's context. It reads them back with the value type rebuilt from valueClass.
 */
package com.android.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.ad.AdManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

/**
 * String-keyed maps kept as JSON in the ad library's preferences.
 */
public class AdPrefs {
    private static SharedPreferences prefs() {
        return AdManager.getInstance().getContext().getSharedPreferences("android_ad_pref_file", Context.MODE_PRIVATE);
    }

    /**
     * Null when nothing is stored under key.
     */
    public static <T> HashMap<String, T> getMap(String key, Class<T> valueClass) {
        String json = prefs().getString(key, null);
        if (json == null) {
            return null;
        }
        // getParameterized builds HashMap<String, valueClass> at runtime, so values come back as
        // valueClass instead of Gson's default types such as Double or LinkedTreeMap.
        return new Gson().fromJson(json, TypeToken.getParameterized(HashMap.class, String.class, valueClass).getType());
    }

    public static void putMap(String key, HashMap<String, ?> map) {
        // apply writes to disk in the background, but a getMap in the same process sees the new
        // value at once.
        prefs().edit().putString(key, new Gson().toJson(map)).apply();
    }
}
