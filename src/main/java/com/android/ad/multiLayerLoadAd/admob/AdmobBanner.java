/*
 * Places a Google Mobile Ads banner in the host slot's FrameLayout and relays its events to a
 * BannerListener. The constructor creates, sizes and attaches the AdView right away, so load()
 * only has to request an ad and show() only does bookkeeping with the slot and AdManager. SDK
 * callbacks reach the listener through AdListenerAdapter, which does nothing when no listener is
 * set. destroy() detaches the listener before destroying the view and then drops every reference.
 */
package com.android.ad.multiLayerLoadAd.admob;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.android.ad.AdManager;
import com.android.ad.multiLayerLoadAd.MultiAdHost;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.android.ad.util.DisplayUtil;
import com.android.ad.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner {
    private Context context;
    private MultiAdHost slot;
    private FrameLayout container;
    private String adUnitId;
    private String priority;
    private AdView adView;
    private String tag;
    private BannerListener listener;

    public AdmobBanner(String tag, Context context, String adUnitId, String priority, MultiAdHost slot) {
        this.slot = slot;
        this.context = context;
        this.adUnitId = adUnitId;
        this.priority = priority;
        this.tag = tag;
        this.container = this.slot.getFrameContainer();
        this.adView = new AdView(context);
        // The host reports the banner size in pixels, but AdSize is built from dp values, so both
        // sides go through pxToDp before the size is applied.
        int w = DisplayUtil.pxToDp(context, slot.getAdmobBannerWidth());
        int h = DisplayUtil.pxToDp(context, slot.getAdmobBannerHeight());
        AdSize adSize = new AdSize(w, h);
        this.adView.setAdSize(adSize);
        this.adView.setAdUnitId(adUnitId);
        this.adView.setAdListener(new AdListenerAdapter());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        // Clearing the container first leaves this banner as its only child, replacing whatever an
        // earlier ad put there.
        this.container.removeAllViews();
        this.container.addView(this.adView, params);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    /**
     * With isReplaceAD true, the manager is registered with AdManager at the slot's position and
     * no shown event fires. With false, the slot gets onAdShown and the show is logged. In both
     * cases the slot's priority key becomes admob_banner.
     */
    public void show(MultiLayerAdManager multiLayerAdManager, boolean isReplaceAD) {
        if (this.slot != null) {
            if (isReplaceAD) {
                AdManager.getInstance().putMultiLayerAd(multiLayerAdManager, slot.getPosition());
            }
            this.slot.setPriorityKey("admob_banner");
            if (!isReplaceAD) {
                slot.onAdShown();
                LogUtil.logDebug(tag, "onAdShow Admob banner adId:" + this.adUnitId + ",priority:" + this.priority);
            }
        }
    }

    /**
     * Returns false only when loadAd throws straight away, and that exception is not logged.
     * Whether an ad actually arrives is reported later through the listener.
     */
    public boolean load() {
        AdRequest adRequest = new AdRequest.Builder().build();
        boolean isLoadSUccess = true;
        try {
            this.adView.loadAd(adRequest);
        } catch (Exception e) {

            isLoadSUccess = false;
        }
        return isLoadSUccess;
    }

    public void destroy() {
        this.slot = null;
        this.context = null;
        this.listener = null;
        adUnitId = null;
        priority = null;
        if (this.container != null) {
            this.container.removeAllViews();
            this.container = null;
        }
        if (this.adView != null) {
            // The listener is cleared before destroy so the SDK cannot call back into this object
            // while it is being torn down.
            this.adView.setAdListener(null);
            this.adView.destroy();
            this.adView = null;
        }
    }

    private class AdListenerAdapter extends AdListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }
        }


        @Override
        public void onAdLoaded() {
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onAdOpened() {
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdClosed() {
            if (listener != null) {
                listener.onAdClosed();
            }
        }

        @Override
        public void onAdClicked() {
            if (listener != null) {
                listener.onAdClicked();
            }
        }
    }


    public interface BannerListener {
        void onAdLoaded();

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();

        void onAdClosed();

        void onAdClicked();
    }
}
