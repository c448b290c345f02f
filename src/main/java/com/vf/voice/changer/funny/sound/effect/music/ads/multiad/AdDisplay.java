/*
 * Keeps one ad callback per banner position and starts preloading for the exit-app dialog slot.
 * preloadIfNeeded routes to preloadExitAppDialog, which reuses or builds a callback, stores it and
 * passes it to BannerAdManager.preloadMultiAd. Screens report whether their ad UI is visible
 * through setAdUiShowing, so the callback can count an impression when loading starts while the
 * dialog is open. When onAdShown fires, the stored callback is cleared, so the next preload builds
 * a fresh one. Both maps are static, created on first use, and keyed by the position id as a
 * string.
 */
package com.vf.voice.changer.funny.sound.effect.music.ads.multiad;

import android.view.View;

import com.android.ad.multiLayerLoadAd.MultiLayerAd;
import com.android.ad.util.LogUtil;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;

import java.util.HashMap;

public class AdDisplay {

    /**
     * Callback per position, keyed by String.valueOf(id); a stored null reads the same as no
     * entry.
     */
    private static HashMap<String, MultiLayerAd> multiLayerAds;
    /**
     * Whether a position's ad UI is on screen; positions never set read as false.
     */
    private static HashMap<String, Boolean> adUiShowing;

    /**
     * Returns null when no callback is stored; the map is created here so callers never meet a
     * null map.
     */
    public static MultiLayerAd getMultiLayerAd(BannerAdPosition position) {
        if (multiLayerAds == null) {
            multiLayerAds = new HashMap<>();
        }

        return multiLayerAds.get(String.valueOf(position.getId()));
    }

    private static void preloadExitAppDialog() {
        final BannerAdPosition exitPosition = BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG;

        // An existing callback is reused, so repeated preload requests do not create a new
        // anonymous instance each time.
        MultiLayerAd multiLayerAd = getMultiLayerAd(exitPosition);

        if (multiLayerAd == null) {
            multiLayerAd = new MultiLayerAd() {
                @Override
                public void onAdLoaded(String mCurrentKey, String mCurrentId) {
                    super.onAdLoaded(mCurrentKey, mCurrentId);
                }

                @Override
                public int getFacebookLayoutId() {
                    // nativeBanner comes from MultiLayerAd; when set, the banner layout is chosen
                    // over the native layout without an icon.
                    return nativeBanner ? R.layout.facebook_ad_banner : R.layout.facebook_no_icon_native_ads_preview;
                }

                @Override
                public int getAdmobLayoutId() {
                    return R.layout.layout_admob_unifed_native_ad_preview;
                }

                @Override
                public int getAdmobBannerWidth() {
                    // Screen width less 60dp; for example, if dpToPx(60) is 180px on a 1080px-wide
                    // screen, the width is 900px.
                    return ScreenUtil.getScreenWidth() - ScreenUtil.dpToPx(60);
                }

                @Override
                public int getAdmobBannerHeight() {
                    return ApplicationEx.getInstance().getResources().getDimensionPixelOffset(R.dimen.dp200);
                }

                @Override
                public void onLoadStart() {
                    // The container is made visible as soon as loading starts, before any ad has
                    // arrived.
                    getAdView().setVisibility(View.VISIBLE);

                    LogUtil.logDebug("PreloadMultiAdHelper", "PreloadExitAppDialogMultiAd onAdLoaded isPreloadMultiAd:" + isPreload() + ",isPreloadAdUIShowing:" + AdDisplay.isAdUiShowing(exitPosition));

                    // Count the impression right away if the exit dialog is already on screen
                    if (isPreload() && AdDisplay.isAdUiShowing(exitPosition)) {
                        // Goes through the override below, which also clears this position's
                        // stored callback.
                        onAdShown();
                        if ("admob_native".equals(getPriorityKey()) || "admob_banner".equals(getPriorityKey())) {
                            if ("admob_native".equals(getPriorityKey())) {
                                LogUtil.logDebug(isPreload() ? "PreloadMultiAdvertisement-ad_exit_app_dialog 22" : "MultiAdvertisement-ad_exit_app_dialog  22", "onAdShow admob native");
                            } else {
                                LogUtil.logDebug(isPreload() ? "PreloadMultiAdvertisement-ad_exit_app_dialog 22" : "MultiAdvertisement-ad_exit_app_dialog  22", "onAdShow admob banner");
                            }
                        }
                    }
                }

                @Override
                public int getHorizontalMargin() {
                    return ScreenUtil.dpToPx(68);
                }

                @Override
                public void onAdShown() {
                    super.onAdShown();
                    LogUtil.logDebug("PreloadMultiAdHelper", "PreloadExitAppDialogMultiAd onAdShow");
                    // Clearing the entry makes the next preloadIfNeeded build a new callback
                    // instead of reusing one that was already shown.
                    putMultiLayerAd(exitPosition, null);
                }
            };
        }
        // Stored before preloading so getMultiLayerAd returns it while the load is running.
        putMultiLayerAd(exitPosition, multiLayerAd);
        // needAddAdView is false here; preloadMultiAd may still skip the load if a cached manager
        // is valid or loading.
        BannerAdManager.preloadMultiAd(exitPosition, false, multiLayerAd);
    }

    private static void putMultiLayerAd(BannerAdPosition position, MultiLayerAd multiLayerAd) {
        if (multiLayerAds == null) {
            multiLayerAds = new HashMap<>();
        }
        multiLayerAds.put(String.valueOf(position.getId()), multiLayerAd);
    }

    public static void setAdUiShowing(BannerAdPosition position, boolean showing) {
        if (adUiShowing == null) {
            adUiShowing = new HashMap<>();
        }
        adUiShowing.put(String.valueOf(position.getId()), showing);
    }

    private static boolean isAdUiShowing(BannerAdPosition position) {
        if (adUiShowing == null) {
            adUiShowing = new HashMap<>();
        }
        Boolean showing = adUiShowing.get(String.valueOf(position.getId()));
        // A missing entry yields false instead of unboxing null.
        return showing == null ? false : showing;
    }

    public static void preloadIfNeeded(BannerAdPosition position) {
        // Any other position does nothing; only the exit dialog has a preload path here.
        if (position == BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG) {
            preloadExitAppDialog();
        }
    }

}
