/*
 * Builds the two request bodies. Both start from one shared set of fields: the package and
 * version, the attribution values from AnalyticsManager, the OS level, the language and the
 * install time. Each builder then adds its own fields. ServerRequestManager.post turns the result
 * into an encrypted form.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.codes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The JSON bodies of the statistics requests. "req" tells the server which one it gets: "active"
 * (the daily post) or "channel" (channel attribution).
 */
public class RequestJsonBuilder {

    /**
     * Reads from the application context, so ApplicationEx must be created before any request body
     * is built.
     */
    private static JSONObject createBaseJson(String req) throws Exception {
        Context context = ApplicationEx.getInstance();
        // getPackageInfo throws NameNotFoundException. The public builders catch it and rethrow it
        // as a RuntimeException.
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        JSONObject json = new JSONObject();
        json.put("req", req);
        json.put("pkg", context.getPackageName());
        json.put("ver_code", info.versionCode);
        json.put("ver_name", info.versionName);
        json.put("ch", AnalyticsManager.getChannel());
        json.put("sub_ch", AnalyticsManager.getSubChannel());
        json.put("referrer", AnalyticsManager.getReferrer());
        json.put("gaid", AnalyticsManager.getGaid(context));
        json.put("os_ver", Build.VERSION.SDK_INT);
        // Locale.toString gives forms such as "en_US", which are not BCP 47 tags.
        json.put("lang", Locale.getDefault().toString());
        // firstInstallTime is in milliseconds since the epoch.
        json.put("install_time", info.firstInstallTime);
        return json;
    }

    public static JSONObject createAnalyticsJson() {
        try {
            JSONObject json = createBaseJson("active");
            // Reads the launcher counter under the key "app_launcher_count". It is 0 when nothing
            // has been stored yet.
            json.put("launcher_count", SharedPrefsUtil.getInt("app_launcher_count", 0));
            json.put("new_user", AnalyticsManager.isNewUser());
            return json;
        } catch (Exception e) {
            // Checked failures, from the package lookup or JSONObject.put, reach the caller
            // unchecked. Callers get either a complete body or an exception, never a partial one.
            throw new RuntimeException(e);
        }
    }

    public static JSONObject createChannelJson() {
        try {
            JSONObject json = createBaseJson("channel");
            json.put("channel_status", AnalyticsManager.getChannelStatus());
            return json;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
