/*
 * Runs one blocking GET and hands the same body to three consumers. The bean part is saved for
 * ServerConfigManager, and the ad and upgrade parts go to AdsManager and AppUpgradeManager. The
 * fetch time is saved too. Callers must keep it off the main thread, as
 * ServerConfigManager.refreshParams does.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam;

import com.google.gson.Gson;
import com.vf.voice.changer.funny.sound.effect.music.ads.AdsManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.ServerRequestManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.SharedPrefsUtil;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.bean.ServerParamBean;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.upgrade.AppUpgradeManager;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the server's parameters (one JSON object: the ServerParamBean fields, the ad configs and
 * appUpgradeConfigParam) and stores them. A failed fetch leaves the stored values.
 */
public class ServerConfigLoader {

    /**
     * The address always passes through resolveUrl, so the vc.server property can redirect it.
     */
    private static final String PARAM_URL = "https://statistics.server.example/server_param.py";

    public static boolean load() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ServerConfigManager.resolveUrl(PARAM_URL)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // On a non-200 status the method returns before anything is stored. The second
            // getResponseCode call, in the log line, returns the cached status.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.error("ServerConfigLoader", "load http " + conn.getResponseCode());
                return false;
            }
            String body = ServerRequestManager.readBody(conn.getInputStream());
            ServerParamBean bean = new Gson().fromJson(body, ServerParamBean.class);
            // Re-serialising the bean keeps only the fields ServerParamBean declares. Gson drops
            // the other fields, so the stored value always has the bean's shape.
            SharedPrefsUtil.putString(ServerConfigManager.KEY_PARAMS, new Gson().toJson(bean));
            // The time is stamped only after the parameters are stored. That way fetchParamIfStale
            // measures staleness from the last successful load.
            SharedPrefsUtil.putLong(ServerConfigManager.KEY_LAST_FETCH, System.currentTimeMillis());
            // AdsManager and AppUpgradeManager each get the raw body and pick out their own parts.
            AdsManager.saveConfig(body);
            AppUpgradeManager.saveUpgradeConfig(body);
            return true;
        } catch (Exception e) {
            Logger.error("ServerConfigLoader", "load e:" + e.getMessage());
            return false;
        }
    }
}
