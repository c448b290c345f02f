/*
 * Stores server-delivered interstitial ad config and answers the ad library's lookups from it.
 * saveConfig turns the interstitial_ad_server_config_param object into a map from position name to
 * bean and saves it in AdPrefs. getBean and getAdPriorityList read that map back by AdPosition
 * name. When a position has no usable entry, getBean falls back to the server config set in
 * AdsManager.initAds, and getAdPriorityList falls back to a built-in list.
 */
package com.vf.voice.changer.funny.sound.effect.music.ads.interstitial;

import android.content.Context;

import com.android.ad.AdManager;
import com.android.ad.interstitalAd.InterstitialAdHelper;
import com.android.ad.interstitalAd.InterstitialAdServerParamBean;
import com.android.ad.interstitalAd.listener.AdEventListener;
import com.android.ad.interstitalAd.listener.AdStateListener;
import com.android.ad.util.AdPrefs;
import com.android.ad.util.LogUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * 插屏广告管理类
 */
public class InterstitialAdManager {

    /**
     * A failure while loading is printed and treated as no list. A null or empty list, or one with
     * "none" anywhere, is replaced by the defaults, so a stored ["facebook","none"] returns
     * ["admob","facebook","ad_publisher"].
     */
    public static List<String> getAdPriorityList(int position) {
        List<String> nameList = null;
        try {
            nameList = loadPriorityList(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nameList == null || nameList.size() <= 0 || nameList.contains("none")) {
            // A copy is handed out so a caller that changes the list cannot alter the shared
            // defaults.
            nameList = (List<String>) defaultPriorityList.clone();
        }
        return nameList;
    }

    // 默认插屏广告的优先级列表
    private static ArrayList<String> defaultPriorityList = new ArrayList<String>() {{
        // Static initialization finishes before any static method runs, so getAdPriorityList never
        // sees this list unset even though it is declared later.
        add("admob");
        add("facebook");
        add("ad_publisher");
    }};

    public static void loadAd(Context context, AdPosition position, boolean isInland) {

        // 插屏广告位置为 null，此时请检查代码
        if (position == null) {
            LogUtil.logError("InterstitialAdManager", "广告位置为null");
            return;
        }

        loadAd(context, position, isInland, null);
    }

    public static void loadAd(Context context, AdPosition position, boolean isInland, AdStateListener listener) {
        // 插屏广告位置为 null，此时请检查代码
        if (position == null) {
            LogUtil.logError("InterstitialAdManager", "广告位置为null");
            return;
        }

        InterstitialAdHelper.loadInterstitialAd(context, position.getId(), isInland, listener);
    }

    public static void showAd(AdPosition position, AdEventListener listener) {
        // 插屏广告位置为 null，此时请检查代码
        if (position == null) {
            LogUtil.logError("InterstitialAdManager", "广告位置为null");
            return;
        }

        InterstitialAdHelper.showInterstitialAd(position.getId(), listener);
    }

    /**
     * Each successful save replaces the whole stored map; if the key is missing or parsing throws,
     * the earlier map stays as it was.
     */
    public static void saveConfig(String jsonData) {
        final String tag = "InterstitialAdManager";
        final String InterstitialAdServerConfigParamKey = "interstitial_ad_server_config_param";
        // 插屏广告配置数据
        JSONObject jsonObjectNew = null;
        try {
            jsonObjectNew = new JSONObject(jsonData).optJSONObject(InterstitialAdServerConfigParamKey);
            if (jsonObjectNew == null){
                return;
            }
            LogUtil.logDebug(tag, "saveInterstitialAdConfigParam " + InterstitialAdServerConfigParamKey + ":" + jsonObjectNew);
            HashMap<String, InterstitialAdServerParamBean> map = new HashMap<>();
            // Keys must be AdPosition names such as interstitial_ad_splash, because getBean and
            // loadPriorityList look entries up by name.
            Iterator<String> keys = jsonObjectNew.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject object = jsonObjectNew.optJSONObject(key);
                Gson gson = new Gson();
                InterstitialAdServerParamBean interstitialAdServerParamBean = gson.fromJson(object.toString(), InterstitialAdServerParamBean.class);
                // Entries that Gson maps to null are left out of the saved map.
                if (interstitialAdServerParamBean != null) {
                    LogUtil.logDebug(tag, "saveInterstitialAdConfigParam addHashMap key:" + key + ",mEnable:" + interstitialAdServerParamBean.isInterstitialAdEnable + ",adPriorityList:" + interstitialAdServerParamBean.adPriorityList);
                    map.put(key, interstitialAdServerParamBean);
                }
            }
            // 保存数据
            AdPrefs.putMap("clean_pref_key_interstitial_ad_server_config_param_map", map);
        } catch (Exception e) {
            LogUtil.logError(tag, "saveInterstitialAdConfigParam e:" + e.getMessage());
        }
    }

