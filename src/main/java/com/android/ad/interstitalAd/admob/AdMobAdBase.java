package com.android.ad.interstitalAd.admob;

/**
 * Base of the AdMob interstitial wrappers the loaders keep per priority.
 */
public abstract class AdMobAdBase {
}
