/*
 * Gives the rest of the app typed views of the stored server parameters and decides when to fetch
 * them again. It also owns resolveUrl, which every HTTP call in the app passes through. Each
 * getter parses the stored JSON afresh, so values saved by ServerConfigLoader show up on the next
 * read without any cache to clear.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.SharedPrefsUtil;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.bean.ServerParamBean;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

/**
 * The server's parameters as the app reads them, and when they are fetched again.
 */
public class ServerConfigManager {

    /**
     * Package-private so that ServerConfigLoader writes to the same keys these getters read.
     */
    static final String KEY_PARAMS = "server_param_bean";
    static final String KEY_LAST_FETCH = "last_fetch_server_param_time";
    private static final String PRIVACY_URL = "https://statistics.server.example/privacy.html";

    /**
     * The one setting for server addresses: when the system property vc.server is set (e.g.
     * http://127.0.0.1:8089), it replaces the url's scheme://host[:port]; otherwise url is returned.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("vc.server");
        if (server == null || server.isEmpty()) return url;
        return url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", server);
    }

    // Stored parameters, or the bean's defaults before the first fetch.
    static ServerParamBean getParams() {
        // "{}" gives a bean that holds only its declared defaults.
        return new Gson().fromJson(SharedPrefsUtil.getString(KEY_PARAMS, "{}"), ServerParamBean.class);
    }

    // Fetches on a worker thread when the stored parameters are older than the refresh interval.
    public static void refreshParams() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                fetchParamIfStale(false);
            }
        });
    }

    /**
     * Blocks the calling thread while fetching. Without force, a fetch within
     * server_param_refresh_interval_mins of the last successful one is skipped.
     */
    public static void fetchParamIfStale(boolean force) {
        long last = SharedPrefsUtil.getLong(KEY_LAST_FETCH, 0L);
        // The interval is converted from minutes to milliseconds: 60 minutes gives 3 600 000 ms. A
        // stored time of 0, meaning never fetched, makes the difference large enough to fetch. An
        // interval of 0 fetches every time.
        if (!force && System.currentTimeMillis() - last < getParams().server_param_refresh_interval_mins * 60 * 1000L) {
            Logger.info("ServerConfigManager", "fetchParamIfStale skipped, last:" + last);
            return;
        }
        // The result is not used. A failed load leaves the stored time unchanged, so the next call
        // tries again.
        ServerConfigLoader.load();
    }

    // 1: the privacy page; otherwise the feedback page.
    public static String getServerUrl(int type) {
        if (type == 1) {
            // An empty or missing privacy URL falls back to PRIVACY_URL. The feedback URL has no
            // default.
            return resolveUrl(TextUtils.isEmpty(getParams().url_s_privacy) ? PRIVACY_URL : getParams().url_s_privacy);
        }
        return resolveUrl(getParams().url_s_feedback);
    }

    public static boolean isShowToolbar() {
        // These flags count as on only when the stored int is exactly 1. Any other value means
        // off.
        return getParams().is_show_toolbar == 1;
    }

    public static long getSplashAdRefreshTime() {
        return getParams().splash_ad_refresh_time;
    }

    public static boolean isShowRateOnLeft() {
        return getParams().is_show_rate_on_left == 1;
    }

    public static boolean isBillingEnabled() {
        return getParams().is_enable_billing == 1;
    }

    public static boolean isShortBadgeEnabled() {
        return getParams().is_ebable_short_badge == 1;
    }
}
