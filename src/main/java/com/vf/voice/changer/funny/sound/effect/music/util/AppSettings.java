/*
 * Applies the stored language choice to a Resources object. init is called with the application,
 * attach is called for each activity, and onLocaleChanged runs again after a system locale change.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

import java.util.Locale;

/**
 * The app's language setting: a language tag kept under "app_language" in the settings
 * preferences, or "auto" (the default) to follow the system language. A fixed language is
 * applied to the application's and each attached activity's resources.
 */
public class AppSettings {

    private static AppSettings instance;

    /**
     * Null only when no context has been given yet.
     */
    public static synchronized AppSettings getInstance(Context context) {
        // Once created, the same instance is returned and the context argument is ignored. Before
        // that, a null context returns null.
        if (instance == null && context != null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public void init(Context context) {
        applyLanguage(context.getResources());
    }

    public void attach(Activity activity) {
        applyLanguage(activity.getResources());
    }

    /**
     * A system locale change resets the application's resources, so a fixed language is applied
     * again.
     */
    public void onLocaleChanged() {
        applyLanguage(ApplicationEx.getInstance().getResources());
    }

    public String getLanguageSetting() {
        return ApplicationEx.getInstance().getSettingPrefs().getString("app_language", "auto");
    }

    /**
     * Returns the raw setting, so "auto" is returned rather than the system language.
     */
    public String getLanguage() {
        return getLanguageSetting();
    }

    private void applyLanguage(Resources res) {
        String language = getLanguageSetting();
        // "auto" leaves the resources as they are, so the system locale stays in effect.
        if ("auto".equals(language)) {
            return;
        }
        Configuration conf = res.getConfiguration();
        // Locale.forLanguageTag expects a BCP 47 tag such as "pt-BR".
        conf.setLocale(Locale.forLanguageTag(language));
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }
}
