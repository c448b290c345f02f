// Stand-in for com.facebook.ads.AdView (Facebook Audience Network 5.x): a banner view; a load answers onAdLoaded
// (with a placement id) or onError (without) on the main looper. No network.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * No request is made; the answer rests only on whether the placement id is empty.
     */
    public void loadAd() {
        StandIn.answerLoad(this, placementId, new StandIn.AdListenerSource() {
            @Override
            public AdListener listener() {
                return adListener;
            }
        }, null);
    }

    public void destroy() {
        adListener = null;
    }
}
