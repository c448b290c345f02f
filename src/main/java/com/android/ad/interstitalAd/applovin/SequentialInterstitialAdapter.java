/*
 * Tries the zones one at a time in list order and keeps only the first ad that loads. setListener
 * starts at index 0. Each failure, null ad or empty entry calls advance, which moves currentIndex
 * on and loads the next zone, or reports onAllFailed once past the end. A success stores the ad
 * and its dialog in fields shared with isReady, getZoneId and show, and no further zone is tried.
 * A click can dismiss the dialog and reset the adapter after a delay the listener chooses.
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

import java.util.List;

public class SequentialInterstitialAdapter extends InterstitialAdAdapter {
    /**
     * Zones in priority order; currentIndex points into it.
     */
    private List<String> zoneIds;
    /**
     * Dialog of the zone that loaded; dialogs created for zones that failed are not kept here.
     */
    private AppLovinInterstitialAdDialog dialog;
    /**
     * The ad waiting to be shown; null before any load succeeds and after show or reset.
     */
    private AppLovinAd loadedAd;
    private AdapterListener listener;
    private String logTag;
    private Context context;
    /**
     * Index of the zone being loaded or, after a success, of the zone that loaded; getZoneId and
     * onAdShown read it.
     */
    private int currentIndex;

    public SequentialInterstitialAdapter(String logTag, Context context, List<String> zoneIds) {
        this.logTag = logTag;
        this.context = context;
        this.zoneIds = zoneIds;
    }

    /**
     * Loads the zone at index, or skips it through advance when the entry is empty, so a run of
     * empty entries recurses through advance until it reaches a non-empty zone or the end. The new
     * dialog reaches the dialog field only through the load listener on success.
     */
    private void loadZone(int index) {
        String target = this.zoneIds.get(index);
        if (TextUtils.isEmpty(target)) {
            this.advance();
        } else {
            AppLovinSdk sdk = AppLovinSdk.getInstance(this.context);
            SequentialInterstitialAdapter.SequentialLoadListener lsl = new SequentialInterstitialAdapter.SequentialLoadListener(index, target);
            sdk.getAdService().loadNextAdForZoneId(target, lsl);
            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(sdk, this.context);
            SequentialInterstitialAdapter.SequentialClickListener clickListener = new SequentialInterstitialAdapter.SequentialClickListener(index, target);
            dialog.setAdClickListener(clickListener);
            SequentialInterstitialAdapter.SequentialDisplayListener dListener = new SequentialInterstitialAdapter.SequentialDisplayListener(index, target);
            dialog.setAdDisplayListener(dListener);
            SequentialInterstitialAdapter.SequentialVideoListener vListener = new SequentialInterstitialAdapter.SequentialVideoListener(index, target);
            dialog.setAdVideoPlaybackListener(vListener);
            lsl.setDialog(dialog);
        }
    }

    // Moves on to the next zone, or reports failure once every zone has been tried
    private void advance() {
        ++this.currentIndex;
        // Example with zones ["", b]: index 0 is empty, so currentIndex becomes 1 and b loads; if
        // b then fails, currentIndex becomes 2, past the last index 1, and onAllFailed fires.
        if (this.currentIndex > this.zoneIds.size() - 1) {
            LogUtil.logDebug(this.logTag, "AppLovinAd onError 全部加载失败");
            if (this.listener != null) {
                this.listener.onAllFailed();
            }

        } else {
            this.loadZone(this.currentIndex);
        }
    }

    /**
     * Starts the sequence from index 0, and a null or empty list reports onAllFailed at once. The
     * listener is stored before the first load because an all-empty list reaches onAllFailed
     * inside loadZone.
     */
    @Override
    public void setListener(InterstitialAdAdapter.AdapterListener listener) {
        if (this.zoneIds != null && this.zoneIds.size() > 0) {
            this.listener = listener;
            this.currentIndex = 0;
            this.loadZone(this.currentIndex);
        } else {
            LogUtil.logDebug(this.logTag, "AppLovinAd onError adId is null");
            if (listener != null) {
                listener.onAllFailed();
            }

        }
    }

    @Override
    public boolean isReady() {
        // Stays false until a zone loads, and once the loaded ad has been shown.
        return this.loadedAd != null && this.dialog != null && !this.dialog.isShowing();
    }

    /**
     * The loop only checks that currentIndex lies inside the list, then returns that zone; an
     * empty string means no ad is ready.
     */
    @Override
    public String getZoneId() {
        if (this.isReady()) {
            for(int i = 0; i < this.zoneIds.size(); ++i) {
                if (this.currentIndex == i) {
                    return this.zoneIds.get(i);
                }
            }
        }

        return "";
    }

    /**
     * Displays the stored ad and calls onAdShown with currentIndex directly on the caller's
     * thread; returns false when nothing is ready.
     */
    @Override
    public boolean show() {
        if (this.loadedAd != null && this.dialog != null && !this.dialog.isShowing()) {
            this.dialog.showAndRender(this.loadedAd);
            // An ad is shown once, so it is dropped here.
            this.loadedAd = null;
            if (this.listener != null && this.zoneIds != null && this.currentIndex >= 0 && this.currentIndex < this.zoneIds.size()) {
                this.listener.onAdShown(this.currentIndex, this.zoneIds.get(this.currentIndex));
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    public void reset() {
        // Clears zoneIds and the loaded ad; dialog is kept. A later setListener reports
        // onAllFailed because the list is null.
        this.zoneIds = null;
        this.loadedAd = null;
    }

    /**
     * Receives one zone's load result; priority is that zone's index.
     */
    public class SequentialLoadListener implements AppLovinAdLoadListener {
        private int priority;
        private String adId;
        private AppLovinInterstitialAdDialog dialog;

        public SequentialLoadListener(int priority, String adId) {
            this.priority = priority;
            this.adId = adId;
        }

        public void setDialog(AppLovinInterstitialAdDialog dialog) {
            this.dialog = dialog;
        }

        /**
         * On success, stores the ad and dialog, which makes isReady true, and queues onAdLoaded. A
         * null ad counts as a failure and moves on to the next zone.
         */
        @Override
        public void adReceived(AppLovinAd ad) {
            if (ad != null) {
                LogUtil.logDebug(SequentialInterstitialAdapter.this.logTag, "AppLovinAd onAdLoaded priority:" + this.priority + ",adId:" + this.adId);

                ad.getSize().getLabel();
                ad.getType();

                SequentialInterstitialAdapter.this.loadedAd = ad;
                SequentialInterstitialAdapter.this.dialog = this.dialog;
                final int zoneIndex = this.priority;
                ThreadPoolManager.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (SequentialInterstitialAdapter.this.listener != null) {
                            // adId is this listener's zone, the one at currentIndex when it
                            // loaded.
                            SequentialInterstitialAdapter.this.listener.onAdLoaded(zoneIndex, SequentialLoadListener.this.adId);
                        }

                    }
                });
            } else {
                SequentialInterstitialAdapter.this.advance();
            }

        }

        /**
         * Each failure moves on to the next zone; the errorCode is only logged.
         */
        @Override
        public void failedToReceiveAd(int errorCode) {
            LogUtil.logDebug(SequentialInterstitialAdapter.this.logTag, "AppLovinAd onError errorCode:" + errorCode + ",priority:" + this.priority + ",adId:" + this.adId);
            SequentialInterstitialAdapter.this.advance();
        }
    }

    /**
     * On a click, asks the listener for a delay. -1 keeps the dialog open; any other value
     * dismisses it after that many milliseconds and then resets the adapter.
     */
    public class SequentialClickListener implements AppLovinAdClickListener {
        private int priority;
        private String adId;

        public SequentialClickListener(int priority, String adId) {
            this.priority = priority;
            this.adId = adId;
        }

        @Override
        public void adClicked(AppLovinAd ad) {
            LogUtil.logDebug(SequentialInterstitialAdapter.this.logTag, "AppLovinAd onAdClicked priority:" + this.priority + ",adId:" + this.adId);
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    if (SequentialInterstitialAdapter.this.listener != null) {
                        long delay = SequentialInterstitialAdapter.this.listener.getDismissDelay(SequentialClickListener.this.priority, SequentialClickListener.this.adId);
                        if (delay != -1L) {
                            (new Handler()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (SequentialInterstitialAdapter.this.dialog != null) {
                                        SequentialInterstitialAdapter.this.dialog.dismiss();
                                    }

                                    // Clears the zone list and the loaded ad, so setListener cannot
                                    // load again on this adapter.
                                    SequentialInterstitialAdapter.this.reset();
                                }
                            }, delay);
                        }
                    }

                }
            });
        }
    }

    /**
     * Only the hide event reaches the listener, as onAdClosed with this zone's index.
     */
    public class SequentialDisplayListener implements AppLovinAdDisplayListener {
        private int priority;
        private String adId;

        public SequentialDisplayListener(int priority, String adId) {
            this.priority = priority;
            this.adId = adId;
        }

        @Override
        public void adDisplayed(AppLovinAd ad) {
            LogUtil.logDebug(SequentialInterstitialAdapter.this.logTag, "AppLovinAd onAdShow priority:" + this.priority + ",adId:" + this.adId);
        }

        @Override
        public void adHidden(AppLovinAd ad) {
            LogUtil.logDebug(SequentialInterstitialAdapter.this.logTag, "AppLovinAd onAdClosed priority:" + this.priority + ",adId:" + this.adId);
            ThreadPoolManager.execute(new Runnable() {
                @Override
                public void run() {
                    if (SequentialInterstitialAdapter.this.listener != null) {
                        SequentialInterstitialAdapter.this.listener.onAdClosed(SequentialDisplayListener.this.priority, SequentialDisplayListener.this.adId);
                    }

                }
            });
        }
    }

    /**
     * Playback events are accepted and ignored.
     */
    public class SequentialVideoListener implements AppLovinAdVideoPlaybackListener {
        private int priority;
        private String adId;

        public SequentialVideoListener(int priority, String adId) {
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
