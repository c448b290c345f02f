/*
 * Loads interstitial ads one id at a time, starting at index 0 of adIds. It moves to the next
 * index only when the current one fails, is blank or reports that it is not loaded. loadPriority
 * issues a single request, and loadNextPriority advances the shared priorityIndex, ending with
 * onAllFailed past the last id. The first success stores currentAd, reports onAdLoaded and stops
 * the chain. isLoaded, show and getAdId read currentAd and priorityIndex, and destroy clears the
 * listener, ids and ad so that late callbacks end the chain.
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

import java.util.List;

/**
 * 按顺序依次加载广告,有广告加载成功就回调
 */
public class SequentialInterstitialLoader extends AbstractInterstitialLoader {
    private String tag;//本类标识，用于打印日志
    private Context context;
    private List<String> adIds;//多id广告的id
    private boolean reflex;//是否使用反射的方式加载广告
    /**
     * Index of the request in flight, or of the loaded ad once one succeeds, since a success does
     * not advance it.
     */
    private int priorityIndex;//广告id的索引
    private LoadListener listener;//广告加载的监听
    /**
     * Set only by a successful onAdLoaded; null before that and after destroy().
     */
    private AdMobAdBase currentAd;//当前已经加载的广告

    /**
     * Only stores the arguments; no request is made until load().
     */
    public SequentialInterstitialLoader(String tag, Context context, List<String> adIds) {
        this.tag = tag;
        this.context = context;
        this.adIds = adIds;
    }

