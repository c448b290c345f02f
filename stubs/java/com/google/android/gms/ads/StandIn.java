// Shared by the Google Mobile Ads stand-ins (not part of the SDK): answers a load on the main looper, as the
// SDK calls its listeners there. No network: an ad unit id answers loaded, a missing one answers an error.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

final class StandIn {
    /** AdRequest.ERROR_CODE_INVALID_REQUEST of the SDK. */
    static final int ERROR_CODE_INVALID_REQUEST = 1;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void answerLoad(final String adUnitId, final AdListener listener, final Runnable loaded) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(adUnitId)) {
                    loaded.run();
                } else if (listener != null) {
                    listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }
}
