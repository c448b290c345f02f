// Stand-in for com.facebook.ads.AudienceNetworkAds (Facebook Audience Network 5.x): SDK start-up; nothing to start here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInAdsProcess(Context context) {
        return false;
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
