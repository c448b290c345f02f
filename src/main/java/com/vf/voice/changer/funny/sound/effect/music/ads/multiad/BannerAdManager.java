/*
 * Decides whether and how multi-layer banner ads load for each position, using server config that
 * saveServerConfig parses from a response and stores under one prefs key. getServerParam and
 * getPriorityList read that stored map back by position name. loadMultiAd and preloadMultiAd both
 * go through loadMultiAdInternal, which checks the ad-free flag, the stored config and
 * MultiAdLimiter before wrapping the caller's callback in a MultiLayerAdManager and starting its
 * load. Preloaded managers are cached in AdManager by position id; showPreloadedAd moves a cached
 * ad's view into a layout and then clears that cache slot.
 */
package com.vf.voice.changer.funny.sound.effect.music.ads.multiad;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.ad.AdManager;
import com.android.ad.multiLayerLoadAd.MultiAdLimiter;
import com.android.ad.multiLayerLoadAd.MultiAdServerParamBean;
import com.android.ad.multiLayerLoadAd.MultiLayerAd;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.android.ad.util.AdPrefs;
import com.android.ad.util.LogUtil;
import com.google.gson.Gson;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdManager {

    /**
     * Fallback network order for getPriorityList, which returns a clone so callers cannot change
     * this list.
     */
    private static ArrayList<String> defaultPriorities = new ArrayList<String>() {
        {
            add("admob_banner");
            add("admob_native");
            add("facebook_banner");
            add("facebook_native");
            add("ad_publisher_native");
            add("ad_publisher_banner");
        }
    };
    /**
     * On-screen load: the manager is not marked as a preload and not cached in AdManager; returns
     * null whenever a check blocks loading.
     */
    public static MultiLayerAdManager loadMultiAd(BannerAdPosition position, View adView, boolean needAddAdView, MultiLayerAd multiLayerAdCallback) {
        return loadMultiAdInternal(position, adView, false, needAddAdView, multiLayerAdCallback);
    }

    private static MultiLayerAdManager loadMultiAdInternal(BannerAdPosition position, View adView, boolean isPreload, boolean needAddAdView, MultiLayerAd multiLayerAdCallback) {
        if (position == null) {
            return null;
        }
        // When isLoadEnabled() returns true, loading is skipped, the same check preloadMultiAd and
        // showPreloadedAd make.
        if (AdManager.getInstance().getProvider().isLoadEnabled()) {
            LogUtil.logError("MultiAdManager", "成功订阅去除广告，不加载多层广告 positionName:" + position.getPositionName());
            return null;
        }
        int posId = position.getId();
        // With no stored config for this position nothing loads, so saveServerConfig must have
        // stored a matching entry first.
        MultiAdServerParamBean multiAdServerParamBean = getServerParam(posId);
        if (multiAdServerParamBean == null) {
            return null;
        }
        LogUtil.logDebug("MultiAdManager", "loadMultiAdvertisement multiAdServerParamBean:" + multiAdServerParamBean.toString() + ",postion:" + position);
        // The interval check runs before the count check; either one blocks the load and returns
        // null.
        if (MultiAdLimiter.isInShowInterval(posId)) {
            LogUtil.logError("MultiAdManager", "loadMultiAdvertisement position:" + position.getPositionName() + " 多层广告显示间隔时间未到");
            return null;
        }
        if (MultiAdLimiter.isShowLimitReached(posId)) {
            LogUtil.logError("MultiAdManager", "loadMultiAdvertisement position:" + position.getPositionName() + " 多层广告显示已超过最大次数");
            return null;
        }
        // The callback is first dereferenced here, after every check, so a null callback fails
        // only when loading would go ahead. init runs before the manager wraps it, so position,
        // view, flags and config are set when loadNextAd starts.
        multiLayerAdCallback.init(posId, adView, isPreload, needAddAdView, multiAdServerParamBean);
        MultiLayerAdManager multiLayerAdManager = new MultiLayerAdManager(multiLayerAdCallback);
        if (isPreload) {
            // Only preloads are cached; this replaces any earlier manager for the same id, which
            // is where preloadMultiAd and showPreloadedAd look it up.
            AdManager.getInstance().putMultiLayerAd(multiLayerAdManager, position.getId());
        }
        // Loading starts right away; the manager is returned at once, whatever the load's outcome.
        multiLayerAdManager.loadNextAd(true);
        return multiLayerAdManager;
    }

    /**
     * Flattens the "ad_external" group: each child key holding a JSON object becomes one bean in
     * the given map under that child key. A null map is replaced by a new one, a null group
     * returns the map unchanged, and non-object children or beans that Gson returns as null are
     * skipped. A child key equal to an existing key overwrites that entry.
     */
    private static HashMap<String, MultiAdServerParamBean> parseServerParams(JSONObject extendObj, HashMap<String, MultiAdServerParamBean> multiAdServerParamBeanHashMap) throws JSONException {
        if (multiAdServerParamBeanHashMap == null) {
            multiAdServerParamBeanHashMap = new HashMap<>();
        }

        if (extendObj == null) {
            return multiAdServerParamBeanHashMap;
        }
        Iterator<String> iterator = extendObj.keys();
        while (iterator.hasNext()) {
            String adExternalChildKey = iterator.next();
            JSONObject adExternalChildObj = extendObj.optJSONObject(adExternalChildKey);
            if (adExternalChildObj != null) {
                MultiAdServerParamBean multiAdServerParamBeanTemp = new Gson().fromJson(adExternalChildObj.toString(), MultiAdServerParamBean.class);
                if (multiAdServerParamBeanTemp != null) {
                    LogUtil.logDebug("MultiAdManager", "saveMultiAdServerConfigParam addHashMap key:" + adExternalChildKey + ",mEnable:" + multiAdServerParamBeanTemp.isMultiAdEnable + ",adPriorityList:" + multiAdServerParamBeanTemp.adPriorityList);
                    multiAdServerParamBeanHashMap.put(adExternalChildKey, multiAdServerParamBeanTemp);
                }
            }
        }

        return multiAdServerParamBeanHashMap;
    }

    /**
     * Never returns null: a stored list that is null, empty or contains "none" anywhere is
     * replaced by a copy of defaultPriorities, and an exception while reading is printed and
     * treated as no list. For example, a stored ["admob_native","none"] yields the six defaults,
     * while getServerParam keeps that position enabled because its first entry is not "none".
     */
    public static List<String> getPriorityList(int position) {
        List<String> types = null;
        try {
            types = getStoredPriorities(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Fall back to the default order when nothing usable is stored
        if (types == null || types.size() <= 0 || types.contains("none")) {
            types = (ArrayList<String>) defaultPriorities.clone();
        }

        // List.remove(Object) drops only the first null, so a list holding two nulls still returns
        // one.
        if (types.contains(null)) {
            types.remove(null);
        }
        return types;
    }

    /**
     * Preloads at most one ad per position. Nothing happens when the position is null, the user is
     * ad-free, the preload limit is reached, or the cached manager still counts as valid or
     * loading. The internal preload flag is always true.
     */
    public static void preloadMultiAd(BannerAdPosition mAdPosition, boolean needAddAdView, MultiLayerAd multiLayerAdCallback) {
        if (mAdPosition == null) {
            LogUtil.logError("MultiAdManager", "preloadMultiAdvertisement 广告位置为null");
            return;
        }

        if (AdManager.getInstance().getProvider().isLoadEnabled()) {
            LogUtil.logError("MultiAdManager", "成功订阅去除广告，不预加载多层广告 positionName:" + mAdPosition.getPositionName());
            return;
        }

        if (MultiAdLimiter.isPreloadLimitReached(mAdPosition.getId())) {
            LogUtil.logError("MultiAdManager", "preloadMultiAdvertisement position" + mAdPosition.getPositionName() + "已经超过预加载的最大次数，不再预加载广告");
            return;
        }

        // The cached manager, if any, is the one loadMultiAdInternal stored for this id during an
        // earlier preload.
        MultiLayerAdManager multiLayerAdManager = AdManager.getInstance().getMultiLayerAd(mAdPosition.getId());

        LogUtil.logDebug("dada 222", "11231313123 MultiAdvertisement preloadMultiAdvertisement multiAdvertisement:" + multiLayerAdManager + ",mAdPosition:" + mAdPosition.getId());

        if (shouldReload(multiLayerAdManager)) {
            // A new layout_advertisement view with no parent is inflated from the application's
            // base context and serves as the ad container.
            loadMultiAdInternal(mAdPosition, LayoutInflater.from(ApplicationEx.getInstance().getBaseContext()).inflate(R.layout.layout_advertisement, null), true, needAddAdView, multiLayerAdCallback);
        }

    }

    /**
     * Parses a server response and stores the result under the prefs key that getServerParam and
     * getStoredPriorities read. Each top-level key becomes a bean under that name, while
     * "ad_external" is flattened through parseServerParams. If "multi_ad_server_config_param" is
     * missing, nothing is written and the earlier config stays. Any exception is logged and stops
     * the save, so nothing from that response is written; this includes a top-level value that is
     * not an object, since adSiteObj is then null and toString throws.
     */
    public static void saveServerConfig(String response) {
        try {
            JSONObject rsJsonObject = new JSONObject(response);
            JSONObject multiAdServerConfigParamJsonObject = rsJsonObject.optJSONObject("multi_ad_server_config_param");
            if (multiAdServerConfigParamJsonObject == null) {
                return;
            }
            LogUtil.logDebug("MultiAdManager", "saveMultiAdServerConfigParam multi_ad_server_config_param:" + multiAdServerConfigParamJsonObject);
            HashMap<String, MultiAdServerParamBean> multiAdServerParamBeanHashMap = new HashMap<>();
            Iterator<String> iterator = multiAdServerConfigParamJsonObject.keys();
            while (iterator.hasNext()) {
                String adSite = iterator.next();
                JSONObject adSiteObj = multiAdServerConfigParamJsonObject.optJSONObject(adSite);
                if ("ad_external".equals(adSite)) {
                    multiAdServerParamBeanHashMap = parseServerParams(adSiteObj, multiAdServerParamBeanHashMap);
                } else {
                    String adSiteJsonStr = adSiteObj.toString();
                    MultiAdServerParamBean multiAdServerParamBeanTemp = new Gson().fromJson(adSiteJsonStr, MultiAdServerParamBean.class);
                    if (multiAdServerParamBeanTemp != null) {
                        LogUtil.logDebug("MultiAdManager", "saveMultiAdServerConfigParam addHashMap key:" + adSite + ",mEnable:" + multiAdServerParamBeanTemp.isMultiAdEnable + ",adPriorityList:" + multiAdServerParamBeanTemp.adPriorityList);
                        // If an "ad_external" child and a top-level site share a key, whichever is
                        // processed later wins.
                        multiAdServerParamBeanHashMap.put(adSite, multiAdServerParamBeanTemp);
                    }
                }
            }
            AdPrefs.putMap("clean_pref_key_multi_ad_server_config_param_map", multiAdServerParamBeanHashMap);
        } catch (Exception e) {
            LogUtil.logError("MultiAdManager", "saveMultiAdServerConfigParam e:" + e.getMessage());
        }
    }

    /**
     * Returns true when nothing is cached, or when isCacheValid() and isHighPriority() both return
     * false.
     */
    private static boolean shouldReload(MultiLayerAdManager multiAdvertisement) {
        if (multiAdvertisement == null) {
            return true;
        }

        boolean isValid = multiAdvertisement.isCacheValid();
        boolean isLoading = multiAdvertisement.isHighPriority();

        LogUtil.logDebug("MultiAdManager", "MultiAdvertisement isMultiAdReload isValid:" + isValid + ",isLoading:" + isLoading);

        // A cached manager that is still valid or still loading blocks another preload for the
        // same position.
        boolean isReload = !isValid && !isLoading;

        if (!isReload) {
            LogUtil.logDebug("MultiAdManager", "MultiAdvertisement is valid or is loading,not reload");
        }
        return isReload;
    }

    /**
     * position must be non-null. Returns false when there is no stored config or isMultiAdEnable
     * is not 1, which covers priority lists that getServerParam disables. Otherwise it returns
     * true as soon as any of the seven id groups exists with a non-empty high, medium or normal
     * id; for example, a config whose only id is fbNativeAdIds.medium returns true.
     */
    public static boolean hasAnyAdIds(BannerAdPosition position) {
        MultiAdServerParamBean multiAdServerParamBean = getServerParam(position.getId());
        if (multiAdServerParamBean == null) {
            return false;
        }

        boolean isEnable = multiAdServerParamBean.isMultiAdEnable == ISMULTIADENABLE;
        if (!isEnable) {
            return false;
        }

        MultiAdServerParamBean.AdmobBannerIds admobBannerIds = multiAdServerParamBean.admobBannerIds;
        MultiAdServerParamBean.AdmobNativeIds admobNativeIds = multiAdServerParamBean.admobNativeIds;
        MultiAdServerParamBean.FbBannerAdIds fbBannerIds = multiAdServerParamBean.fbBannerAdIds;
        MultiAdServerParamBean.FbNativeAdIds fbNativeIds = multiAdServerParamBean.fbNativeAdIds;
        MultiAdServerParamBean.PublisherBannerIds publisherBannerIds = multiAdServerParamBean.publisherBannerIds;
        MultiAdServerParamBean.PublisherNativeIds publisherNativeIds = multiAdServerParamBean.publisherNativeIds;
        MultiAdServerParamBean.MopubAdIds mopubAdIds = multiAdServerParamBean.mopubAdIds;

        boolean isBannerEnable = (admobBannerIds != null) && (!TextUtils.isEmpty(admobBannerIds.high) || !TextUtils.isEmpty(admobBannerIds.medium) || !TextUtils.isEmpty(admobBannerIds.normal));
        boolean isNativeEnable = (admobNativeIds) != null && (!TextUtils.isEmpty(admobNativeIds.high) || !TextUtils.isEmpty(admobNativeIds.medium) || !TextUtils.isEmpty(admobNativeIds.normal));
        boolean isFbBannerEnable = fbBannerIds != null && (!TextUtils.isEmpty(fbBannerIds.high) || !TextUtils.isEmpty(fbBannerIds.medium) || !TextUtils.isEmpty(fbBannerIds.normal));
        boolean isFbNativeEnable = fbNativeIds != null && (!TextUtils.isEmpty(fbNativeIds.high) || !TextUtils.isEmpty(fbNativeIds.medium) || !TextUtils.isEmpty(fbNativeIds.normal));
        boolean isPublisherBannerEnable = publisherBannerIds != null && (!TextUtils.isEmpty(publisherBannerIds.high) || !TextUtils.isEmpty(publisherBannerIds.medium) || !TextUtils.isEmpty(publisherBannerIds.normal));
        boolean isPublisherNativeEnable = publisherNativeIds != null && (!TextUtils.isEmpty(publisherNativeIds.high) || !TextUtils.isEmpty(publisherNativeIds.medium) || !TextUtils.isEmpty(publisherNativeIds.normal));
        boolean isMoPubEnable = mopubAdIds != null && (!TextUtils.isEmpty(mopubAdIds.high) || !TextUtils.isEmpty(mopubAdIds.medium) || !TextUtils.isEmpty(mopubAdIds.normal));

        return isBannerEnable || isNativeEnable || isFbBannerEnable || isFbNativeEnable || isPublisherBannerEnable || isPublisherNativeEnable || isMoPubEnable;
    }

    /**
     * isMultiAdEnable value that turns multi-layer ads on; getServerParam writes 0 to turn a
     * position off.
     */
    static final int ISMULTIADENABLE = 1;

    /**
     * Returns true only when a cached preload was placed into the layout, whose existing children
     * are removed first so only the ad view remains.
     */
    public static boolean showPreloadedAd(BannerAdPosition mAdPosition, LinearLayout adBannerLinearLayout) {
        if (mAdPosition == null || adBannerLinearLayout == null) {
            return false;
        }

        if (AdManager.getInstance().getProvider().isLoadEnabled()) {
            LogUtil.logError("MultiAdManager", "成功订阅去除广告，不显示预加载多层广告 positionName:" + mAdPosition.getPositionName());
            return false;
        }

        MultiLayerAdManager multiLayerAdManager = AdManager.getInstance().getMultiLayerAd(mAdPosition.getId());

        // Only a loaded ad that is still valid is shown, not one still loading.
        if (multiLayerAdManager == null || !multiLayerAdManager.isCacheValid()) {
            return false;
        }

        View preloadAdView = multiLayerAdManager.getHost().getAdView();
        adBannerLinearLayout.removeAllViews();
        adBannerLinearLayout.addView(preloadAdView);

        String multiLayerAdKey = multiLayerAdManager.getHost().getPriorityKey();
        // Only AdMob keys fire onAdShown here; for AdDisplay's exit dialog callback this also
        // clears its stored callback.
        if ("admob_native".equals(multiLayerAdKey) || "admob_banner".equals(multiLayerAdKey)) {
            multiLayerAdManager.getHost().onAdShown();
            if ("admob_native".equals(multiLayerAdKey)) {
                LogUtil.logDebug(multiLayerAdManager.getTag(), "onAdShow admob native");
            } else {
                LogUtil.logDebug(multiLayerAdManager.getTag(), "onAdShow admob banner");
            }
        }
        // Visibility is set only on this success path; every early return leaves the layout
        // untouched.
        adBannerLinearLayout.setVisibility(View.VISIBLE);
        // The preloaded ad is consumed once shown
        AdManager.getInstance().putMultiLayerAd(null, mAdPosition.getId());

        return true;
    }

    /**
     * Finds the enum entry for the id and reads the stored map under that entry's name; an unknown
     * id, a missing map or a missing entry gives null. The prefs map is read once per call, inside
     * the matching iteration.
     */
    public static MultiAdServerParamBean getServerParam(int positionId) {
        for (BannerAdPosition position : BannerAdPosition.values()) {
            int posId = position.getId();
            if (posId != positionId) {
                continue;
            }
            HashMap<String, MultiAdServerParamBean> multiAdServerParamBeanHashMap = AdPrefs.getMap("clean_pref_key_multi_ad_server_config_param_map", MultiAdServerParamBean.class);
            if (multiAdServerParamBeanHashMap != null) {
                MultiAdServerParamBean multiAdServerParamBean = multiAdServerParamBeanHashMap.get(position.getPositionName());
                if (multiAdServerParamBean != null) {
                    // A stored priority list starting with "none" disables multi-layer ads for this
                    // position; getPriorityList would have replaced it by the default order.
                    List<String> types = multiAdServerParamBean.adPriorityList;
                    if (types == null || types.size() <= 0 || "none".equals(types.get(0))) {
                        // Null or empty lists also disable the position; the change is made on the
                        // bean returned to the caller.
                        multiAdServerParamBean.isMultiAdEnable = 0;
                    }
                }
                return multiAdServerParamBean;
            }
        }
        return null;
    }

    /**
     * Same lookup as getServerParam but returns the raw list, without the "none" handling; null
     * means no map or no entry.
     */
    private static List<String> getStoredPriorities(int position) {
        HashMap<String, MultiAdServerParamBean> multiAdServerParamBeanHashMap = AdPrefs.getMap("clean_pref_key_multi_ad_server_config_param_map", MultiAdServerParamBean.class);
        if (multiAdServerParamBeanHashMap != null) {
            MultiAdServerParamBean multiAdServerParamBean = multiAdServerParamBeanHashMap.get(BannerAdManager.getPositionName(position));
            if (multiAdServerParamBean != null) {
                return multiAdServerParamBean.adPriorityList;
            }
        }
        return null;
    }

    /**
     * Linear scan over the enum; an id with no match returns the empty string it started with.
     */
    public static String getPositionName(int positionId) {
        String positionName = "";
        for (BannerAdPosition position : BannerAdPosition.values()) {
            int posId = position.getId();
            if (posId == positionId) {
                positionName = position.getPositionName();
                break;
            }
        }
        return positionName;
    }

}
