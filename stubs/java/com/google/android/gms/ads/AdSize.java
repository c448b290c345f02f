// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK 17-19): a banner size in dp.
package com.google.android.gms.ads;

/**
 * Lacks the SDK's preset sizes and getters.
 */
public final class AdSize {
    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
