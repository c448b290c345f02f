/*
 * Loads interstitial ads for every id in adIds at the same time and reports one winner chosen by
 * position, where index 0 is the highest priority. Each request gets its own PriorityAdListener
 * bound to its ad, index and id. The listeners write results into the outer loadedPriorities,
 * failedPriorities and loadedAds, and they read the shared loading and shown flags. onAdLoaded
 * reaches the caller only for the lowest loaded index, and only once every lower index has a
 * result; onAllFailed is sent only when every index has failed. isLoaded, getAdId and show all
 * pick the lowest index in loadedAds, and destroy nulls the state so that late SDK callbacks are
 * dropped.
 */
package com.android.ad.interstitalAd.loader;

import android.content.Context;
import android.text.TextUtils;

import com.android.ad.interstitalAd.admob.AdMobAdBase;
import com.android.ad.interstitalAd.admob.AdMobInterstitialAd;
import com.android.ad.interstitalAd.admob.ReflectionAdMobInterstitialAd;
import com.android.ad.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 按优先级加载广告
 */
public class PriorityInterstitialLoader extends AbstractInterstitialLoader {
    private String tag;//本类标识，用于打印日志
    private Context context;
    private List<String> adIds;//多id广告的id
    private boolean reflex;//是否使用反射的方式加载广告

    /**
     * Keyed by index in adIds; an entry is added only when the ad itself reports that it is
     * loaded. It is null before load() and after destroy(), and every reader checks for that
     * first.
     */
    private HashMap<Integer, AdMobAdBase> loadedAds;//加载好的广告
    private Set<Integer> loadedPriorities;//已加载成功的广告
    private Set<Integer> failedPriorities;//已加载失败的广告
    /**
     * Despite the name, true means onAdLoaded has already been sent for the current load.
     */
    private boolean loading;//是否已经回调过onAdLoaded，防止多次回调
    private boolean shown;//广告是否已经展示
    private LoadListener listener;//广告加载的监听

    /**
     * Only stores the arguments; nothing is requested until load() is called.
     */
    public PriorityInterstitialLoader(String tag, Context context, List<String> adIds) {
        this.tag = tag;
        this.context = context;
        this.adIds = adIds;
    }

    @Override
    public void load(boolean reflex, final LoadListener listener) {
        // Also reached after destroy(), which nulls adIds, so a loader used again after destroy()
        // or after an ad closes reports onAllFailed at once.
        if (adIds == null || adIds.size() <= 0) {
            LogUtil.logError(tag, "AdmobInterstitialAd " + (this.reflex ? "reflex" : "") + " onError adId is null");
            if (listener != null) {
                listener.onAllFailed();
            }
            return;
        }
        // Each call starts with new sets and a new map, so results from an earlier load no longer
        // count; listeners from that earlier load write into the new collections if their
        // callbacks arrive later.
        shown = false;
        loading = false;
        this.listener = listener;
        this.reflex = reflex;
        failedPriorities = new HashSet<>();
        loadedPriorities = new HashSet<>();
        loadedAds = new HashMap<>();
        // Every ad is requested at once. A blank id is marked failed at once but keeps its index,
        // so a priority always equals its position in adIds.
        for (int i = 0; i < adIds.size(); i++) {
            String id = adIds.get(i);
            if (!TextUtils.isEmpty(id)) {
                if (reflex) {
                    ReflectionAdMobInterstitialAd interstitialAd = new ReflectionAdMobInterstitialAd();
                    interstitialAd.setAdUnitId(id);
                    interstitialAd.setAdListener(new PriorityAdListener(interstitialAd, i, id));
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                } else {
                    AdMobInterstitialAd interstitialAd = new AdMobInterstitialAd(context);
                    interstitialAd.setAdUnitId(id);
                    interstitialAd.setAdListener(new PriorityAdListener(interstitialAd, i, id));
                    interstitialAd.loadAd(new AdRequest.Builder().build());
                }
            } else {
                failedPriorities.add(i);
            }
        }
        // Catches the case where every id is blank: for example, ids ["", ""] give
        // failedPriorities {0, 1}, size 2, so onAllFailed is sent without any request being made.
        if (failedPriorities.size() >= adIds.size() && listener != null) {
            listener.onAllFailed();
        }
    }


