/*
 * Decides whether an interstitial ad may be loaded or shown for a numbered position, using the
 * per-position parameters from AdManager's server config, and drives an AdLoader through load and
 * show. loadInterstitialAd checks the delay after install, the interval since the last show and
 * the show-count cap, then creates an AdLoader, stores it in AdManager's per-position slot and
 * reports the outcome through AdStateListener. showInterstitialAd later reads that same slot,
 * repeats the interval and cap checks, and on a successful show records the count and time in
 * AdPrefs maps keyed by position name. Clearing the slot on close or failure lets the next load
 * build a fresh loader.
 */
package com.android.ad.interstitalAd;

import android.content.Context;
import android.os.Handler;

import com.android.ad.AdManager;
import com.android.ad.interstitalAd.listener.AdEventListener;
import com.android.ad.interstitalAd.listener.AdStateListener;
import com.android.ad.util.AdPrefs;
import com.android.ad.util.LogUtil;

import java.util.HashMap;
import java.util.List;

public class InterstitialAdHelper {
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * initializes this class; runnables posted through it, such as the delayed success callback in
     * loadInterstitialAdInternal, run on that thread.
     */
    private static Handler mainHandler = new Handler();

    
    /**
     * 获取广告位名称
     */
    public static String getPositionName(int position) {
        // The name is the key in every AdPrefs count and time map, so positions without server
        // parameters all share the single key "null".
        InterstitialAdServerParamBean interstitialParam = AdManager.getInstance()
                .getServerConfig().getInterstitialParam(position);
        return interstitialParam == null ? "null" : interstitialParam.adPositionName;
    }

