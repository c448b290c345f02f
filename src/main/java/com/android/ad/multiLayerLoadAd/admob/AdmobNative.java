/*
 * Loads a Google unified native ad and, when shown, binds it into a layout inflated from the host
 * slot and placed in the slot's FrameLayout. The constructor builds the AdLoader once, with a
 * single NativeAdListener that serves both as the loaded-ad callback and as the general ad
 * listener. A loaded ad is kept in nativeAd, and show() needs it, so a load must finish before
 * show() does anything. Each time the view is populated, the slot's server adClickRange decides
 * which parts of it take clicks. destroy() releases the native ad and drops all references.
 */
package com.android.ad.multiLayerLoadAd.admob;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ad.AdManager;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.android.ad.multiLayerLoadAd.MultiAdHost;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.android.ad.util.LogUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class AdmobNative {
    private Context context;
    private MultiAdHost slot;
    private String adUnitId;
    private String priority;
    private NativeListener listener;
    private AdLoader adLoader;
    private FrameLayout container;
    private String tag;
    private UnifiedNativeAd nativeAd;
    private UnifiedNativeAdView adView;

    public AdmobNative(String tag, Context context, String adUnitId, String priority, MultiAdHost slot) {
        this.tag = tag;
        this.context = context;
        this.adUnitId = adUnitId;
        this.priority = priority;
        this.slot = slot;
        this.container = slot.getFrameContainer();
        // Registering the same listener object for both the unified-ad callback and withAdListener
        // keeps load results and open, click and close events in one place.
        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        NativeAdListener adListener = new NativeAdListener();
        builder.forUnifiedNativeAd(adListener);
        builder.withAdListener(adListener);
        builder.withNativeAdOptions((new NativeAdOptions.Builder()).build());
        adLoader = builder.build();


    }

    /**
     * Hands the filled container back to the slot. Any exception is logged and swallowed, so
     * show() still goes on to record the show.
     */
    private void adjustAdView(FrameLayout adContainer) {
        try {
            slot.setFrameContainer(adContainer);
        } catch (Exception e) {
            LogUtil.logError(tag, "adjustAdmobView error: " + e.getMessage());
            LogUtil.logException(e);
        }
    }

    private void populateAdView(UnifiedNativeAd nativeAd) {
        // A fresh view is inflated without a parent on every call, so each show rebuilds the view
        // instead of reusing the previous one.
        adView = (UnifiedNativeAdView) LayoutInflater.from(this.context).inflate(slot.getAdmobLayoutId(), null);
        VideoController vc = nativeAd.getVideoController();
        boolean isHasVideo = vc.hasVideoContent();
        LogUtil.logDebug(tag, "populateUnifiedNativeAdView isVideoContent:" + isHasVideo);
        // The callback only calls super.onVideoEnd(), so it adds no behaviour of its own.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });
        MediaView mediaView = null;

        // The media view is optional. If the layout lacks ad_media or binding fails, the error is
        // logged and mediaView can stay null, which the click rules below check for.
        try {
            mediaView = adView.findViewById(R.id.ad_media);
            mediaView.setImageScaleType(ImageView.ScaleType.FIT_XY);
            adView.setMediaView(mediaView);
        } catch (Exception e) {
            LogUtil.logError(tag, "populateUnifiedNativeAdView setMediaView e:" + e.getMessage());
        }

        TextView adTitleTextView = adView.findViewById(R.id.tv_title);
        adTitleTextView.setText(nativeAd.getHeadline());
        adView.setHeadlineView(adTitleTextView);

        TextView adContentTextView = adView.findViewById(R.id.tv_content);
        adContentTextView.setText(nativeAd.getBody());
        adView.setBodyView(adContentTextView);

        ImageView logo = null;
        try {
            logo = adView.findViewById(R.id.iv_icon);

            if (logo != null) {
                // The icon is hidden when nativeAd.getIcon() returns null, but it is still registered as
                // the icon view.
                if (nativeAd.getIcon() == null) {
                    logo.setVisibility(View.GONE);
                } else {
                    logo.setImageDrawable(nativeAd.getIcon().getDrawable());
                    logo.setVisibility(View.VISIBLE);
                }
                adView.setIconView(logo);
            }
        } catch (Exception e) {
            LogUtil.logError(tag, "populateUnifiedNativeAdView setIconView e:" + e.getMessage());
        }


        View adCallToActionView = adView.findViewById(R.id.nativeAdCallToAction);
        TextView adCallToActionTextView = adView.findViewById(R.id.tvNativeAdCallToAction);
        adCallToActionTextView.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(adCallToActionView);

        // Called only after every asset view has been filled and registered.
        adView.setNativeAd(nativeAd);

        //先禁用所有视图的单击
        if (adTitleTextView != null) {
            adTitleTextView.setClickable(false);
        }
        if (adContentTextView != null) {
            adContentTextView.setClickable(false);
        }
        if (logo != null) {
            logo.setClickable(false);
        }
        // A media view holding video is left clickable here, so the video stays tappable even
        // where the click range below would leave media out.
        if (mediaView != null && !isHasVideo) {
            mediaView.setClickable(false);
        }
        if (adCallToActionView != null) {
            adCallToActionView.setClickable(false);
        }
        if (adCallToActionTextView != null) {
            adCallToActionTextView.setClickable(false);
        }


        //如果单击范围为全部
        if (slot.getServerParams().adClickRange == 0) {
            if (adTitleTextView != null) {
                adTitleTextView.setClickable(true);
            }
            if (adContentTextView != null) {
                adContentTextView.setClickable(true);
            }
            if (logo != null) {
                logo.setClickable(true);
            }
            if (mediaView != null) {
                mediaView.setClickable(true);
            }
            if (adCallToActionView != null) {
                adCallToActionView.setClickable(true);
            }
        } else if (slot.getServerParams().adClickRange == 1) {//如果单击范围为除banner外全部
            if (adTitleTextView != null) {
                adTitleTextView.setClickable(true);
            }
            if (adContentTextView != null) {
                adContentTextView.setClickable(true);
            }
            if (logo != null) {
                logo.setClickable(true);
            }
            if (adCallToActionView != null) {
                adCallToActionView.setClickable(true);
            }
        } else if (slot.getServerParams().adClickRange == 2) {//如果单击范围为标题、内容和图标
            if (adTitleTextView != null) {
                adTitleTextView.setClickable(true);
            }
            if (adContentTextView != null) {
                adContentTextView.setClickable(true);
            }
            if (logo != null) {
                logo.setClickable(true);
            }
            //如果单击范围为文案
        } else if (slot.getServerParams().adClickRange == 3) {
            if (adCallToActionView != null) {
                adCallToActionView.setClickable(true);
            }
            //如果单击范围为文字
        } else if (slot.getServerParams().adClickRange == 4) {
            // Range 4 registers the text view as the call-to-action view in place of the container
            // set earlier, so only the text takes clicks for that action.
            adView.setCallToActionView(adCallToActionTextView);//把CallToActionTextView设置为CallToActionView
            if (adCallToActionTextView != null) {
                adCallToActionTextView.setClickable(true);
            }
        }

        // The container is emptied first so the new ad view replaces any earlier ad instead of
        // stacking on top of it.
        container.removeAllViews();
        container.addView(adView);
    }

    public void setListener(NativeListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing until onUnifiedNativeAdLoaded has stored an ad. It first populates and attaches
     * the view, then sets the slot's priority key to admob_native. A replacement show registers
     * the manager with AdManager at the slot's position, and any other show calls onAdShown and
     * logs.
     */
    public void show(MultiLayerAdManager multiLayerAdManager, boolean isReplaceAD) {
        if (this.nativeAd == null) {
            return;
        }
        populateAdView(nativeAd);//添加进去
        adjustAdView(container);

        if (isReplaceAD) {
            AdManager.getInstance().putMultiLayerAd(multiLayerAdManager, slot.getPosition());
        }
        this.slot.setPriorityKey("admob_native");
        if (!isReplaceAD) {
            slot.onAdShown();
            LogUtil.logDebug(tag, "onAdShow Admob native adId:" + this.adUnitId + ",priority:" + this.priority);
        }
    }

    /**
     * Returns false only if building the request or calling loadAd throws, after logging the
     * error. True means the request was sent, and the outcome arrives through NativeAdListener.
     */
    public boolean load() {
        boolean isLoadSUccess = true;
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        } catch (Exception e) {
            isLoadSUccess = false;
            LogUtil.logError(tag, "load Admob native ad error adId:" + this.adUnitId + ",priority:" + this.priority + ",e:" + e.getMessage());
        }
        return isLoadSUccess;
    }

    public void destroy() {
        this.slot = null;
        this.adLoader = null;
        this.context = null;
        this.adUnitId = null;
        this.priority = null;
        this.listener = null;
        if (container != null) {
            container.removeAllViews();
            this.container = null;
        }
        // Releases the loaded ad and clears the field, so a later show() returns immediately.
        if (nativeAd != null) {
            this.nativeAd.destroy();
            this.nativeAd = null;
        }
        if (adLoader != null) {
            this.adLoader = null;
        }

    }

    private class NativeAdListener extends AdListener implements UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }
        }

        /**
         * The ad is stored before the listener is told, so a listener that calls show() from
         * onAdAvailable finds it already set.
         */
        @Override
        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
            nativeAd = unifiedNativeAd;
            if (listener != null) {
                listener.onAdAvailable(unifiedNativeAd != null);
            }
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            if (listener != null) {
                listener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            if (listener != null) {
                listener.onAdClicked();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            if (listener != null) {
                listener.onAdClosed();
            }
        }
    }

    public interface NativeListener {
        void onAdAvailable(boolean isNativeAd);

        void onAdFailedToLoad(int errorCode);

        void onAdOpened();

        void onAdClosed();

        void onAdClicked();
    }
}