    /**
     * 按索引加载指定的广告
     *
     * @param reflex 是否反射加载
     * @param index  广告id的索引
     */
    private void loadPriority(boolean reflex, final int index) {
        // index is in range here: load() passes 0 after checking that the list is not empty, and
        // loadNextPriority() checks the upper bound first.
        String id = adIds.get(index);
        if (TextUtils.isEmpty(id)) {
            // A blank id is skipped synchronously, so a run of blank ids is passed through by
            // nested calls within a single load().
            loadNextPriority();
            return;
        }
        if (reflex) {
            ReflectionAdMobInterstitialAd interstitialAd = new ReflectionAdMobInterstitialAd();
            interstitialAd.setAdUnitId(id);
            interstitialAd.setAdListener(new SequentialAdListener(interstitialAd, index, id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } else {
            AdMobInterstitialAd interstitialAd = new AdMobInterstitialAd(context);
            interstitialAd.setAdUnitId(id);
            interstitialAd.setAdListener(new SequentialAdListener(interstitialAd, index, id));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * 加载下一个广告
     */
    private void loadNextPriority() {
        // Nothing is left to load once destroy() has dropped the ids.
        if (adIds == null) {
            return;
        }
        priorityIndex++;
        // For example, with 3 ids, a failure at index 2 raises priorityIndex to 3, which is above
        // 2, so onAllFailed is sent.
        if (priorityIndex > adIds.size() - 1) {
            //所有广告都加载失败了
            LogUtil.logDebug(tag, "AdmobInterstitialAd loadNextPriorityAd " + (reflex ? "reflex" : "") + " 所有广告都加载失败");
            if (listener != null) {
                listener.onAllFailed();
            }
            return;
        }
        // Uses the flag saved by load(), so every id in one chain is requested the same way.
        loadPriority(reflex, priorityIndex);
    }

    @Override
    public void load(boolean reflex, LoadListener listener) {
        // After destroy() adIds is null, so load() on a destroyed or closed loader reports
        // onAllFailed immediately.
        if (adIds == null || adIds.size() <= 0) {
            LogUtil.logError(tag, "AdmobInterstitialAd " + (this.reflex ? "reflex" : "") + " onError adId is null");
            if (listener != null) {
                listener.onAllFailed();
            }
            return;
        }
        this.listener = listener;
        this.reflex = reflex;
        // currentAd is not cleared here, so an ad from an earlier load still counts as loaded and
        // showable until a new success replaces it or destroy() runs.
        priorityIndex = 0;
        loadPriority(reflex, priorityIndex);
    }

    @Override
    public boolean isLoaded() {
        // currentAd is only ever assigned in this class, so once set this stays true until
        // destroy() clears it.
        return currentAd != null;
    }

    @Override
    public String getAdId() {
        // A success stops the chain, so priorityIndex still points at the loaded ad and the loop
        // returns adIds.get(priorityIndex). isLoaded() being true also means destroy() has not
        // nulled adIds.
        if (isLoaded()) {
            for (int i = 0; i < adIds.size(); i++) {
                if (priorityIndex == i) {
                    return adIds.get(i);
                }
            }
        }
        return "";
    }

    @Override
    public boolean show() {
        // The ad is kept after showing, so repeated calls show it again; onAdShown is sent here,
        // not from the SDK's onAdOpened.
        if (currentAd != null) {
            if (currentAd instanceof AdMobInterstitialAd) {
                ((AdMobInterstitialAd) currentAd).show();
                if (listener != null && adIds != null && priorityIndex >= 0 && priorityIndex < adIds.size()) {
                    listener.onAdShown(priorityIndex, adIds.get(priorityIndex));
                }
                return true;
            } else if (currentAd instanceof ReflectionAdMobInterstitialAd) {
                ((ReflectionAdMobInterstitialAd) currentAd).show();
                if (listener != null && adIds != null && priorityIndex >= 0 && priorityIndex < adIds.size()) {
                    listener.onAdShown(priorityIndex, adIds.get(priorityIndex));
                }
                return true;
            }
        }
        // Also false for an ad of neither known type.
        return false;
    }

    @Override
    public void destroy() {
        // The listener, the ids and the loaded ad are dropped; priorityIndex remains.
        listener = null;
        adIds = null;
        currentAd = null;
    }

    /**
     * One instance per request; priority is the index that the request was made for.
     */
    private class SequentialAdListener extends AdListener {
        private AdMobAdBase ad;
        private int priority;
        private String adId;

        public SequentialAdListener(AdMobAdBase ad, int priority, String adId) {
            this.ad = ad;
            this.priority = priority;
            this.adId = adId;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            LogUtil.logDebug(tag, "AdmobInterstitialAd " + (reflex ? "reflex" : "") + " onAdClicked priority:" + priority + ",adId:" + adId);
            if (listener != null) {
                // listener and adIds are nulled together by destroy(), and load() sets listener
                // only when adIds is present, so the listener check also guards this lookup.
                listener.onAdClicked(priority, adIds.get(priority));
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            LogUtil.logDebug(tag, "AdmobInterstitialAd " + (reflex ? "reflex" : "") + " onError errorCode:" + errorCode + ",priority:" + priority + ",adId:" + adId);
            // After destroy() this ends at the adIds check in loadNextPriority(), so no further
            // ids are requested.
            loadNextPriority();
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
            boolean isLoaded = false;
            if (ad != null) {
                if (ad instanceof AdMobInterstitialAd) {
                    isLoaded = ((AdMobInterstitialAd) ad).isLoaded();
                } else if (ad instanceof ReflectionAdMobInterstitialAd) {
                    isLoaded = ((ReflectionAdMobInterstitialAd) ad).isLoaded();
                }
            }
            // Success ends the chain and no later ids are requested. If the ad reports not loaded,
            // it is treated like a failure; a result after destroy() is dropped.
            if (isLoaded && adIds != null) {
                // This is the ad that show() and isLoaded() read from now on.
                currentAd = ad;
                LogUtil.logDebug(tag, "AdmobInterstitialAd " + (reflex ? "reflex" : "") + " onAdLoaded priority:" + priority + ",adId:" + adId);
                if (listener != null) {
                    listener.onAdLoaded(priority, adIds.get(priority));
                }
            } else {
                loadNextPriority();
            }
        }
    }

}
