/*
 * Declares the show, isLoaded and getAdId calls that a loaded interstitial must support.
 */
package com.android.ad.interstitalAd.platform.adapter;

/**
 * An interstitial of the "ad_publisher" network, as AdLoader reads it.
 */
public abstract class InterstitialAdAdapter {
    public abstract boolean show();

    public abstract boolean isLoaded();

    public abstract String getAdId();
}
