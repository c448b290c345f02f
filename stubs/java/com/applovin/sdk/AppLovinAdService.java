// Stand-in for com.applovin.sdk.AppLovinAdService (AppLovin SDK 9.x): a zone load answers adReceived (with a zone
// id) or failedToReceiveAd (without) on the main looper. No network.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AppLovinAdService {
    /** AppLovinErrorCodes.NO_FILL of the SDK. */
    private static final int NO_FILL = 204;

    AppLovinAdService() {
    }

    /**
     * Any non-empty zone id gets an ad here; the SDK loads one over the network and can fail for a
     * valid zone too.
     */
    public void loadNextAdForZoneId(final String zoneId, final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(zoneId)) {
                    listener.failedToReceiveAd(NO_FILL);
                } else {
                    listener.adReceived(new AppLovinAd() {
                        @Override
                        public AppLovinAdSize getSize() {
                            return AppLovinAdSize.INTERSTITIAL;
                        }

                        @Override
                        public AppLovinAdType getType() {
                            return AppLovinAdType.REGULAR;
                        }
                    });
                }
            }
        });
    }
}
