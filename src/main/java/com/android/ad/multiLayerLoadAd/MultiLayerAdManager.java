/*
 * Loads ads for one slot by walking the fixed priorities HIGH, MEDIUM and NORMAL, and at each one
 * requesting every ad type from the provider's ranked list at once. Listener callbacks record each
 * type's success or failure in adLoadResults, keyed by priority and type. A loaded ad is shown at
 * once only if every type ranked before it has already failed at this and all higher priorities.
 * When a type fails but its priority has not all failed, the first loaded ad in priority, then
 * type, order is shown. When all types of a priority fail the walk moves on, and past NORMAL the
 * host gets onNoAdAvailable.
 */
package com.android.ad.multiLayerLoadAd;

import android.content.Context;
import android.text.TextUtils;

import com.android.ad.AdManager;
import com.android.ad.multiLayerLoadAd.admob.AdmobBanner;
import com.android.ad.multiLayerLoadAd.admob.AdmobNative;
import com.android.ad.multiLayerLoadAd.facebook.FacebookBanner;
import com.android.ad.multiLayerLoadAd.facebook.FacebookNativeAdHolder;
import com.android.ad.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultiLayerAdManager {

    /**
     * Supplies ad ids and settings and receives callbacks; destroy sets it to null, after which
     * loadAd refuses to start anything.
     */
    private MultiAdHost adConfig;

    /**
     * Built in the constructor as the base name plus "-" and the position name, and passed to
     * every ad loader.
     */
    private String tag = "MultiAdvertisement";

    /**
     * Set only by destroy; canLoad and every listener callback check it first, so nothing loads or
     * shows afterwards.
     */
    private boolean closed;
    /**
     * From server params, where 1 means on; when on, opening or clicking an ad restarts the walk
     * from HIGH with all results cleared.
     */
    private boolean refreshWhenClicked = true;
    /**
     * Taken from the host and passed to each show call; when the walk runs out, null is handed to
     * AdManager.putMultiLayerAd for this position.
     */
    private boolean preload;

    /**
     * Priority of the round in progress; set to empty when every type of a priority has failed,
     * just before loadNextAd picks the next one.
     */
    private String currentPriority;
    /**
     * Set when a HIGH round starts; cleared once every type of a reporting priority has answered,
     * or when no priority is left.
     */
    private boolean highPriority;
    /**
     * Index into priorityOrder of the current round; -1 means the next call to nextPriority
     * returns HIGH.
     */
    private int currentIndex = -1;

    /**
     * Ad-type names for this position in rank order; a first entry of "none" turns loading off.
     * Its size is how many answers a priority needs before it counts as fully answered.
     */
    private List<String> priorities;
    /**
     * Walk order HIGH, MEDIUM, NORMAL; earlier entries rank higher wherever results are compared.
     */
    private final List<String> priorityOrder;

    private Context context;

    /**
     * Each loader map is keyed by priority, so there is one loader per type per priority and a
     * reload at the same priority replaces the stored entry.
     */
    private Map<String, FacebookBanner> fbBannerAds;
    private Map<String, FacebookNativeAdHolder> fbNativeAds;
    private Map<String, AdmobBanner> admobBannerAds;
    private Map<String, AdmobNative> admobNativeAds;

    /**
     * The loader of each type last passed to show; destroy releases these as well.
     */
    private FacebookBanner currentFbBannerAd;
    private FacebookNativeAdHolder currentFbNativeAd;
    private AdmobBanner currentAdmobBannerAd;
    private AdmobNative currentAdmobNativeAd;
    /**
     * priority to (ad type to loaded ok). Created on the first result and cleared when loadNextAd
     * runs with skip; a missing entry means that type has not answered yet.
     */
    private Map<String, Map<String, Boolean>> adLoadResults;

    /**
     * Reads the ranked type list and the settings once; priorities is assigned only here, so a
     * later change by the provider needs a new manager.
     */
    public MultiLayerAdManager(MultiAdHost host) {
        context = AdManager.getInstance().getContext();
        adConfig = host;
        priorities = AdManager.getInstance().getProvider().getPriorityList(adConfig.getPosition());
        priorityOrder = buildPriorityOrder();
        refreshWhenClicked = adConfig.getServerParams().isRefreshWhenClicked == 1;
        preload = adConfig.isPreload();

        if (preload) {
            tag = "PreloadMultiAdvertisement";
        }

        tag += "-" + AdManager.getInstance().getProvider().getPositionName(adConfig.getPosition());
        LogUtil.logDebug(tag, "mAdKeyPriority:" + priorities.toString());
        logAdIds();
    }

    public String getTag() {
        return tag;
    }

    public MultiAdHost getHost() {
        return adConfig;
    }

    public boolean isHighPriority() {
        return highPriority;
    }

    /**
     * Starts the next priority round. Called with false to move on after a round fails or starts
     * no request, and with true to restart from HIGH after an open or click.
     */
    public void loadNextAd(boolean skip) {
        if (!canLoad()) return;

        if (skip) {
            // Restart the walk from HIGH, with no results from the last round.
            currentIndex = -1;
            adLoadResults = null;
        }

        // Trace: currentIndex -1 gives HIGH, then MEDIUM and NORMAL; a fourth call returns empty
        // and ends the walk in the else branch.
        currentPriority = nextPriority();

        if (!TextUtils.isEmpty(currentPriority) && priorityOrder.contains(currentPriority)) {
            loadByPriority(currentPriority);
        } else {
            // No priority is left: the host is told, and a preloaded slot is cleared in AdManager.
            highPriority = false;
            adConfig.onNoAdAvailable();

            if (preload) {
                AdManager.getInstance().putMultiLayerAd(null, getHost().getPosition());
            }
        }
    }

    private boolean canLoad() {
        if (closed) return false;

        if (priorities != null && "none".equals(priorities.get(0))) return false;

        return true;
    }

    private String nextPriority() {
        // Returns empty once the index reaches the list size of 3, which loadNextAd treats as the
        // end of the walk.
        currentIndex++;

        return currentIndex >= priorityOrder.size()
                ? "" : priorityOrder.get(currentIndex % priorityOrder.size());
    }

    /**
     * Requests every ranked type at the given priority in one pass; results arrive later through
     * the listeners. If no type started a request, for example when every id is empty, the walk
     * advances at once.
     */
    private void loadByPriority(String priority) {
        if ("HIGH".equals(priority)) {
            highPriority = true;
        }

        boolean isRequest = false;

        for (String adType : priorities) {
            String adId = adConfig.getAdId(adType, priority);

            boolean loadAd = loadAd(adId, adType, priority);

            if (!isRequest) {
                if (loadAd) {
                    isRequest = true;
                }
            }
        }

        if (!isRequest) {
            loadNextAd(false);
        }
    }

    /**
     * Returns true when a request was started for the type, so loadByPriority knows the round is
     * alive. Unknown type names return false and record no result.
     */
    private boolean loadAd(String adId, String adType, String priority) {
        if (closed || adConfig == null) {
            LogUtil.logDebug(tag, "loadAd ad is close");

            return false;
        }

        // An empty id is recorded as a failure for this type, so the priority can still reach
        // all-failed; loadByPriority moves on when no type started a request.
        if (TextUtils.isEmpty(adId)) {
            recordLoadResult(adType, priority, false);
            return false;
        }

        if (adType.equals("facebook_banner")) {
            loadFbBannerAd(adId, priority);
        } else if (adType.equals("facebook_native")) {
            loadFbNativeAd(adId, priority);
        } else if (adType.equals("admob_banner")) {
            loadAdmobBannerAd(adId, priority);
        } else if (adType.equals("admob_native")) {
            loadAdmobNativeAd(adId, priority);
        } else if (adType.equals("mopub") || adType.equals("ad_publisher_banner") || adType.equals("ad_publisher_native")) {
            loadNextAd(false);
        } else {
            return false;
        }

        return true;
    }

    /**
     * The loader is stored even when load() returns false, so destroy still reaches it; a false
     * start counts at once as a failure of this type at this priority.
     */
    private void loadAdmobNativeAd(String adId, String priority) {
        AdmobNative admobNative = new AdmobNative(tag, context, adId, priority, adConfig);
        admobNative.setListener(new AdmobNativeListener(adId, priority));
        boolean load = admobNative.load();
        if (admobNativeAds == null) {
            admobNativeAds = new HashMap<>();
        }
        admobNativeAds.put(priority, admobNative);

        if (!load) {
            onAdFailed(priority, "admob_native", "loadAdmobNative load failed");
        }
    }

    /**
     * Routes events from one AdMob native loader, tagged with the priority it was requested at.
     */
    private class AdmobNativeListener implements AdmobNative.NativeListener {

        String adId;
        String priority;

        public AdmobNativeListener(String adId, String priority) {
            this.adId = adId;
            this.priority = priority;
        }

        /**
         * A success is recorded and shown only if allPriorityFailed finds every higher-ranked type
         * already failed; otherwise the ad waits until a later failure lets loadFirstAvailable
         * pick it.
         */
        @Override
        public void onAdAvailable(boolean isLoaded) {
            if (closed) return;

            if (!isLoaded) {
                onAdFailed(priority, "admob_native", "onUnifiedNativeAdLoaded mUnifiedNativeAd is null");
                return;
            }

            recordLoadResult("admob_native", priority, true);

            // Once every type at this priority has answered, the HIGH flag is dropped.
            if (isAllResponded(priority)) {
                highPriority = false;
            }

            if (allPriorityFailed("admob_native", priority)) {
                showAdmobNativeAd(priority);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (closed) return;

            onAdFailed(priority, "admob_native", "onAdFailedToLoad errorCode:" + errorCode);
        }


        /**
         * Opening the ad is reported to the host as onAdLoaded; with refreshWhenClicked the walk
         * then restarts from HIGH with results cleared.
         */
        @Override
        public void onAdOpened() {
            if (closed) return;

            adConfig.onAdLoaded("admob_native", priority);

            if (refreshWhenClicked) {
                loadNextAd(true);
            }
        }

        @Override
        public void onAdClosed() {

        }

        @Override
        public void onAdClicked() {

        }
    }

    /**
     * Shows the loader stored for the priority and remembers it as current; nothing happens if no
     * loader was created at that priority.
     */
    private void showAdmobNativeAd(String priority) {
        if (admobNativeAds == null) return;

        currentAdmobNativeAd = admobNativeAds.get(priority);
        if (currentAdmobNativeAd == null) return;

        currentAdmobNativeAd.show(this, preload);
    }

    private void loadAdmobBannerAd(String adId, String priority) {
        AdmobBanner admobBanner = new AdmobBanner(tag, context, adId, priority, adConfig);
        admobBanner.setListener(new AdmobBannerListener(adId, priority));
        boolean load = admobBanner.load();
        if (admobBannerAds == null) {
            admobBannerAds = new HashMap<>();
        }
        admobBannerAds.put(priority, admobBanner);

        if (!load) {
            onAdFailed(priority, "admob_banner", "loadAdmobBanner load failed");
        }
    }

    /**
     * Same flow as AdmobNativeListener, for AdMob banners.
     */
    private class AdmobBannerListener implements AdmobBanner.BannerListener {

        String adId;
        String priority;

        public AdmobBannerListener(String adId, String priority) {
            this.adId = adId;
            this.priority = priority;
        }

        @Override
        public void onAdLoaded() {
            if (closed) return;

            recordLoadResult("admob_banner", priority, true);

            if (isAllResponded(priority)) {
                highPriority = false;
            }

            if (allPriorityFailed("admob_banner", priority)) {
                showAdmobBannerAd(priority);
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (closed) return;

            onAdFailed(priority, "admob_banner", "onAdFailedToLoad errorCode:" + errorCode);
        }

        @Override
        public void onAdOpened() {
            if (closed) return;

            adConfig.onAdLoaded("admob_banner", priority);
            if (refreshWhenClicked) {
                loadNextAd(true);
            }
        }

        @Override
        public void onAdClicked() {

        }

        @Override
        public void onAdClosed() {

        }
    }

    private void showAdmobBannerAd(String priority) {
        if (admobBannerAds == null) return;

        currentAdmobBannerAd = admobBannerAds.get(priority);
        if (currentAdmobBannerAd == null) return;

        currentAdmobBannerAd.show(this, preload);
    }

    private void loadFbBannerAd(String adId, String priority) {
        FacebookBanner facebookBanner = new FacebookBanner(tag, context, adId, priority, adConfig);
        facebookBanner.setListener(new FbBannerListener(adId, priority));
        boolean load = facebookBanner.load();
        if (fbBannerAds == null) {
            fbBannerAds = new HashMap<>();
        }
        fbBannerAds.put(priority, facebookBanner);

        if (!load) {
            onAdFailed(priority, "facebook_banner", "loadFbBannerAd 加载失败");
        }
    }

    private void showFbBannerAd(String priority) {
        if (fbBannerAds == null) return;

        currentFbBannerAd = fbBannerAds.get(priority);
        if (currentFbBannerAd == null) return;

        currentFbBannerAd.show(this, preload);
    }

    private void loadFbNativeAd(String adId, String priority) {
        FacebookNativeAdHolder facebookNative = new FacebookNativeAdHolder(tag, context, adId, priority, adConfig);
        facebookNative.setListener(new FbNativeListener(adId, priority));
        boolean load = facebookNative.load();
        if (fbNativeAds == null) {
            fbNativeAds = new HashMap<>();
        }
        fbNativeAds.put(priority, facebookNative);

        if (!load) {
            onAdFailed(priority, "facebook_native", "loadFbNativeAd 加载失败");
        }
    }

    private void showFbNativeAd(String priority) {
        if (fbNativeAds == null) return;

        currentFbNativeAd = fbNativeAds.get(priority);
        if (currentFbNativeAd == null) return;

        currentFbNativeAd.show(this, preload);
    }

    private class FbNativeListener implements FacebookNativeAdHolder.AdEventListener {
        private String adId;
        private String priority;

        public FbNativeListener(String adId, String priority) {
            this.adId = adId;
            this.priority = priority;
        }

        /**
         * Any exception thrown while recording or showing is logged and swallowed here rather than
         * passed back to the loader.
         */
        @Override
        public void onAdLoaded(boolean isLoaded) {
            try {
                if (closed) {
                    LogUtil.logDebug(tag, "fb ad onAdLoaded is close");
                    return;
                }

                if (!isLoaded) {
                    // The failure text depends on whether the host asks for a native banner.
                    String error = adConfig.isNativeBanner() ? "fb native ad onAdLoaded mFbNativeBannerAd == null || mFbNativeBannerAd != ad" : "fb native ad onAdLoaded mFbNativeAd == null || mFbNativeAd != ad";
                    onAdFailed(priority, "facebook_native", error);
                    return;
                }

                recordLoadResult("facebook_native", priority, true);

                if (isAllResponded(priority)) {
                    highPriority = false;
                }

                if (allPriorityFailed("facebook_native", priority)) {
                    showFbNativeAd(priority);
                }
            } catch (Exception e) {
                LogUtil.logError(tag, "fb native ad onAdLoaded error: " + e.getMessage());
                LogUtil.logException(e);
            }
        }

        @Override
        public void onAdError(Ad ad, AdError adError) {
            if (closed) {
                LogUtil.logDebug(tag, "fb native ad onAdLoaded is close");
                return;
            }

            onAdFailed(priority, "facebook_native", "fb native ad onError arg1:" + adError.getErrorMessage());
        }

        /**
         * Unlike the AdMob listeners, the restart runs before the host's onAdLoaded is called.
         */
        @Override
        public void onAdClicked() {
            if (closed) return;

            if (refreshWhenClicked) {
                loadNextAd(true);
            }

            adConfig.onAdLoaded("facebook_native", priority);
        }
    }

    /**
     * Same flow as FbNativeListener, for Facebook banners.
     */
    private class FbBannerListener implements FacebookBanner.FacebookBannerListener {
        private String adId;
        private String priority;

        public FbBannerListener(String adId, String priority) {
            this.adId = adId;
            this.priority = priority;
        }

        @Override
        public void onAdAvailable(boolean isLoaded) {
            try {
                if (closed) {
                    LogUtil.logDebug(tag, "fb banner ad onAdLoaded is close");
                    return;
                }

                if (!isLoaded) {
                    onAdFailed(priority, "facebook_banner", "fb banner ad onAdLoaded mFbBannerAd==null");
                    return;
                }

                recordLoadResult("facebook_banner", priority, true);

                if (isAllResponded(priority)) {
                    highPriority = false;
                }

                if (allPriorityFailed("facebook_banner", priority)) {
                    showFbBannerAd(priority);
                }
            } catch (Exception e) {
                LogUtil.logError(tag, "fb banner ad onAdLoaded error: " + e.getMessage());
                LogUtil.logException(e);
            }
        }

        @Override
        public void onAdError(Ad ad, AdError adError) {
            if (closed) {
                LogUtil.logDebug(tag, "fb banner ad onError is close");
                return;
            }

            onAdFailed(priority, "facebook_banner", "fb banner ad error arg1:" + adError.getErrorMessage());
        }

        @Override
        public void onAdClicked() {
            if (closed) return;

            if (refreshWhenClicked) {
                loadNextAd(true);
            }

            adConfig.onAdLoaded("facebook_banner", priority);
        }
    }

    /**
     * Central failure path. Example with types [facebook_banner, admob_banner] at HIGH: if both
     * fail, isAllFailed is true and the walk goes to MEDIUM; if facebook fails after admob has
     * loaded, loadFirstAvailable shows admob.
     */
    private void onAdFailed(String priority, String adType, String error) {
        recordLoadResult(adType, priority, false);
        boolean allFailed = isAllFailed(priority);

        logAdFailed(priority, adType, allFailed, error);

        if (allFailed) {
            currentPriority = "";
            loadNextAd(false);
        } else {
            if (isAllResponded(priority)) {
                highPriority = false;
            }

            // Shows the first loaded ad even while types ranked above it are still pending: with A
            // pending, B loaded and C just failed, B is shown.
            loadFirstAvailable();
        }
    }

    /**
     * A later answer for the same type overwrites the earlier one; the inner map is put back each
     * time so a newly created one gets stored.
     */
    private void recordLoadResult(String adType, String priority, boolean result) {
        if (adLoadResults == null) {
            adLoadResults = new ConcurrentHashMap<>();
        }

        Map<String, Boolean> map = adLoadResults.get(priority);
        if (map == null) {
            map = new ConcurrentHashMap<>();
        }

        map.put(adType, result);
        adLoadResults.put(priority, map);
    }

    /**
     * Nothing is logged when the host is gone or has no id for the type.
     */
    private void logAdFailed(String priority, String adType, boolean allFailed, String errorMesage) {
        String adId = adConfig == null ? "" : adConfig.getAdId(adType, priority);
        if (TextUtils.isEmpty(adId)) return;

        LogUtil.logDebug(tag, "onAdFailed loadAd adType:" + adType + ",priority:" + priority + ",isAllAdFailedForPriority:" + allFailed + ",errorMesage:" + errorMesage);
    }

    /**
     * True only when every ranked type has answered and none succeeded. Example with three types:
     * two failures and one still pending gives size 2, below 3, so false.
     */
    private boolean isAllFailed(String priority) {
        if (adLoadResults == null || priorities == null) return false;

        Map<String, Boolean> map = adLoadResults.get(priority);
        if (map == null || map.size() < priorities.size()) return false;

        boolean allFailed = true;

        for (Boolean b : map.values()) {
            if (b == null) continue;
            if (b) {
                allFailed = false;
                break;
            }
        }

        return allFailed;
    }

    // true when every ad type ranked before adType has failed for this and all higher priorities
    private boolean allPriorityFailed(String adType, String priority) {
        if (adLoadResults == null) return false;

        boolean allFailed = true;
        // Example: types [facebook_banner, admob_banner], admob loads at MEDIUM; facebook_banner
        // is checked at HIGH and MEDIUM, both false gives true, a missing map or entry or a
        // success gives false. For the first ranked type adIndex is 0, the inner loop never runs
        // and the result is true.
        int adIndex = priorities.indexOf(adType);
        int prioritiesIndex = priorityOrder.indexOf(priority);

        for (int i = 0; i <= prioritiesIndex; i++) {
            String pri = priorityOrder.get(i);

            for (int j = 0; j < adIndex; j++) {

                String type = priorities.get(j);

                Map<String, Boolean> map = adLoadResults.get(pri);
                if (map == null) {
                    allFailed = false;
                    break;
                }

                Boolean b = map.get(type);
                if (b == null) {
                    allFailed = false;
                    break;
                }

                if (b) {
                    allFailed = false;
                    break;
                }
            }
        }

        return allFailed;
    }

    /**
     * nextPriority walks this front to back, and allPriorityFailed and loadFirstAvailable treat
     * earlier entries as higher.
     */
    private List<String> buildPriorityOrder() {
        List<String> sortOrder = new ArrayList<>();
        sortOrder.add("HIGH");
        sortOrder.add("MEDIUM");
        sortOrder.add("NORMAL");

        return sortOrder;
    }

    /**
     * True once the priority's map holds an answer, success or failure, for as many types as are
     * ranked.
     */
    private boolean isAllResponded(String priority) {
        if (adLoadResults == null || priorities == null) return false;

        Map<String, Boolean> map = adLoadResults.get(priority);
        return map != null && map.size() >= priorities.size();

    }

    /**
     * Maps a type name to its show method; mopub and publisher types have no show step here.
     */
    private void showAd(String adType, String id, String priority) {
        if ("facebook_banner".equals(adType)) {
            showFbBannerAd(priority);
        } else if ("facebook_native".equals(adType)) {
            showFbNativeAd(priority);
        } else if ("admob_banner".equals(adType)) {
            showAdmobBannerAd(priority);
        } else if ("admob_native".equals(adType)) {
            showAdmobNativeAd(priority);
        } else if ("mopub".equals(adType) || "ad_publisher_banner".equals(adType) || "ad_publisher_native".equals(adType)) {
        }
    }

    // shows the first loaded ad, going through priorities and then ad types in order
    private void loadFirstAvailable() {
        if (adLoadResults == null) return;

        // Stops at the first true entry, so at most one ad is shown per call; priorities with no
        // answers yet are skipped.
        for (String priority : priorityOrder) {
            Map<String, Boolean> map = adLoadResults.get(priority);
            if (map == null) {
                continue;
            }

            boolean finish = false;

            for (String adType : priorities) {
                Boolean loaded = map.get(adType);
                if (loaded == null || !loaded) continue;

                String id = adConfig == null ? "" : adConfig.getAdId(adType, priority);
                showAd(adType, id, priority);
                finish = true;
                break;
            }

            if (finish) {
                break;
            }
        }
    }

    /**
     * Clears the host, destroys every stored loader in all four maps, marks the manager closed so
     * pending listener callbacks return early, then destroys the loaders last shown.
     */
    public void destroy() {
        //destroy all ad

        adConfig = null;

        if (fbBannerAds != null) {
            if (fbBannerAds.size() > 0) {
                Collection<FacebookBanner> adsCollections = fbBannerAds.values();

                for (FacebookBanner banner : adsCollections) {
                    if (banner != null) {
                        banner.destroy();
                    }
                }
            }

            fbBannerAds = null;
        }

        if (fbNativeAds != null) {
            if (fbNativeAds.size() > 0) {
                Collection<FacebookNativeAdHolder> adsCollections = fbNativeAds.values();

                for (FacebookNativeAdHolder nativeAd : adsCollections) {
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                }
            }

            fbNativeAds = null;
        }

        if (admobBannerAds != null) {
            if (admobBannerAds.size() > 0) {
                Collection<AdmobBanner> adsCollections = admobBannerAds.values();

                for (AdmobBanner banner : adsCollections) {
                    if (banner != null) {
                        banner.destroy();
                    }
                }
            }

            admobBannerAds = null;
        }

        if (admobNativeAds != null) {
            if (admobNativeAds.size() > 0) {
                Collection<AdmobNative> adsCollections = admobNativeAds.values();

                for (AdmobNative nativeAd : adsCollections) {
                    if (nativeAd != null) {
                        nativeAd.destroy();
                    }
                }
            }

            admobNativeAds = null;
        }

        // From here canLoad fails, so loadNextAd does nothing for the rest of this object's life.
        closed = true;
        context = null;

        if (currentFbBannerAd != null) {
            currentFbBannerAd.destroy();
            currentFbBannerAd = null;
        }

        if (currentFbNativeAd != null) {
            currentFbNativeAd.destroy();
            currentFbNativeAd = null;
        }

        if (currentAdmobBannerAd != null) {
            currentAdmobBannerAd.destroy();
            currentAdmobBannerAd = null;
        }

        if (currentAdmobNativeAd != null) {
            currentAdmobNativeAd.destroy();
            currentAdmobNativeAd = null;
        }
    }

    /**
     * Called once from the constructor; logs the id the host gives for each type at each priority.
     */
    private void logAdIds() {
        LogUtil.logDebug(tag, "\n\nmFbBannerAdIdHigh:" + adConfig.getAdId("facebook_banner", "HIGH")
                + "\nmFbBannerAdIdMedium:" + adConfig.getAdId("facebook_banner", "MEDIUM")
                + "\nmFbBannerAdIdNormal:" + adConfig.getAdId("facebook_banner", "NORMAL")
                + "\n\nmFbNativeAdIdHigh:" + adConfig.getAdId("facebook_native", "HIGH")
                + "\nmFbNativeAdIdMedium:" + adConfig.getAdId("facebook_native", "MEDIUM")
                + "\nmFbNativeAdIdNormal:" + adConfig.getAdId("facebook_native", "NORMAL")
                + "\n\nmAdmobBannerAdIdHigh:" + adConfig.getAdId("admob_banner", "HIGH")
                + "\nmAdmobBannerAdIdMedium:" + adConfig.getAdId("admob_banner", "MEDIUM")
                + "\nmAdmobBannerAdIdNormal:" + adConfig.getAdId("admob_banner", "NORMAL")
                + "\n\nmAdmobNativeAdIdHigh:" + adConfig.getAdId("admob_native", "HIGH")
                + "\nmAdmobNativeAdIdMedium:" + adConfig.getAdId("admob_native", "MEDIUM")
                + "\nmAdmobNativeAdIdNormal:" + adConfig.getAdId("admob_native", "NORMAL")
                + "\n\nmMopubIdHigh:" + adConfig.getAdId("mopub", "HIGH")
                + "\nmMopubIdMedium:" + adConfig.getAdId("mopub", "MEDIUM")
                + "\nmMopubIdNormal:" + adConfig.getAdId("mopub", "NORMAL"));
    }

    // a cached ad stays valid for 50 minutes after it was loaded
    public boolean isCacheValid() {
        MultiAdHost host = getHost();

        String cacheKey = host.getPriorityKey();
        long loadTime = host.getLoadTime();
        // With no key or no recorded load time there is nothing cached.
        if (TextUtils.isEmpty(cacheKey) || loadTime <= 0) return false;

        long intervalTime = System.currentTimeMillis() - loadTime;

        // 50 * 60 * 1000 is 3,000,000 ms: an ad loaded 49 minutes ago is 2,940,000 ms old, so
        // true; at 51 minutes it is false.
        return intervalTime <= 50 * 60 * 1000;
    }
}
