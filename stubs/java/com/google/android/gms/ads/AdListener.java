// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK 17-19): ad lifecycle callbacks, all empty by default.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's onAdLeftApplication and onAdImpression callbacks.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }
}
