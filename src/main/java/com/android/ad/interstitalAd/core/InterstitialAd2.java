package com.android.ad.interstitalAd.core;

/**
 * Base of the AdMob interstitial loaders.
 */
public abstract class InterstitialAd2 {
}