    /**
     * 显示插屏广告
     */
    public static void showInterstitialAd(int position, AdEventListener
            listener) {
        // The checks run in a fixed order, and the first that fails ends the call with onAdError:
        // the server flag, the presence of ad ids, a stored loader, the interval since the last
        // show, then the show-count cap. Only when all of them pass is the stored loader asked to
        // show.
        String positionName = getPositionName(position);
        // When isServerEnabled() returns true, the stored loader for the position is dropped
        // before the error callback, so a later show finds an empty slot.
        if (AdManager.getInstance().getServerConfig().isServerEnabled()) {
            LogUtil.logError("InterstitialAdHelper",
                    "成功订阅去除广告，不显示插屏广告 positionName:" + positionName);
            AdManager.getInstance().putInterstitialAd(null, position);
            if (listener != null) {
                listener.onAdError(position, false, "成功订阅去除广告，不显示插屏广告");
            }
            return;
        }
        //1.没有广告ID，则开关没开
        if (hasAdIds(position) == false) {
            // hasAdIds treats the position as enabled when its enable flag is 1 or when any
            // regular or custom id list is non-empty; a position with no server parameters always
            // ends here.
            if (listener != null) {
                listener.onAdError(position, false, "插屏广告开关没开");
            }
            return;
        }
        if (isCustomInterstitialAd(position)) {

        } else {
            // The slot is written by loadInterstitialAdInternal as soon as a load starts, not only
            // when it succeeds. It is cleared again on total load failure, on close, or on a show
            // failure without keepAd.
            AdLoader adLoader = AdManager.getInstance().getInterstitialAd(position);
            //2.插屏广告未加载成功或者加载失败，则回调失败
            if (adLoader == null) {
                // Reaching here means that no load was started for this position, that the last
                // load failed, or that the ad was closed or dropped after a show.
                LogUtil.logError("InterstitialAdHelper",
                        "showInterstitialAd position:" + positionName + " " +
                                "AdShowFailed 插屏广告" + "未加载成功或者加载失败");
                //广告返回为空
                AdManager.getInstance().putInterstitialAd(null, position);
                if (listener != null) {
                    listener.onAdError(position, false, "插屏广告未加载成功或者加载失败");
                }
                return;
            }
            //3.检查是否在显示间隔时间内，如果是，则回调失败
            if (isInIntervalShowTime(position, false)) {
                // Uses the regular interval and last-show time. The stored time reads as 0 when
                // there is no recorded show, so this blocks only within intervalShowTime minutes
                // of an actual show.
                LogUtil.logError("InterstitialAdHelper",
                        "showInterstitialAd position:" + positionName + " " +
                                "插屏广告显示间隔时间未到");
                if (listener != null) {
                    listener.onAdError(position, false, "显示插屏广告显示间隔时间未到");
                }
                return;
            }
            //4.检查是否超过最大显示次数，如果是，则回调失败
            if (isShowCountExceeded(position, false)) {
                // A negative showMaxCount means there is no cap, and a cap of 0 blocks every show.
                LogUtil.logError("InterstitialAdHelper",
                        "showInterstitialAd position:" + positionName + " " +
                                "插屏广告超过最大显示次数");
                if (listener != null) {
                    listener.onAdError(position, false,
                            "插屏广告超过最大显示次数");
                }
                return;
            }

            //5.调用adLoader的show方法
            adLoader.show(new AdLoader.OnShowListener() {

                // Closing frees the slot, so the next loadInterstitialAd finds a null loader,
                // which isAdLoadable treats as loadable, and builds a new AdLoader.
                @Override
                public void onAdClosed() {
                    LogUtil.logDebug("InterstitialAdHelper",
                            "showInterstitialAd onAdClosed");
                    AdManager.getInstance().putInterstitialAd(null, position);
                    if (listener != null) {
                        listener.onAdClosed(position, false);
                    }
                }

                @Override
                public void onShowFailed(String s, boolean keepAd) {
                    LogUtil.logDebug("InterstitialAdHelper",
                            "showInterstitialAd onAdShowFailed e:" + s);
                    // keepAd decides whether the loader stays in the slot; when it is kept, a
                    // later showInterstitialAd can try the same loader again.
                    if (!keepAd) {
                        AdManager.getInstance().putInterstitialAd(null, position);
                    }
                    if (listener != null) {
                        listener.onAdError(position, false, s);
                    }
                }

                @Override
                public void onShown() {
                    LogUtil.logDebug("InterstitialAdHelper",
                            "showInterstitialAd onAdShow");
                    // The count and the time are written only in onShown, not when the show is
                    // requested, so a failed show uses up neither the cap nor the interval.
                    // Example: with showMaxCount 3 and two recorded shows, this onShown stores 3,
                    // and the next call fails the cap check.
                    incrementShowCount(position, false);
                    saveLastShowTime(position, false);
                    if (listener != null) {
                        // A successful display is reported to the caller through onAdLoaded.
                        listener.onAdLoaded(position, false);
                    }
                }
            });

        }

    }

