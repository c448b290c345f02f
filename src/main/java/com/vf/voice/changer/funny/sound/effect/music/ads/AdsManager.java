/*
 * Connects the ad library to this app's configuration. initAds initializes AdManager, then
 * installs two callback objects. The first is a server config backed by InterstitialAdManager,
 * with a built-in splash fallback; the second is a provider backed by BannerAdManager. The gating
 * callback in each returns BillingManager.isSubscriptionValid(). saveConfig passes the same JSON
 * string to both managers.
 */
package com.vf.voice.changer.funny.sound.effect.music.ads;

import android.app.Application;

import com.android.ad.AdManager;
import com.android.ad.interstitalAd.InterstitialAdServerParamBean;
import com.android.ad.multiLayerLoadAd.MultiAdServerParamBean;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.InterstitialAdManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    private static boolean debug = false;

    public static void initAds(Application application,int channel,String telId,String subChannelId) {
        AdManager.getInstance().init(application, debug, channel, telId, subChannelId);
        AdManager.getInstance().setServerConfig(new AdManager.AdServerConfig() {
            @Override
            public long getInstallTime() {
                // Returns 0 until ApplicationEx.initSdks writes the value; that method writes it
                // before it calls initAds.
                return PrefsHelper.getLong("android_install_time", 0L);
            }

            @Override
            public InterstitialAdServerParamBean getInterstitialParam(int position) {
                return InterstitialAdManager.getBean(position);
            }

            @Override
            public List<String> getAdPriorityList(int placement, boolean isInland) {
                // isInland is not passed on, so the list depends only on placement; an unset list,
                // or one containing "none", yields the defaults.
                return InterstitialAdManager.getAdPriorityList(placement);
            }

            @Override
            public InterstitialAdServerParamBean getFallbackInterstitialParam(int placementId) {
                // Built-in AdMob ids for the splash position when no server config exists
                if (placementId == AdPosition.POSITION_INTERSTITIAL_AD_SPLASH.getId()) {
                    List<String> adMobIds = new ArrayList<>();
                    adMobIds.add("YOUR_ADMOB_INTERSTITIAL_ID_1");
                    adMobIds.add("YOUR_ADMOB_INTERSTITIAL_ID_2");
                    // Only AdMob ids are supplied, so the Facebook, AdX and AppLovin lists stay
                    // null; any other placement has no fallback and gets null.
                    return createSplashAdBean(placementId, null, adMobIds, null, null);
                }
                return null;
            }

            @Override
            public boolean isServerEnabled() {
                // The ad library receives the subscription check's result unchanged; the same
                // check backs isLoadEnabled below.
                return BillingManager.isSubscriptionValid();
            }
        });
        AdManager.getInstance().setProvider(new AdManager.AdProvider() {
            @Override
            public List<String> getPriorityList(int position) {
                return BannerAdManager.getPriorityList(position);
            }

            @Override
            public boolean isLoadEnabled() {
                return BillingManager.isSubscriptionValid();
            }

            @Override
            public MultiAdServerParamBean getMultiAdParam(int position) {
                return BannerAdManager.getServerParam(position);
            }

            @Override
            public String getPositionName(int position) {
                return BannerAdManager.getPositionName(position);
            }
        });
    }

    /**
     * The whole server JSON goes to both managers; InterstitialAdManager reads only its
     * interstitial_ad_server_config_param object and leaves its stored map untouched when that key
     * is absent.
     */
    public static void saveConfig(String data) {
        InterstitialAdManager.saveConfig(data);
        BannerAdManager.saveServerConfig(data);
    }

    /**
     * Builds an enabled bean for the given ids. The position name is always the splash name
     * whatever placementId is, and the custom ad part is an empty object.
     */
    private static InterstitialAdServerParamBean createSplashAdBean(int placementId, List<String> fbIds, List<String> adMobIds, List<String> adxIds, List<String> appLovinIds) {
        InterstitialAdServerParamBean bean = new InterstitialAdServerParamBean();
        bean.adPosition = placementId;
        bean.adPositionName = AdPosition.POSITION_INTERSTITIAL_AD_SPLASH.getName();
        bean.isInterstitialAdEnable = 1;
        InterstitialAdServerParamBean.InterstitialAd ad = new InterstitialAdServerParamBean.InterstitialAd();
        ad.fbAdIds = fbIds;
        ad.adMobAdIds = adMobIds;
        ad.adMobAdxIds = adxIds;
        ad.applovinAdIds = appLovinIds;
        bean.interstitialAd = ad;
        bean.customInterstitialAd = new InterstitialAdServerParamBean.CustomInterstitialAd();
        return bean;
    }
}
