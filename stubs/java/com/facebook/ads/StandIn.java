// Shared by the Audience Network stand-ins (not part of the SDK): answers a load on the main looper, as the SDK
// calls its listeners there. No network: a placement id answers loaded, a missing one answers an error.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class StandIn {
    /** AdError.NO_FILL_ERROR_CODE of the SDK. */
    static final int NO_FILL_ERROR_CODE = 1001;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void answerLoad(final Ad ad, final String placementId, final AdListenerSource source, final Runnable loaded) {
        post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.listener();
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(ad, new AdError(NO_FILL_ERROR_CODE, "No fill"));
                } else {
                    if (loaded != null) {
                        loaded.run();
                    }
                    listener.onAdLoaded(ad);
                }
            }
        });
    }

    interface AdListenerSource {
        AdListener listener();
    }
}