    /**
     * 加载插屏广告
     */
    public static void loadInterstitialAd(Context context, int position, boolean autoShow, AdStateListener listener) {
        // Each early exit calls onAdStateChanged with false right away, so a skipped load is
        // reported the same way as a failed one.
        String positionName = getPositionName(position);
        if (AdManager.getInstance().getServerConfig().isServerEnabled()) {
            LogUtil.logError("InterstitialAdHelper",
                    "成功订阅去除广告，不加载插屏广告 positionName:" + positionName);
            if (listener != null) {
                listener.onAdStateChanged(position,false, false);
            }
            return;
        }
        // isCustomInterstitialAd returns false for every position, so the checks below read the
        // regular block and its pref maps.
        boolean isCustomAd = isCustomInterstitialAd(position);
        //1.在延迟显示时间内，则不用加载
        if (isInDelayShowTime(position, isCustomAd)) {
            // This window is measured from the install time, not from the last show.
            LogUtil.logError("InterstitialAdHelper",
                    "loadInterstitialAd position:" + positionName + " " + (isCustomAd ?
                            "自定义插屏广告" : "插屏广告") + "延迟加载");
            if (listener != null) {
                listener.onAdStateChanged(position,false, isCustomAd);
            }
            return;
        }
        //2.检查是否在显示间隔时间内，如果是，则不用加载
        if (isInIntervalShowTime(position, isCustomAd)) {
            // Checking the interval and cap before any loader exists avoids fetching an ad that
            // showInterstitialAd would refuse anyway.
            LogUtil.logError("InterstitialAdHelper",
                    "loadInterstitialAd position:" + positionName + " " + (isCustomAd ?
                            "自定义插屏广告" : "插屏广告") + "显示间隔时间未到");
            if (listener != null) {
                listener.onAdStateChanged(position,false, isCustomAd);
            }
            return;
        }
        //3.检查是否超过最大显示次数，如果是，则不用加载
        if (isShowCountExceeded(position, isCustomAd)) {
            // This is the same cap rule as in showInterstitialAd: a count at or above showMaxCount
            // stops the load, and a negative cap never does.
            LogUtil.logError("InterstitialAdHelper",
                    "loadInterstitialAd position:" + positionName + " " + (isCustomAd ?
                            "自定义插屏广告" : "插屏广告") + "超过最大显示次数");
            if (listener != null) {
                listener.onAdStateChanged(position,false, isCustomAd);
            }
            return;
        }
        //4.开始加载广告
        if (!isCustomAd) {
            LogUtil.logDebug("InterstitialAdHelper",
                    "loadInterstitialAd 开始加载插屏广告");
            loadInterstitialAdInternal(context, position, autoShow, listener, false);
        }

    }


