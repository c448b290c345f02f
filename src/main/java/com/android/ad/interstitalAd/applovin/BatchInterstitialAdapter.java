/*
 * Loads an interstitial from every zone in the list at once and reports to one AdapterListener,
 * treating list order as priority with index 0 highest. setListener starts all loads, and each
 * zone's load listener records its result in loadedIndexes, failedIndexes, loadedAds and dialogs;
 * every callback and the show methods share these. onAdLoaded fires at most once per setListener,
 * for the lowest loaded index once every lower index has settled, and onAllFailed fires when
 * failures cover the whole list. isReady, getZoneId and show all pick the lowest index with a
 * stored ad and an idle dialog. reset clears the shared state so that late callbacks return early.
 */
package com.android.ad.interstitalAd.applovin;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.ad.thread.ThreadPoolManager;
import com.android.ad.util.LogUtil;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class BatchInterstitialAdapter extends InterstitialAdAdapter {
    /**
     * Zones in priority order; an index in this list is the key of every map and set below and the
     * priority passed to the listener.
     */
    private List<String> zoneIds;
    /**
     * Filled only when a zone's ad arrives, so an index has a dialog here only after a successful
     * load.
     */
    private HashMap<Integer, AppLovinInterstitialAdDialog> dialogs;
    /**
     * Indexes settled by failure, including empty entries; its size compared with zoneIds.size()
     * decides onAllFailed.
     */
    private HashSet<Integer> failedIndexes;
    /**
     * Indexes settled by a load callback, null-ad answers included, so it marks settled zones
     * rather than usable ones.
     */
    private HashSet<Integer> loadedIndexes;
    /**
     * Ads not yet shown, keyed by index; show removes the entry it displays.
     */
    private HashMap<Integer, AppLovinAd> loadedAds;
    private InterstitialAdAdapter.AdapterListener listener;
    private String logTag;
    private Context context;
    /**
     * Set by show; while true, later loads no longer trigger onAdLoaded.
     */
    private boolean shown;
    /**
     * Set once onAdLoaded has been queued, so the priority scan reports a single load per
     * setListener.
     */
    private boolean pendingShow;

    /**
     * Stores inputs only; no load starts until setListener.
     */
    public BatchInterstitialAdapter(String logTag, Context context, List<String> zoneIds) {
        this.logTag = logTag;
        this.context = context;
        this.zoneIds = zoneIds;
    }

    /**
     * Starts a fresh round with new state, then one load per non-empty zone. Each zone gets its
     * own dialog with click, display and video listeners bound to its index. The dialog is handed
     * to the load listener, which stores it only if the ad arrives. A null or empty list reports
     * onAllFailed at once without loading.
     */
    @Override
    public void setListener(InterstitialAdAdapter.AdapterListener listener) {
        if (this.zoneIds != null && this.zoneIds.size() > 0) {
            this.shown = false;
            this.pendingShow = false;
            this.loadedAds = new HashMap();
            this.dialogs = new HashMap();
            this.failedIndexes = new HashSet();
            this.loadedIndexes = new HashSet();
            this.listener = listener;

            for(int i = 0; i < this.zoneIds.size(); ++i) {
                String target = this.zoneIds.get(i);
                // Empty entries start no load and count as failed at once.
                if (TextUtils.isEmpty(target)) {
                    this.failedIndexes.add(i);
                } else {
                    AppLovinSdk sdk = AppLovinSdk.getInstance(this.context);
                    BatchInterstitialAdapter.BatchLoadListener lsl = new BatchInterstitialAdapter.BatchLoadListener(i, target);
                    sdk.getAdService().loadNextAdForZoneId(target, lsl);
                    AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, this.context);
                    BatchInterstitialAdapter.BatchClickListener clickListener = new BatchInterstitialAdapter.BatchClickListener(i, target);
                    dialog.setAdClickListener(clickListener);
                    BatchInterstitialAdapter.BatchDisplayListener dListener = new BatchInterstitialAdapter.BatchDisplayListener(i, target);
                    dialog.setAdDisplayListener(dListener);
                    BatchInterstitialAdapter.BatchVideoListener vListener = new BatchInterstitialAdapter.BatchVideoListener(i, target);
                    dialog.setAdVideoPlaybackListener(vListener);
                    // The load listener puts this dialog into dialogs on success; until then
                    // isReady and show cannot use it.
                    lsl.setDialog(dialog);
                }
            }
            // With only empty entries no load runs to report the failure.
            if (this.failedIndexes.size() >= this.zoneIds.size() && listener != null) {
                listener.onAllFailed();
            }
        } else {
            LogUtil.logDebug(this.logTag, "ApplovinInterstitialAd onError adId is null");
            if (listener != null) {
                listener.onAllFailed();
            }

        }
    }

    /**
     * True when any index has a stored ad and a dialog that is not showing; it scans in the same
     * order as getZoneId and show, so the index found here is the one show would display.
     */
    @Override
    public boolean isReady() {
        if (this.loadedAds != null && this.dialogs != null) {
            for(int i = 0; i < this.zoneIds.size(); ++i) {
                AppLovinAd ad = this.loadedAds.get(i);
                AppLovinInterstitialAdDialog dialog = this.dialogs.get(i);
                if (ad != null && dialog != null && !dialog.isShowing()) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Returns the zone id of the index show would use, or an empty string when none is ready or
     * after reset. Example: zones [a, b] with only b loaded give b.
     */
    @Override
    public String getZoneId() {
        if (this.loadedAds != null && this.dialogs != null) {
            for(int i = 0; i < this.zoneIds.size(); ++i) {
                AppLovinAd ad = this.loadedAds.get(i);
                AppLovinInterstitialAdDialog dialog = this.dialogs.get(i);
                if (ad != null && dialog != null && !dialog.isShowing()) {
                    return this.zoneIds.get(i);
                }
            }

            return "";
        } else {
            return "";
        }
    }

    /**
     * Displays the lowest-index ready ad and calls onAdShown directly, not through
     * ThreadPoolManager like the other callbacks; returns false if nothing is ready.
     */
    @Override
    public boolean show() {
        if (this.loadedAds != null && this.dialogs != null) {
            for(int i = 0; i < this.zoneIds.size(); ++i) {
                AppLovinAd ad = this.loadedAds.get(i);
                AppLovinInterstitialAdDialog dialog = this.dialogs.get(i);
                if (ad != null && dialog != null && !dialog.isShowing()) {
                    dialog.showAndRender(ad);
                    // An ad is shown once, so it is dropped here.
                    this.loadedAds.remove(i);
                    this.shown = true;
                    if (this.listener != null && this.zoneIds != null && i < this.zoneIds.size()) {
                        this.listener.onAdShown(i, this.zoneIds.get(i));
                    }

                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Drops all per-round state but keeps listener, context and logTag. zoneIds becomes null, so a
     * later setListener reports onAllFailed instead of loading, and load callbacks still in flight
     * return early.
     */
    @Override
    public void reset() {
        this.loadedAds = null;
        this.dialogs = null;
        this.loadedIndexes = null;
        this.failedIndexes = null;
        this.zoneIds = null;
        this.shown = false;
        this.pendingShow = false;
    }

    /**
     * Receives one zone's load result; priority is the zone's index into zoneIds.
     */
    public class BatchLoadListener implements AppLovinAdLoadListener {
        private int priority;
        private String adId;
        /**
         * Dialog created for this zone in setListener, stored into dialogs only on success.
         */
        private AppLovinInterstitialAdDialog dialog;

        public BatchLoadListener(int priority, String adId) {
            this.priority = priority;
            this.adId = adId;
        }

        public void setDialog(AppLovinInterstitialAdDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * Records the ad under its index, then runs the priority scan. Example with zones 0, 1, 2:
         * if 1 loads while 0 is pending, the scan stops at 0 and reports nothing; when 0 later
         * loads, the scan reports 0.
         */
        @Override
        public void adReceived(AppLovinAd ad) {
            // reset() nulls the sets, and a zone still loading can answer after it.
            if (BatchInterstitialAdapter.this.loadedIndexes == null) {
                return;
            }
            if (ad != null) {
                BatchInterstitialAdapter.this.loadedIndexes.add(this.priority);
                BatchInterstitialAdapter.this.loadedAds.put(this.priority, ad);
                BatchInterstitialAdapter.this.dialogs.put(this.priority, this.dialog);
                if (!BatchInterstitialAdapter.this.pendingShow && !BatchInterstitialAdapter.this.shown) {
                    LogUtil.logDebug(BatchInterstitialAdapter.this.logTag, "AppLovinAd onAdLoaded priority:" + this.priority + ",adId:" + this.adId);

                    // Report a load only once every higher-priority zone has either loaded or failed
                    for(int i = 0; i < BatchInterstitialAdapter.this.zoneIds.size(); ++i) {
                        if (!BatchInterstitialAdapter.this.loadedIndexes.contains(i) && !BatchInterstitialAdapter.this.failedIndexes.contains(i)) {
                            break;
                        }

                        if (BatchInterstitialAdapter.this.loadedIndexes.contains(i) && BatchInterstitialAdapter.this.listener != null) {
                            ad.getSize().getLabel();
                            ad.getType();

                            // Set before the task is queued, so later callbacks see it and skip
                            // the scan.
                            BatchInterstitialAdapter.this.pendingShow = true;
                            // The reported index is the scan's i, which can differ from
                            // this.priority, the zone that just answered.
                            final int zoneIndex = i;
                            final String zoneId = BatchInterstitialAdapter.this.zoneIds.get(i);
                            // onAdLoaded is handed to ThreadPoolManager.execute rather than called
                            // here.
                            ThreadPoolManager.execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (BatchInterstitialAdapter.this.listener != null) {
                                        BatchInterstitialAdapter.this.listener.onAdLoaded(zoneIndex, zoneId);
                                    }

                                }
                            });
                            break;
                        }
                    }
                }
            } else {
                // A null ad settles the index in loadedIndexes without storing an ad, so isReady
                // and show skip it.
                BatchInterstitialAdapter.this.loadedIndexes.add(this.priority);
            }

        }

        /**
         * Marks the zone failed, reruns the priority scan, then queues the all-failed check.
         */
        @Override
        public void failedToReceiveAd(final int errorCode) {
            LogUtil.logDebug(BatchInterstitialAdapter.this.logTag, "AppLovinAd onError errorCode:" + errorCode + ",priority:" + this.priority + ",adId:" + this.adId);
            // Returns early after reset, which nulls failedIndexes.
            if (BatchInterstitialAdapter.this.failedIndexes == null) {
                return;
            }
            BatchInterstitialAdapter.this.failedIndexes.add(this.priority);
            // This failure can settle the last pending zone before one that already loaded, so
            // the scan of adReceived runs here as well.
            if (!BatchInterstitialAdapter.this.pendingShow && !BatchInterstitialAdapter.this.shown) {
                for(int i = 0; i < BatchInterstitialAdapter.this.zoneIds.size(); ++i) {
                    if (!BatchInterstitialAdapter.this.loadedIndexes.contains(i) && !BatchInterstitialAdapter.this.failedIndexes.contains(i)) {
                        break;
                    }

                    if (BatchInterstitialAdapter.this.loadedIndexes.contains(i) && BatchInterstitialAdapter.this.listener != null) {
                        BatchInterstitialAdapter.this.pendingShow = true;
                        final int zoneIndex = i;
                        final String zoneId = BatchInterstitialAdapter.this.zoneIds.get(i);
                        ThreadPoolManager.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (BatchInterstitialAdapter.this.listener != null) {
                                    BatchInterstitialAdapter.this.listener.onAdLoaded(zoneIndex, zoneId);
                                }

                            }
                        });
                        break;
                    }
                }
            }
            // The check runs inside the queued task and tests zoneIds, which reset nulls. Example:
            // zones ["", b] with b failing give failedIndexes size 2 >= 2, so onAllFailed fires.
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    if (BatchInterstitialAdapter.this.zoneIds != null && BatchInterstitialAdapter.this.failedIndexes.size() >= BatchInterstitialAdapter.this.zoneIds.size() && BatchInterstitialAdapter.this.listener != null) {
                        BatchInterstitialAdapter.this.listener.onAllFailed();
                    }

                }
            });
        }
    }

    /**
     * On a click, asks the listener for a delay, then dismisses this zone's dialog and resets the
     * adapter.
     */
    public class BatchClickListener implements AppLovinAdClickListener {
        private int priority;
        private String adId;

        public BatchClickListener(int priority, String adId) {
            this.priority = priority;
            this.adId = adId;
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            LogUtil.logDebug(BatchInterstitialAdapter.this.logTag, "AppLovinAd onAdClicked priority:" + this.priority + ",adId:" + this.adId);
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    if (BatchInterstitialAdapter.this.listener != null) {
                        long delay = BatchInterstitialAdapter.this.listener.getDismissDelay(BatchClickListener.this.priority, BatchClickListener.this.adId);
                        // A delay of -1 leaves the dialog open; any other value is passed to
                        // postDelayed as milliseconds.
                        if (delay != -1L) {
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // dialogs is null if reset already ran; then nothing is
                                    // dismissed and only reset runs again.
                                    if (BatchInterstitialAdapter.this.dialogs != null) {
                                        AppLovinInterstitialAdDialog dialog = BatchInterstitialAdapter.this.dialogs.get(BatchClickListener.this.priority);
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }

                                    // Ends the round, so on this adapter isReady stays false and a
                                    // later setListener reports onAllFailed.
                                    BatchInterstitialAdapter.this.reset();
                                }
                            }, delay);
                        }
                    }

                }
            });
        }
    }

    /**
     * Logs display and hide; only hiding reaches the listener, as onAdClosed with this zone's
     * index.
     */
    public class BatchDisplayListener implements AppLovinAdDisplayListener {
        private int priority;
        private String adId;

        public BatchDisplayListener(int priority, String adId) {
            this.priority = priority;
            this.adId = adId;
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            LogUtil.logDebug(BatchInterstitialAdapter.this.logTag, "AppLovinAd onAdShow priority:" + this.priority + ",adId:" + this.adId);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            LogUtil.logDebug(BatchInterstitialAdapter.this.logTag, "AppLovinAd onAdClosed priority:" + this.priority + ",adId:" + this.adId);
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    if (BatchInterstitialAdapter.this.listener != null) {
                        BatchInterstitialAdapter.this.listener.onAdClosed(BatchDisplayListener.this.priority, BatchDisplayListener.this.adId);
                    }

                }
            });
        }
    }

    /**
     * Playback events are accepted and ignored.
     */
    public class BatchVideoListener implements AppLovinAdVideoPlaybackListener {
        private int priority;
        private String adId;

        public BatchVideoListener(int priority, String adId) {
            this.priority = priority;
            this.adId = adId;
        }

        @Override
        public void videoPlaybackBegan(AppLovinAd ad) {
        }

        @Override
        public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        }
    }
}
