/*
 * Reads and writes single values in one private SharedPreferences file, using BillingManager's
 * stored context for the key-based getters and setters.
 */
package com.android.billing2;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billing.BillingManager;

public final class PreferenceHelper {

    /**
     * Every accessor goes through this one file name, so all keys share a single namespace.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(
                "android_billing_pref_file", Context.MODE_PRIVATE);
    }

    public static long getLong2(String key, long defaultValue) {
        // The getters fall back to the default when BillingManager has no context yet.
        if (BillingManager.getInstance().getContext() == null) return defaultValue;

        return getPrefs(BillingManager.getInstance().getContext()).getLong(key, defaultValue);
    }

    public static String getString2(String key, String defaultVal) {
        if (BillingManager.getInstance().getContext() == null) return defaultVal;

        return getPrefs(BillingManager.getInstance().getContext()).getString(key, defaultVal);
    }

    public static boolean getBoolean2(String key, boolean defaultVal) {
        if (BillingManager.getInstance().getContext() == null) return defaultVal;

        return getPrefs(BillingManager.getInstance().getContext()).getBoolean(key, defaultVal);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        return getPrefs(context).edit();
    }

    public static void putLong2(String key, long v) {
        // The setters need BillingManager's context to be set; commit writes synchronously and its
        // result is ignored.
        getEditor(BillingManager.getInstance().getContext()).putLong(key, v).commit();
    }

    public static void putString2(String key, String v) {
        getEditor(BillingManager.getInstance().getContext()).putString(key, v).commit();
    }

    public static void putBoolean2(String key, boolean v) {
        getEditor(BillingManager.getInstance().getContext()).putBoolean(key, v).commit();
    }
}