    /**
     * What happens depends on the loader already in the slot. If the slot is empty, or holds a
     * loader with no valid ad that is not loading, a fresh AdLoader is created. A loader holding a
     * valid ad reports success after 2 seconds without reloading. A loader that is still loading
     * reports false at once, and its running load is left alone.
     */
    private static void loadInterstitialAdInternal(Context context, int position, boolean autoShow, final AdStateListener listener, final boolean
            isCustomAd) {
        // needReload stays true on the two paths whose callback comes later. It is set false only
        // for a loader that is still loading, which triggers the immediate false callback below.
        boolean needReload = true;
        AdLoader adLoader = AdManager.getInstance().getInterstitialAd(position);
        if (isAdLoadable(adLoader)) {
            HashMap<String, List<String>> adIdsMap =
                    getAdIdsMap(position, isCustomAd);
            // The id lists are logged only when AdManager is in debug mode.
            if (AdManager.getInstance().isDebug()) {
                if (adIdsMap != null) {
                    for (String key : adIdsMap.keySet()) {
                        LogUtil.logDebug("InterstitialAdHelper", "adIdsMap key:"
                                + key + ",adids:" + adIdsMap.get(key));
                    }
                }

            }
            // The new loader replaces any stale one and is put into the slot before load() is
            // called. A second request arriving meanwhile therefore finds this loader in the slot
            // and goes through isAdLoadable instead of the empty-slot case.
            adLoader = new AdLoader(context, position, adIdsMap, autoShow);
            AdManager.getInstance().putInterstitialAd(adLoader, position);
            adLoader.load(new AdLoader.OnLoadListener() {
                @Override
                public void onAllFailed() {
                    // On onAllFailed the slot is emptied, so the next showInterstitialAd fails
                    // with the not-loaded error and the next load starts from scratch.
                    AdManager.getInstance().putInterstitialAd(null, position);
                    if (listener != null) {
                        listener.onAdStateChanged(position,false, isCustomAd);
                    }
                }

                @Override
                public void onLoaded(AdLoader adLoader) {
                    // Stores the loader handed to the callback, overwriting the one put in the
                    // slot before load().
                    AdManager.getInstance().putInterstitialAd(adLoader, position);
                    if (listener != null) {
                        listener.onAdStateChanged(position,true, isCustomAd);
                    }
                }
            });
        } else if (adLoader.hasValidAd()) {
            //此时广告还在，直接调用成功
            mainHandler.postDelayed(new Runnable() {
                // Posting through mainHandler with a 2000 ms delay makes the success report for an
                // already loaded ad arrive later on the handler's thread, not inside this call.
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdStateChanged(position,true, isCustomAd);
                    }

                }
            }, 2000L);
        } else {
            needReload = false;
        }
        if (!needReload) {
            //广告加载失败，触发回调
            if (listener != null) {
                // Reached only on the still-loading path; the running load reports its own result
                // to the listener captured when it started, not to this caller's listener.
                listener.onAdStateChanged(position,false, isCustomAd);
            }

        }
    }

    /**
     * 插屏广告是否可重载
     */
    private static boolean isAdLoadable(AdLoader adLoader) {
        // An empty slot counts as loadable. Otherwise a reload is allowed only when the loader has
        // no valid ad and is not loading; for example, isValid false and isLoading true gives
        // false.
        if (adLoader == null) {
            return true;
        }
        boolean isValid = adLoader.hasValidAd();
        boolean isLoading = adLoader.isLoading();
        LogUtil.logDebug("InterstitialAdHelper",
                "isInterstitialAdReload isValid:" + isValid + ",isLoading:" + isLoading);
        return !isValid && !isLoading;
    }

    /**
     * 获取对应插屏广告的加载方式
     */
    public static int getAdLoadMethod(int position) {
        // Returns 0 when the position has no server parameters.
        InterstitialAdServerParamBean interstitialParam = AdManager.getInstance()
                .getServerConfig().getInterstitialParam(position);
        int adLoadMethod = 0;
        if (interstitialParam != null) {
            adLoadMethod = interstitialParam.adLoadMethod;
        }
        return adLoadMethod;
    }

    /**
     * 是否包含广告id
     */
    private static boolean hasAdIds(int position) {
        // Missing server parameters give false. An enable flag of exactly 1 returns true before
        // any list is read. Otherwise the result is true if any of the ten lists (five from the
        // regular block, five from the custom block) is non-null and non-empty. Example: all
        // regular lists empty and one custom list with a single id gives true.
        InterstitialAdServerParamBean interstitialParam = AdManager.getInstance()
                .getServerConfig().getInterstitialParam(position);
        boolean hasAdIds = false;
        List<String> fbAdIds;
        List<String> adMobAdIds;
        List<String> adMobAdxIds;
        List<String> applovinAdIds;
        List<String> publisherAdIds;
        if (interstitialParam != null) {
            //列表开关打开，代表着有广告
            if (interstitialParam.isInterstitialAdEnable == 1) {
                return true;
            }
            // Either block may be null, and its lists then count as absent.
            InterstitialAdServerParamBean.InterstitialAd interstitialAd = interstitialParam
                    .interstitialAd;
            InterstitialAdServerParamBean.CustomInterstitialAd customInterstitialAd =
                    interstitialParam.customInterstitialAd;

            //插屏广告
            if (interstitialAd != null) {
                fbAdIds = interstitialAd.fbAdIds;
                adMobAdIds = interstitialAd.adMobAdIds;
                adMobAdxIds = interstitialAd.adMobAdxIds;
                applovinAdIds = interstitialAd.applovinAdIds;
                publisherAdIds = interstitialAd.publisherAdIds;
            } else {
                fbAdIds = null;
                adMobAdIds = null;
                adMobAdxIds = null;
                applovinAdIds = null;
                publisherAdIds = null;
            }
            //自定义插屏广告
            List<String> customFbAdIds = null;
            List<String> customAdMobAdIds = null;
            List<String> customAdMobAdxIds = null;
            List<String> customApplovinAdIds = null;
            List<String> customPublisherAdIds = null;
            if (customInterstitialAd != null) {
                customFbAdIds = customInterstitialAd.fbAdIds;
                customAdMobAdIds = customInterstitialAd.adMobAdIds;
                customAdMobAdxIds = customInterstitialAd.adMobAdxIds;
                customApplovinAdIds = customInterstitialAd.applovinAdIds;
                customPublisherAdIds = customInterstitialAd.publisherAdIds;
            }
            if ((fbAdIds != null && fbAdIds.size() > 0) || (adMobAdIds != null && adMobAdIds.size
                    () > 0) || (adMobAdxIds != null && adMobAdxIds.size() > 0) || (applovinAdIds != null && applovinAdIds.size() > 0) || (publisherAdIds != null && publisherAdIds.size() > 0) || (customFbAdIds != null && customFbAdIds.size() > 0)
                    || (customAdMobAdIds != null &&
                    customAdMobAdIds.size() > 0) || (customAdMobAdxIds != null &&
                    customAdMobAdxIds.size() > 0) || (customApplovinAdIds != null &&
                    customApplovinAdIds.size() > 0) || (customPublisherAdIds != null &&
                    customPublisherAdIds.size() > 0)) {
                hasAdIds = true;
            }

        }
        return hasAdIds;
    }

    /**
     * 是否超过了最大显示次数
     */
    private static boolean isShowCountExceeded(int position, boolean isCustomAd) {
        // Takes showMaxCount from the regular or the custom block and compares the stored count to
        // it with >=. Example: a cap of 2 with a stored count of 2 gives true, and a cap of 0
        // gives true even with no shows, because a missing count reads as 0.
        InterstitialAdServerParamBean interstitialParam = AdManager.getInstance()
                .getServerConfig().getInterstitialParam(position);
        if (isCustomAd) {
            if (interstitialParam != null) {
                if (interstitialParam.customInterstitialAd != null) {
                    // A negative cap means unlimited and returns before the stored count is read.
                    if (interstitialParam.customInterstitialAd.showMaxCount < 0) {
                        return false;
                    }
                    int currentShowCount = getShowCount(position, true);
                    int maxShowCount = interstitialParam.customInterstitialAd.showMaxCount;
                    if (maxShowCount == 0) {
                        LogUtil.logError("InterstitialAdHelper",
                                "loadInterstitialAd position:" + getPositionName(position) + ","
                                        + "自定义插屏显示的最大次数为0，不显示自定义插屏");
                    } else {
                        LogUtil.logDebug("InterstitialAdHelper",
                                "loadInterstitialAd 显示自定义插屏广告" + " position:" + getPositionName
                                        (position) + ","
                                        + "currentShowCount:" + currentShowCount + "," +
                                        "maxShowCount:"
                                        + maxShowCount);
                    }


                    return (currentShowCount >= interstitialParam
                            .customInterstitialAd.showMaxCount);
                }
            }
        } else {
            if (interstitialParam != null && interstitialParam.interstitialAd != null) {
                if (interstitialParam.interstitialAd.showMaxCount < 0) {
                    return false;
                }
                int currentShowCount = getShowCount(position, false);
                int maxShowCount = interstitialParam.interstitialAd.showMaxCount;
                if (maxShowCount == 0) {
                    LogUtil.logError("InterstitialAdHelper",
                            "loadInterstitialAd " + "position:" + getPositionName(position) + ","
                                    + "插屏显示的最大次数为0，不显示插屏");
                } else {
                    LogUtil.logDebug("InterstitialAdHelper",
                            "loadInterstitialAd " + "显示插屏广告" + " position:" + getPositionName
                                    (position) + ","
                                    + "currentShowCount:" + currentShowCount + "," +
                                    "maxShowCount:"
                                    + maxShowCount);
                }
                return (getShowCount(position, false) >= interstitialParam
                        .interstitialAd.showMaxCount);
            }
        }
        // A missing config or a missing sub-block counts as exceeded, while the delay and interval
        // checks treat either as not blocking.
        return true;
    }

    /**
     * 获取当前的展示次数
     */
    private static int getShowCount(int position, boolean isCustomAd) {
        // Reads the whole count map from AdPrefs and looks up this position's name; a missing map
        // and a missing entry both read as 0.
        String countKey = isCustomAd ? "clean_pref_key_custom_interstitial_ad_show_count_map"
                : "clean_pref_key_interstitial_ad_show_count_map";
        HashMap<String, Integer> showCountMap =
                AdPrefs
                        .getMap(countKey, Integer.class);
        int currentShowCount;
        //没有显示记录则显示为0
        if (showCountMap == null) {
            currentShowCount = 0;
        } else {
            Integer temp = showCountMap.get(getPositionName(position));
            currentShowCount = temp == null ? 0 : temp.intValue();
        }
        return currentShowCount;
    }

    /**
     * Returns false for every position, so loadInterstitialAd and showInterstitialAd use only the
     * regular block and the non-custom pref keys.
     */
    private static boolean isCustomInterstitialAd(int position) {
        return false;
    }

    /**
     * 每显示一次记录显示的次数
     */
    private static void incrementShowCount(int position, boolean isCustomAd) {
        // Read-modify-write of the whole map: it is loaded, the entry for this position name is
        // raised by one, and the full map is written back under the same key. A missing entry
        // starts from 0, so the first show stores 1.
        String countKey = isCustomAd ? "clean_pref_key_custom_interstitial_ad_show_count_map"
                : "clean_pref_key_interstitial_ad_show_count_map";
        HashMap<String, Integer> interstitialAdShowTimesMap =
                AdPrefs
                        .getMap(countKey, Integer.class);
        if (interstitialAdShowTimesMap == null) {
            interstitialAdShowTimesMap = new HashMap<>();
        }
        Integer currentShowCount =
                interstitialAdShowTimesMap.get(getPositionName(position));
        if (currentShowCount == null) {
            currentShowCount = 0;
        }
        currentShowCount++;
        interstitialAdShowTimesMap.put(getPositionName(position), currentShowCount);
        AdPrefs
                .putMap(countKey, interstitialAdShowTimesMap);
    }

    /**
     * 是否在延迟显示时间内
     */
    private static boolean isInDelayShowTime(int position, boolean isCustomAd) {
        // Missing parameters or a missing block return false, so loading is not held back.
        InterstitialAdServerParamBean interstitialParam = AdManager.getInstance()
                .getServerConfig().getInterstitialParam(position);
        if (interstitialParam == null || (isCustomAd ? interstitialParam.customInterstitialAd :
                interstitialParam.interstitialAd) == null) {
            return false;
        }
        long installTime = AdManager.getInstance().getServerConfig().getInstallTime();
        // The multiplication is done in long, so large minute values do not overflow int. Example:
        // a delay of 5 gives 300000 ms, and loading waits until 5 minutes after getInstallTime().
        long delayTime =
                (isCustomAd ? interstitialParam.customInterstitialAd.delayShowTime :
                        interstitialParam.interstitialAd.delayShowTime) * 60000L;
        return (System.currentTimeMillis() - installTime) < delayTime;
    }


    /**
     * 检查是否在显示间隔时间
     */
    private static boolean isInIntervalShowTime(int position, boolean isCustomAd) {
        // The window runs from the last recorded show for this position name. Example:
        // intervalShowTime 3 gives 180000 ms, and a show 60000 ms ago gives 60000 < 180000, so the
        // result is true. With no recorded show, the last time reads as 0, so the elapsed value is
        // the full current time in milliseconds.
        InterstitialAdServerParamBean interstitialParam = AdManager.getInstance()
                .getServerConfig().getInterstitialParam(position);
        if (interstitialParam == null || (isCustomAd ? interstitialParam.customInterstitialAd :
                interstitialParam.interstitialAd) == null) {
            return false;
        }
        long intervalTime = (isCustomAd ? interstitialParam
                .customInterstitialAd.intervalShowTime :
                interstitialParam.interstitialAd.intervalShowTime) * 60000L;
        return (System.currentTimeMillis() - getLastShowTime(position, isCustomAd)) <
                intervalTime;
    }

    /**
     * 获取对应广告标示最后一次显示的时间
     */
    private static long getLastShowTime(int position, boolean isCustomAd) {
        // Uses the same per-name lookup as getShowCount, giving 0 for a missing map or entry.
        String lastShowTimeKey = isCustomAd ? "clean_pref_key_custom_interstitial_ad_last_show_time_map"
                : "clean_pref_key_interstitial_ad_last_show_time_map";
        HashMap<String, Long> lastShowTimeMap =
                AdPrefs.getMap(lastShowTimeKey, Long.class);
        long lastShowTime = 0;
        if (lastShowTimeMap != null) {
            Long temp = lastShowTimeMap.get(getPositionName(position));
            lastShowTime = temp == null ? 0 : temp.longValue();
        }
        return lastShowTime;
    }

    /**
     * 保存最后一次的显示时间
     */
    private static void saveLastShowTime(int position, boolean isCustomAd) {
        // Follows the same read-modify-write pattern as incrementShowCount: it loads the map,
        // creates one if it is missing, and writes the whole map back.
        String lastShowTimeKey = isCustomAd ? "clean_pref_key_custom_interstitial_ad_last_show_time_map"
                : "clean_pref_key_interstitial_ad_last_show_time_map";
        HashMap<String, Long> lastShowTimeMap =
                AdPrefs.getMap(lastShowTimeKey, Long.class);
        if (lastShowTimeMap == null) {
            lastShowTimeMap = new HashMap<>();
        }
        // Stores the current wall-clock time in milliseconds; isInIntervalShowTime measures from
        // this value, so changing the device clock shifts the interval.
        lastShowTimeMap.put(getPositionName(position), System.currentTimeMillis());
        AdPrefs.putMap(lastShowTimeKey, lastShowTimeMap);
    }

    /**
     * 获取广告标示的对应Ids
     */
    private static HashMap<String, List<String>> getAdIdsMap(int position, boolean
            isCustomAd) {
        // Missing server config or missing parameters return an empty map. Otherwise all five
        // provider keys are put, each mapped to the chosen block's list, which may be null, and
        // the map goes to the AdLoader constructor as is.
        HashMap<String, List<String>> adIdsMap = new HashMap<>();
        AdManager.AdServerConfig adServerConfig = AdManager.getInstance().getServerConfig();
        if (adServerConfig == null) {
            return adIdsMap;
        }
        InterstitialAdServerParamBean interstitialAdServerParamBean = adServerConfig
                .getInterstitialParam(position);
        if (interstitialAdServerParamBean != null) {
            if (isCustomAd) {
                adIdsMap.put("facebook", interstitialAdServerParamBean
                        .customInterstitialAd.fbAdIds);
                adIdsMap.put("admob", interstitialAdServerParamBean
                        .customInterstitialAd.adMobAdIds);
                adIdsMap.put("admob_adx", interstitialAdServerParamBean
                        .customInterstitialAd.adMobAdxIds);
                adIdsMap.put("applovin", interstitialAdServerParamBean
                        .customInterstitialAd.applovinAdIds);
                adIdsMap.put("ad_publisher", interstitialAdServerParamBean
                        .customInterstitialAd.publisherAdIds);
            } else {
                adIdsMap.put("facebook", interstitialAdServerParamBean
                        .interstitialAd.fbAdIds);
                adIdsMap.put("admob", interstitialAdServerParamBean
                        .interstitialAd.adMobAdIds);
                adIdsMap.put("admob_adx", interstitialAdServerParamBean
                        .interstitialAd.adMobAdxIds);
                adIdsMap.put("applovin", interstitialAdServerParamBean
                        .interstitialAd.applovinAdIds);
                adIdsMap.put("ad_publisher", interstitialAdServerParamBean
                        .interstitialAd.publisherAdIds);

            }
        }
        return adIdsMap;
    }

}
