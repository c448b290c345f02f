// Stand-in for com.facebook.ads.NativeAdBase (Facebook Audience Network 5.x): base of NativeAd and NativeBannerAd.
// A load answers onAdLoaded (with a placement id) or onError (without) on the main looper. No network, so a
// loaded ad carries no texts.
package com.facebook.ads;

import android.view.View;

public abstract class NativeAdBase implements Ad {
    private final String placementId;
    private NativeAdListener adListener;
    protected View registeredView;

    NativeAdBase(String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The flag is ignored and onMediaDownloaded is never called here.
     */
    public void loadAd(MediaCacheFlag flag) {
        StandIn.answerLoad(this, placementId, new StandIn.AdListenerSource() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        }, null);
    }

    /**
     * Call to action, headline and body text are always null here; the SDK returns the loaded ad's
     * texts.
     */
    public String getAdCallToAction() {
        return null;
    }

    public String getAdHeadline() {
        return null;
    }

    public String getAdBodyText() {
        return null;
    }

    public void unregisterView() {
        registeredView = null;
    }

    public void destroy() {
        adListener = null;
        registeredView = null;
    }

    public enum MediaCacheFlag {
        NONE, ALL
    }

    public static class Image {
        private final int width;
        private final int height;

        Image(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
