package com.android.ad.interstitalAd.base;

/**
 * Base of the AppLovin interstitial adapters.
 */
public abstract class InterstitialAd2 {
}
