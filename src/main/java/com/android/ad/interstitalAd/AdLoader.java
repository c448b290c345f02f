/*
 * Loads an interstitial ad by walking a server-configured priority list of ad networks and showing
 * whichever has loaded. load starts at the top of the list, and each network's listener calls
 * loadAd(false) when all of its ids fail, so control moves down the list until one network reports
 * a load or the list runs out. The inner listener classes share this object's fields: they clear
 * the loading flag, stamp per-network load times that hasValidAd reads, forward events to the
 * caller's listeners, and call release once an ad is closed. Call load before show or hasValidAd;
 * after release the instance holds no providers.
 */
package com.android.ad.interstitalAd;

import android.content.Context;
import android.text.TextUtils;

import com.android.ad.AdManager;
import com.android.ad.interstitalAd.facebook.InterstitialAdProvider;
import com.android.ad.interstitalAd.facebook.ParallelInterstitialAdProvider;
import com.android.ad.interstitalAd.facebook.SequentialInterstitialAdProvider;
import com.android.ad.interstitalAd.loader.AbstractInterstitialLoader;
import com.android.ad.interstitalAd.loader.PriorityInterstitialLoader;
import com.android.ad.interstitalAd.loader.SequentialInterstitialLoader;
import com.android.ad.interstitalAd.applovin.BatchInterstitialAdapter;
import com.android.ad.interstitalAd.applovin.InterstitialAdAdapter;
import com.android.ad.interstitalAd.applovin.SequentialInterstitialAdapter;
import com.android.ad.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AdLoader {
    /**
     * Static, so constructing any AdLoader rewrites the tag that every existing instance logs
     * with.
     */
    private static String logTag = "InterstitialAdvertisement";
    private Context context;

    /**
     * Picks the provider variant per network: 1 selects the sequential classes, any other value
     * selects the parallel, priority or batch classes.
     */
    private int adStyle;
    /**
     * Network names in priority order for this position. Must be non-null before load, show or
     * hasValidAd are called, since they iterate it without a check.
     */
    private List<String> adTypes;
    /**
     * Position in adTypes of the network currently being tried; -1 means none yet, so the first
     * nextAdType call yields index 0.
     */
    private int adIndex = -1;
    /**
     * True from the start of a load until a network reports loaded or shown, or until every
     * network has failed; reported to the show listener on failure.
     */
    private boolean loading;
    private AdLoader.OnLoadListener listener;
    private AdLoader.OnShowListener showListener;
    private HashMap<String, List<String>> adIds;
    /**
     * Network name to the wall-clock time (ms) its last load succeeded, written by the listeners
     * and read by hasValidAd.
     */
    private Map<String, Long> lastLoadTimes;
    private boolean autoShow;
    private boolean shown;

    private InterstitialAdProvider facebookAd;
    private AbstractInterstitialLoader admobAd;
    private AbstractInterstitialLoader admobAdxAd;
    private InterstitialAdAdapter applovinAd;
    private com.android.ad.interstitalAd.platform.adapter.InterstitialAdAdapter publisherAd;

    public AdLoader(Context context, int position, HashMap<String, List<String>> adIds, boolean autoShow) {
        logTag = "InterstitialAdvertisement_" + InterstitialAdHelper.getPositionName(position);
        this.context = context;
        this.autoShow = autoShow;
        this.adIds = adIds;
        // The list is fetched once here, so a later server config change does not affect this
        // instance.
        this.adTypes = AdManager.getInstance().getServerConfig().getAdPriorityList(position, false);
        this.lastLoadTimes = new HashMap();
        this.adStyle = InterstitialAdHelper.getAdLoadMethod(position);
        // Debug-only dump of each configured network that has at least one id; networks with a
        // null or empty id list are not logged.
        if (AdManager.getInstance().isDebug() && this.adTypes != null && adIds != null) {
            LogUtil.logDebug(logTag, String.valueOf(this.adTypes));
            Iterator iterator = this.adTypes.iterator();

            while (iterator.hasNext()) {
                String adType = (String) iterator.next();
                List<String> ids = adIds.get(adType);
                if (ids != null && ids.size() > 0) {
                    LogUtil.logDebug(logTag, "interstitialAdIds adType:" + adType + ",adids:" + ids);
                }
            }
        }

    }

    /**
     * Tries networks from adIndex onward until one starts loading. A network with no ids, or a
     * name this method does not load, recurses to the next index. Recursion depth is bounded by
     * the list size, because every call advances adIndex by one.
     */
    private void loadAd(boolean reset) {
        // load passes true to restart from the top; listener callbacks pass false to continue
        // after the network that just failed.
        if (reset) {
            this.adIndex = -1;
        }

        this.loading = true;
        String adType = this.nextAdType();
        List<String> ids = this.adIds.get(adType);

        // Facebook
        if ("facebook".equals(adType)) {
            if (ids != null && ids.size() > 0) {
                // The new provider replaces any earlier facebook provider held in the field, so
                // show and hasValidAd only see the latest one.
                this.facebookAd = this.adStyle == 1 ? new SequentialInterstitialAdProvider(logTag, this.context, ids) : new ParallelInterstitialAdProvider(logTag, this.context, ids);
                this.facebookAd.load(new FacebookAdListener());
                return;
            }
        }
        // AdMob
        else if ("admob".equals(adType)) {
            if (ids != null && ids.size() > 0) {
                // autoShow is only handed to the AdMob and AdX loaders; the other networks ignore
                // it.
                this.admobAd = this.adStyle == 1 ? new SequentialInterstitialLoader(logTag, this.context, ids) : new PriorityInterstitialLoader(logTag, this.context, ids);
                this.admobAd.load(this.autoShow, new AdMobAdListener());
                return;
            }
        }
        // AdMob-AdX
        else if ("admob_adx".equals(adType)) {
            if (ids != null && ids.size() > 0) {
                this.admobAdxAd = this.adStyle == 1 ? new SequentialInterstitialLoader(logTag, this.context, ids) : new PriorityInterstitialLoader(logTag, this.context, ids);
                this.admobAdxAd.load(this.autoShow, new AdMobAdxAdListener());
                return;
            }
        }
        // AppLovin
        else if ("applovin".equals(adType)) {
            if (ids != null && ids.size() > 0) {
                this.applovinAd = this.adStyle == 1 ? new SequentialInterstitialAdapter(logTag, this.context, ids) : new BatchInterstitialAdapter(logTag, this.context, ids);
                // This branch only attaches the listener before returning; it makes no load call
                // of its own.
                this.applovinAd.setListener(new AppLovinAdListener());
                return;
            }
        }
        // Any other type (ad_publisher included) is not loaded and is skipped
        else if (this.adIndex > this.adTypes.size() - 1) {
            this.loading = false;
            if (this.listener != null) {
                this.listener.onAllFailed();
            }
            return;
        }
        // Reached when a known network has no ids or an unknown name is still inside the list;
        // moves on to the next index.
        this.loadAd(false);
    }

    /**
     * Advances adIndex before reading, so adIndex can end one past the last element; the empty
     * string signals that no network is left.
     */
    private String nextAdType() {
        ++this.adIndex;
        if (this.adIndex >= this.adTypes.size()) {
            return "";
        } else {
            return this.adTypes.get(this.adIndex);
        }
    }

    /**
     * Replaces any previous load listener and restarts the waterfall from the highest-priority
     * network.
     */
    public void load(AdLoader.OnLoadListener listener) {
        this.listener = listener;
        this.loadAd(true);
    }

    /**
     * Shows the first network in priority order whose provider exists and whose show() returns
     * true; lower-priority networks are not tried once one succeeds.
     */
    public void show(AdLoader.OnShowListener showListener) {
        this.showListener = showListener;

        // The outer loop runs only once: after the list is exhausted the failure is reported and
        // the loop breaks.
        Iterator iterator = this.adTypes.iterator();
        while (true) {
            while (iterator.hasNext()) {
                String adType = (String) iterator.next();

                // Facebook
                if ("facebook".equals(adType)) {
                    if (this.facebookAd != null && this.facebookAd.show()) {
                        return;
                    }
                }
                // AdMob
                else if ("admob".equals(adType)) {
                    // AdMob's showing flag lives on the shared AdManager, so while another AdMob
                    // interstitial is up, this call fails and returns without trying the networks
                    // after admob.
                    if (AdManager.getInstance().isAdmobShowing()) {
                        LogUtil.logError(logTag, "showInterstitialAd adMob interstitial ad is showing");
                        if (this.showListener != null) {
                            this.showListener.onShowFailed("adMob interstitial ad is showing", this.loading);
                        }
                        return;
                    }

                    if (this.admobAd != null && this.admobAd.show()) {
                        return;
                    }
                }
                // AdMob-AdX
                else if ("admob_adx".equals(adType)) {
                    if (this.admobAdxAd != null && this.admobAdxAd.show()) {
                        return;
                    }
                }
                // AppLovin
                else if ("applovin".equals(adType)) {
                    if (this.applovinAd != null && this.applovinAd.show()) {
                        return;
                    }
                }
                // Publisher
                else if ("ad_publisher".equals(adType)) {
                    if (this.publisherAd != null && this.publisherAd.show()) {
                        return;
                    }
                }
            }

            // Reached when no provider showed; the current loading flag tells the caller whether a
            // load is still in progress.
            if (this.showListener != null) {
                this.showListener.onShowFailed("加载失败或者没有加载成功", this.loading);
            }
            break;
        }
    }

    public boolean isLoading() {
        return this.loading;
    }

    /**
     * True if any network in the list has a loaded ad that is younger than 3,000,000 ms (50
     * minutes), still has configured ids, and reports a non-empty id. Networks are checked in
     * priority order and the first match returns.
     */
    public boolean hasValidAd() {
        Iterator iterator = this.adTypes.iterator();

        while (true) {
            String adType;
            List oldIds;
            // facebook
            while (iterator.hasNext()) {
                adType = (String) iterator.next();
                if ("facebook".equals(adType)) {
                    if (this.facebookAd != null && this.facebookAd.isLoaded()) {
                        // A missing timestamp stays 0, so now minus 0 always exceeds the limit and
                        // the ad counts as stale.
                        long oldLastLoadTime = 0L;
                        if (this.lastLoadTimes != null && this.lastLoadTimes.get(adType) != null) {
                            oldLastLoadTime = this.lastLoadTimes.get(adType);
                        }
                        // Example: loaded at t=1,000,000 and checked at t=2,000,000 gives
                        // 1,000,000, which is not over the limit, so it is valid; checked at
                        // t=4,500,000 gives 3,500,000, so it is stale and the loop moves on.
                        boolean skipOld = System.currentTimeMillis() - oldLastLoadTime > 3000000L;
                        oldIds = this.adIds.get(adType);
                        String oldLoadedAdId = this.facebookAd.getLoadedAdId();
                        // All four conditions must hold; otherwise the next network in the list is
                        // checked rather than returning false.
                        if (!skipOld && oldIds != null && oldIds.size() > 0 && !TextUtils.isEmpty(oldLoadedAdId)) {
                            LogUtil.logDebug(logTag, "last loaded fb is valid,do not reload  fb adId:" + oldLoadedAdId);
                            return true;
                        }
                    }
                }
                // admob
                else if ("admob".equals(adType)) {
                    if (this.admobAd != null && this.admobAd.isLoaded()) {
                        long oldLastLoadTime = 0L;
                        if (this.lastLoadTimes != null && this.lastLoadTimes.get(adType) != null) {
                            oldLastLoadTime = this.lastLoadTimes.get(adType);
                        }
                        boolean skipOld = System.currentTimeMillis() - oldLastLoadTime > 3000000L;
                        oldIds = this.adIds.get(adType);
                        String oldLoadedAdId = this.admobAd.getAdId();
                        if (!skipOld && oldIds != null && oldIds.size() > 0 && !TextUtils.isEmpty(oldLoadedAdId)) {
                            LogUtil.logDebug(logTag, "last loaded admob ad is valid,do not reload  admob adId:" + oldLoadedAdId);
                            return true;
                        }
                    }
                }
                // admob-adx
                else if ("admob_adx".equals(adType)) {
                    if (this.admobAdxAd != null && this.admobAdxAd.isLoaded()) {
                        long oldLastLoadTime = 0L;
                        if (this.lastLoadTimes != null && this.lastLoadTimes.get(adType) != null) {
                            oldLastLoadTime = this.lastLoadTimes.get(adType);
                        }
                        boolean skipOld = System.currentTimeMillis() - oldLastLoadTime > 3000000L;
                        oldIds = this.adIds.get(adType);
                        String oldLoadedAdId = this.admobAdxAd.getAdId();
                        if (!skipOld && oldIds != null && oldIds.size() > 0 && !TextUtils.isEmpty(oldLoadedAdId)) {
                            LogUtil.logDebug(logTag, "last loaded admob adx ad is valid,do not reload  admob adx adId:" + oldLoadedAdId);
                            return true;
                        }
                    }
                }
                // applovin
                else if ("applovin".equals(adType)) {
                    if (this.applovinAd != null && this.applovinAd.isReady()) {
                        long oldLastLoadTime = 0L;
                        if (this.lastLoadTimes != null && this.lastLoadTimes.get(adType) != null) {
                            oldLastLoadTime = this.lastLoadTimes.get(adType);
                        }
                        boolean skipOld = System.currentTimeMillis() - oldLastLoadTime > 3000000L;
                        oldIds = this.adIds.get(adType);
                        String oldLoadedAdId = this.applovinAd.getZoneId();
                        if (!skipOld && oldIds != null && oldIds.size() > 0 && !TextUtils.isEmpty(oldLoadedAdId)) {
                            LogUtil.logDebug(logTag, "last loaded applovin ad is valid,do not reload  applovin adId:" + oldLoadedAdId);
                            return true;
                        }
                    }
                }
                // publisher
                else if ("ad_publisher".equals(adType)) {
                    if (this.publisherAd != null && this.publisherAd.isLoaded()) {
                        long oldLastLoadTime = 0L;
                        if (this.lastLoadTimes != null && this.lastLoadTimes.get(adType) != null) {
                            oldLastLoadTime = this.lastLoadTimes.get(adType);
                        }
                        boolean skipOld = System.currentTimeMillis() - oldLastLoadTime > 3000000L;
                        oldIds = this.adIds.get(adType);
                        String oldLoadedAdId = this.publisherAd.getAdId();
                        if (!skipOld && oldIds != null && oldIds.size() > 0 && !TextUtils.isEmpty(oldLoadedAdId)) {
                            LogUtil.logDebug(logTag, "last loaded publisher is valid,do not reload publisher adId:" + oldLoadedAdId);
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * Called by every listener's onAdClosed after the show listener has been notified. It clears
     * listeners and state and tears down the four providers it holds.
     */
    public void release() {
        this.loading = false;
        this.shown = false;
        // adTypes is kept, but adIds becomes null, so calling load after release fails when loadAd
        // reads adIds.
        this.adIds = null;
        this.lastLoadTimes = null;
        this.listener = null;
        this.showListener = null;

        // Facebook and AppLovin providers are reset while the AdMob and AdX loaders are destroyed;
        // each field is nulled, so show and hasValidAd skip those networks afterwards.
        if (this.facebookAd != null) {
            this.facebookAd.reset();
            this.facebookAd = null;
        }

        if (this.admobAd != null) {
            this.admobAd.destroy();
            this.admobAd = null;
        }

        if (this.admobAdxAd != null) {
            this.admobAdxAd.destroy();
            this.admobAdxAd = null;
        }

        if (this.applovinAd != null) {
            this.applovinAd.reset();
            this.applovinAd = null;
        }
    }

    /**
     * Show outcome callbacks; a successful show is later followed by onAdClosed when the user
     * dismisses it.
     */
    public interface OnShowListener {
        void onShown();
        /**
         * loading is the loader's loading flag at the moment of failure, so the caller can tell
         * whether to wait rather than give up.
         */
        void onShowFailed(String message, boolean loading);
        void onAdClosed();
    }

    /**
     * onLoaded fires once a network loads; onAllFailed fires only after every network in the list
     * has been tried.
     */
    public interface OnLoadListener {
        void onLoaded(AdLoader loader);

        void onAllFailed();
    }

    /**
     * Bridges Facebook provider events into this loader's waterfall, timestamps and caller
     * listeners.
     */
    public class FacebookAdListener implements InterstitialAdProvider.Listener {
        @Override
        public void onAdClicked(int id, String adId) {

        }

        @Override
        public void onAllFailed() {
            // Falls through to the next network in priority order instead of reporting failure
            // directly.
            AdLoader.this.loadAd(false);
        }

        @Override
        public void onAdLoaded(int id, String adId) {
            AdLoader.this.loading = false;
            // The timestamp must be stored before notifying, so a caller that checks hasValidAd
            // inside onLoaded sees this ad as fresh.
            AdLoader.this.lastLoadTimes.put("facebook", System.currentTimeMillis());
            if (AdLoader.this.listener != null) {
                AdLoader.this.listener.onLoaded(AdLoader.this);
            }

        }

        @Override
        public void onAdClosed(int id, String adId) {
            if (AdLoader.this.showListener != null) {
                AdLoader.this.showListener.onAdClosed();
            }

            // Release runs after the notification because it nulls showListener.
            AdLoader.this.release();

        }

        @Override
        public void onAdShown(int id, String adId) {
            AdLoader.this.shown = true;
            AdLoader.this.loading = false;
            if (AdLoader.this.showListener != null) {
                AdLoader.this.showListener.onShown();
            }

        }
    }

    /**
     * Same flow as the Facebook listener, plus it keeps AdManager's shared AdMob showing flag in
     * step with the ad's visibility.
     */
    public class AdMobAdListener implements AbstractInterstitialLoader.LoadListener {
        @Override
        public void onAdClicked(int id, String adId) {

        }

        @Override
        public void onAllFailed() {
            AdLoader.this.loadAd(false);
        }

        @Override
        public void onAdLoaded(int id, String adId) {
            AdLoader.this.loading = false;
            AdLoader.this.lastLoadTimes.put("admob", System.currentTimeMillis());
            if (AdLoader.this.listener != null) {
                AdLoader.this.listener.onLoaded(AdLoader.this);
            }

        }

        @Override
        public void onAdClosed(int id, String adId) {
            if (AdLoader.this.showListener != null) {
                AdLoader.this.showListener.onAdClosed();
            }

            AdLoader.this.release();
            // The flag is cleared only after release, so show() on any loader rejects AdMob until
            // this ad is closed.
            AdManager.getInstance().setAdmobShowing(false);
        }

        @Override
        public void onAdShown(int id, String adId) {
            AdLoader.this.shown = true;
            // Unlike the other listeners, this does not clear loading when the ad is shown.
            AdManager.getInstance().setAdmobShowing(true);
            if (AdLoader.this.showListener != null) {
                AdLoader.this.showListener.onShown();
            }

        }
    }

    public class AdMobAdxAdListener implements AbstractInterstitialLoader.LoadListener {
        @Override
        public void onAdClicked(int id, String adId) {

        }

        @Override
        public void onAllFailed() {
            AdLoader.this.loadAd(false);
        }

        @Override
        public void onAdLoaded(int id, String adId) {
            AdLoader.this.loading = false;
            // Stored under "admob_adx", the key hasValidAd looks up for the AdX provider.
            AdLoader.this.lastLoadTimes.put("admob_adx", System.currentTimeMillis());
            if (AdLoader.this.listener != null) {
                AdLoader.this.listener.onLoaded(AdLoader.this);
            }

        }

        @Override
        public void onAdClosed(int id, String adId) {
            if (AdLoader.this.showListener != null) {
                AdLoader.this.showListener.onAdClosed();
            }

            // Unlike the AdMob listener, closing an AdX ad leaves AdManager's AdMob showing flag
            // untouched.
            AdLoader.this.release();

        }

        @Override
        public void onAdShown(int id, String adId) {
            AdLoader.this.shown = true;
            AdLoader.this.loading = false;
            if (AdLoader.this.showListener != null) {
                AdLoader.this.showListener.onShown();
            }

        }
    }

    /**
     * Same waterfall, timestamp and release flow as the other listeners, for the AppLovin adapter.
     */
    public class AppLovinAdListener implements InterstitialAdAdapter.AdapterListener {
        @Override
        public void onAllFailed() {
            AdLoader.this.loadAd(false);
        }

        @Override
        public void onAdLoaded(int id, String adId) {
            AdLoader.this.loading = false;
            AdLoader.this.lastLoadTimes.put("applovin", System.currentTimeMillis());
            if (AdLoader.this.listener != null) {
                AdLoader.this.listener.onLoaded(AdLoader.this);
            }

        }

        @Override
        public void onAdClosed(int id, String adId) {
            if (AdLoader.this.showListener != null) {
                AdLoader.this.showListener.onAdClosed();
            }

            AdLoader.this.release();

        }

        @Override
        public void onAdShown(int id, String adId) {
            AdLoader.this.shown = true;
            AdLoader.this.loading = false;
            if (AdLoader.this.showListener != null) {
                AdLoader.this.showListener.onShown();
            }

        }

        @Override
        public long getDismissDelay(int id, String adId) {
            return 0L;
        }
    }
}
