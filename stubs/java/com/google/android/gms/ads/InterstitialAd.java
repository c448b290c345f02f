// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Mobile Ads SDK 17-19): a load answers onAdLoaded
// (with an ad unit id) or onAdFailedToLoad (without) on the main looper; show() reports onAdOpened, then onAdClosed.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The SDK throws IllegalStateException when no ad unit id is set; here that case reaches
     * onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        StandIn.answerLoad(adUnitId, adListener, new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows nothing: onAdClosed follows onAdOpened with no user action.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdOpened();
                }
                StandIn.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adListener != null) {
                            adListener.onAdClosed();
                        }
                    }
                });
            }
        });
    }
}
