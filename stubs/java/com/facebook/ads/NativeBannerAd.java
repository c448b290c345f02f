// Stand-in for com.facebook.ads.NativeBannerAd (Facebook Audience Network 5.x).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(placementId);
    }

    public void registerViewForInteraction(View view, AdIconView iconView) {
        registeredView = view;
    }

    /**
     * Ignores iconView and clickableViews, which the SDK makes clickable.
     */
    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
        registeredView = view;
    }
}
