/*
 * Shows an Audience Network banner in the host slot's LinearLayout and forwards load, error and
 * click events to a FacebookBannerListener. The constructor only records the slot and container.
 * load() creates the AdView, attaches it and starts loading, and show() makes the container
 * visible and sets the priority key. The slot's shown event comes from the SDK's impression
 * callback, not from show(). destroy() clears the listener before destroying the view and then
 * empties the container.
 */
package com.android.ad.multiLayerLoadAd.facebook;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.android.ad.AdManager;
import com.android.ad.multiLayerLoadAd.MultiAdHost;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.android.ad.util.LogUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class FacebookBanner {
    private Context context;
    private MultiAdHost slot;
    private LinearLayout container;
    private String placementId;
    private String priority;
    private AdView adView;
    private FacebookBannerListener listener;
    private String tag;


    /**
     * Nothing is created here, because the AdView is made on each load() with a size that depends
     * on the slot.
     */
    public FacebookBanner(String tag, Context context, String placementId, String priority, MultiAdHost slot) {
        this.tag = tag;
        this.context = context;
        this.placementId = placementId;
        this.priority = priority;
        this.slot = slot;
        this.container = slot.getLinearContainer();
    }

    public void setListener(FacebookBannerListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike AdmobBanner and AdmobNative, this never calls onAdShown. With isReplaceAD true it
     * also registers the manager with AdManager at the slot's position.
     */
    public void show(MultiLayerAdManager multiLayerAdManager, boolean isReplaceAD) {
        if (container != null) {
            container.setVisibility(View.VISIBLE);
        }
        if (isReplaceAD) {
            AdManager.getInstance().putMultiLayerAd(multiLayerAdManager, slot.getPosition());
        }
        this.slot.setPriorityKey("facebook_banner");
    }

    /**
     * Each call builds a new AdView and adds it to the container in place of the previous one.
     * True only means nothing threw, and the load result comes through the listener.
     */
    public boolean load() {
        boolean isLoadSUccess = true;
        try {
            AdSize bannerSize = AdSize.RECTANGLE_HEIGHT_250;//300*250
            // Slots flagged as native banner get the 50-high banner size, and all other slots get
            // the 250-high rectangle.
            if (this.slot.isNativeBanner()) {
                bannerSize = AdSize.BANNER_HEIGHT_50;//320*50
            }
            // Any previous AdView is removed and destroyed, so the container holds only the newest
            // banner.
            if (adView != null) {
                container.removeView(adView);
                adView.destroy();
            }
            adView = new AdView(context, placementId, bannerSize);
            FacebookAdListener adListener = new FacebookAdListener();
            adView.setAdListener(adListener);
            container.addView(adView);
            adView.loadAd();
            LogUtil.logDebug(tag, "load fb banner ad mAdId:" + this.placementId + ",mPriority:" + this.priority);
        } catch (Exception e) {
            isLoadSUccess = false;
            LogUtil.logError(tag, "load fb banner ad error mAdId:" + this.placementId + ",mPriority:" + this.priority + ",e:" + e.getMessage());
        }
        return isLoadSUccess;
    }

    public void destroy() {
        this.slot = null;
        this.context = null;
        this.placementId = null;
        this.priority = null;
        this.listener = null;
        if (this.adView != null) {
            // Detaching the listener first stops SDK callbacks from reaching this object during
            // teardown.
            this.adView.setAdListener(null);
            this.adView.destroy();
            this.adView = null;
        }
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }

    }

    private class FacebookAdListener implements AdListener {

        @Override
        public void onAdClicked(Ad ad) {
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdLoaded(Ad ad) {
            boolean isAdLoad = false;
            // Only a load from the current adView counts, so a callback from a view that a later
            // load() replaced reports false.
            if (adView != null && adView == ad) {
                isAdLoad = true;
            }
            if (listener != null) {
                listener.onAdAvailable(isAdLoad);
            }
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            if (listener != null) {
                listener.onAdError(ad, adError);
            }
        }

        //注意:facebook的展示事件应该在这个方法里面
        @Override
        public void onLoggingImpression(Ad ad) {
            // slot is null after destroy(), so an impression callback that arrives late is
            // ignored.
            if (slot != null) {
                slot.onAdShown();
            }

        }
    }

    public interface FacebookBannerListener {

        void onAdError(Ad ad, AdError adError);

        void onAdAvailable(boolean isAdLoaded);

        void onAdClicked();
    }
}
