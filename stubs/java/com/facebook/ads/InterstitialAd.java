// Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network 5.x): a load answers onAdLoaded (with a
// placement id) or onError (without) on the main looper; show() reports onInterstitialDisplayed, then
// onInterstitialDismissed. No network.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        StandIn.answerLoad(this, placementId, new StandIn.AdListenerSource() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        }, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * With a loaded ad, displayed and dismissed follow on the next two main-looper turns with
     * nothing shown; the SDK shows a full-screen ad and dismisses when the user closes it.
     */
    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onInterstitialDisplayed(InterstitialAd.this);
                }
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onInterstitialDismissed(InterstitialAd.this);
                        }
                    }
                });
            }
        });
        return true;
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