    /**
     * True when any index has a stored ad. An ad stays stored after show(), so this remains true
     * until destroy(), which onAdClosed triggers.
     */
    @Override
    public boolean isLoaded() {
        if (loadedAds == null) {
            return false;
        }
        for (int i = 0; i < adIds.size(); i++) {
            AdMobAdBase ad = loadedAds.get(i);
            if (ad != null) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getAdId() {
        // Checked before adIds is touched, so after destroy() this one test covers both nulls.
        if (loadedAds == null) {
            return "";
        }
        // Scans from index 0, so it returns the same id that show() would display.
        for (int i = 0; i < adIds.size(); i++) {
            AdMobAdBase ad = loadedAds.get(i);
            if (ad != null) {
                return adIds.get(i);
            }
        }
        return "";
    }

    @Override
    public boolean show() {
        if (loadedAds == null) {
            return false;
        }
        // Picks the lowest index in loadedAds; the ad is not removed, so a second call shows the
        // same ad again.
        for (int i = 0; i < adIds.size(); i++) {
            AdMobAdBase ad = loadedAds.get(i);
            if (ad != null) {
                if (ad instanceof AdMobInterstitialAd) {
                    ((AdMobInterstitialAd) ad).show();
                    // onAdShown is sent from here when show() is called, not from the SDK's
                    // onAdOpened, which only logs.
                    shown = true;
                    if (listener != null) {
                        if (adIds != null && i < adIds.size()) {
                            listener.onAdShown(i, adIds.get(i));
                        }
                    }
                    return true;
                } else if (ad instanceof ReflectionAdMobInterstitialAd) {
                    ((ReflectionAdMobInterstitialAd) ad).show();
                    shown = true;
                    if (listener != null) {
                        if (adIds != null && i < adIds.size()) {
                            listener.onAdShown(i, adIds.get(i));
                        }
                    }
                    return true;
                }
            }
        }
        // Also false if the stored ad is neither of the two known types.
        return false;
    }

    @Override
    public void destroy() {
        // A null loadedAds is what the listener callbacks test to ignore late results.
        loadedAds = null;
        loadedPriorities = null;
        failedPriorities = null;
        listener = null;
        adIds = null;
        shown = false;
        loading = false;
    }

    /**
     * One instance per requested id; priority is the ad's index in adIds and ties its SDK
     * callbacks back to the shared result sets.
     */
    private class PriorityAdListener extends AdListener {
        private AdMobAdBase ad;
        private int priority;
        private String adId;

        public PriorityAdListener(AdMobAdBase ad, int priority, String adId) {
            this.ad = ad;
            this.priority = priority;
            this.adId = adId;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogUtil.logDebug(tag, "AdmobInterstitialAd " + (reflex ? "reflex" : "") + " onAdClicked priority:" + priority + ",adId:" + adId);
            if (listener != null) {
                // destroy() nulls listener and adIds together, and load() returns before setting
                // listener when adIds is null, so the listener check also guards this lookup.
                listener.onAdClicked(priority, adIds.get(priority));
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            LogUtil.logDebug(tag, "AdmobInterstitialAd " + (reflex ? "reflex" : "") + " onError errorCode:" + errorCode + ",priority:" + priority + ",adId:" + adId);
            // Results after destroy() are dropped.
            if (loadedAds == null) {
                return;
            }
            // A set, so a repeated failure for the same index counts once.
            failedPriorities.add(priority);
            // Worked case with ids [A, B, C]: B loads first and is held. A then fails, giving
            // failed {0}, size 1 of 3, so the scan below finds index 0 failed and index 1 loaded
            // and sends onAdLoaded(1, B).
            if (failedPriorities.size() >= adIds.size()) {
                if (listener != null) {
                    listener.onAllFailed();
                }
            } else if (!loading && !shown) {
                // A lower-priority ad that loaded first is reported once every index above it has
                // a result.
                for (int i = 0; i < adIds.size(); i++) {
                    if (!loadedPriorities.contains(i) && !failedPriorities.contains(i)) {
                        return;
                    }
                    if (loadedPriorities.contains(i)) {
                        if (listener != null) {
                            loading = true;
                            listener.onAdLoaded(i, adIds.get(i));
                            return;
                        }
                    }
                }
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            LogUtil.logDebug(tag, "AdmobInterstitialAd " + (reflex ? "reflex" : "") + " onAdShow priority:" + priority + ",adId:" + adId);
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            LogUtil.logDebug(tag, "AdmobInterstitialAd " + (reflex ? "reflex" : "") + " onAdClosed priority:" + priority + ",adId:" + adId);
            if (listener != null) {
                // Reported before destroy(), which would null the listener and adIds that this
                // call needs.
                listener.onAdClosed(priority, adIds.get(priority));
            }
            destroy();
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Results after destroy() are dropped.
            if (loadedAds == null) {
                return;
            }
            // Even after the load event, the ad's own isLoaded() decides; a false result is
            // handled as a failed load.
            boolean isLoaded = false;
            if (ad != null) {
                if (ad instanceof AdMobInterstitialAd) {
                    isLoaded = ((AdMobInterstitialAd) ad).isLoaded();
                } else if (ad instanceof ReflectionAdMobInterstitialAd) {
                    isLoaded = ((ReflectionAdMobInterstitialAd) ad).isLoaded();
                }
            }
            if (isLoaded) {
                // Recorded even when a result was already reported, so the set and the map stay
                // complete for show() and getAdId().
                loadedPriorities.add(priority);
                loadedAds.put(priority, ad);
                if (loading || shown) {
                    return;
                }
                LogUtil.logDebug(tag, "AdmobInterstitialAd " + (reflex ? "reflex" : "") + " onAdLoaded priority:" + priority + ",adId:" + adId);
                //只有优先级更高的广告都已有结果时，才回调优先级最高的已加载广告
                for (int i = 0; i < adIds.size(); i++) {
                    if (!loadedPriorities.contains(i) && !failedPriorities.contains(i)) {
                        return;
                    }
                    if (loadedPriorities.contains(i)) {
                        // With no listener the scan goes on to later indexes and reports nothing.
                        if (listener != null) {
                            // Set before calling the listener, so a load event raised during the
                            // callback returns at the check above.
                            loading = true;
                            listener.onAdLoaded(i, adIds.get(i));
                            return;
                        }
                    }
                }
            } else {
                // 0 is the SDK's internal-error code.
                onAdFailedToLoad(0);
            }
        }
    }

}
