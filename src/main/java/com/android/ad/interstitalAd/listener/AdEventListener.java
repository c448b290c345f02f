package com.android.ad.interstitalAd.listener;

/**
 * Load, error and close callbacks for the ad at adPosition; a shown interstitial reports onAdLoaded.
 */
public interface AdEventListener {
    void onAdLoaded(int adPosition, boolean isAdFidelity);

    void onAdError(int adPosition, boolean isAdFidelity, String errorMessage);

    void onAdClosed(int adPosition, boolean isAdFidelity);
}