    /**
     * Returns an empty string for an id that no AdPosition has: 1 gives interstitial_ad_result, 5
     * gives "".
     */
    public static String getPositionName(int position) {
        String positionName = "";
        for (AdPosition pos : AdPosition.values()) {
            if (position == pos.getId()) {
                positionName = pos.getName();
                break;
            }
        }
        return positionName;
    }

    /**
     * The id is first matched to an AdPosition, and the search stops at that match whether or not
     * a bean is found. A stored bean whose list is null, empty or starts with "none" comes back
     * disabled, so ["none","admob"] sets isInterstitialAdEnable to 0. Without a bean the
     * server-config fallback is used, which requires AdsManager.initAds to have run.
     */
    public static InterstitialAdServerParamBean getBean(int position) {
        InterstitialAdServerParamBean bean = null;
        out:
        for (AdPosition pos : AdPosition.values()) {
            if (pos.getId() == position) {
                HashMap<String, InterstitialAdServerParamBean> map = AdPrefs.getMap("clean_pref_key_interstitial_ad_server_config_param_map", InterstitialAdServerParamBean.class);
                if (map != null) {
                    bean = map.get(pos.getName());
                    if (bean != null) {
                        // The stored list: getAdPriorityList swaps one holding "none" for the defaults.
                        List<String> list = bean.adPriorityList;
                        if (list == null || list.size() <= 0 || "none".equals(list.get(0))) {
                            bean.isInterstitialAdEnable = 0;
                        }
                        break out;
                    }
                }
                // Reached when no map is stored or it has no entry for this name; bean stays null
                // and the fallback below decides.
                break out;
            }
        }
        if (bean == null) {
            // For id 0 the fallback is AdsManager's built-in splash bean; other ids get null.
            bean = AdManager.getInstance().getServerConfig().getFallbackInterstitialParam(position);
            LogUtil.logDebug("InterstitialAdManager", "getInterstitialAdServerParamBean default interstitialAdServerParamBean:" + bean + ",position:" + position);
        } else {
            LogUtil.logDebug("InterstitialAdManager", "getInterstitialAdServerParamBean interstitialAdServerParamBean:" + bean + ",position:" + position);
        }
        return bean;
    }

    /**
     * Returns null when no map is stored or it has no entry for the position's name, including the
     * empty name given for an unknown id.
     */
    private static List<String> loadPriorityList(int position) {
        List<String> nameList = null;
        HashMap<String, InterstitialAdServerParamBean> map = AdPrefs.getMap("clean_pref_key_interstitial_ad_server_config_param_map", InterstitialAdServerParamBean.class);
        if (map != null) {
            InterstitialAdServerParamBean interstitialAdServerParamBean = map.get(getPositionName(position));
            if (interstitialAdServerParamBean != null) {
                nameList = interstitialAdServerParamBean.adPriorityList;
            }
        }
        return nameList;
    }

}
