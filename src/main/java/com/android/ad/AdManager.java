/*
 * Process-wide singleton that holds the ad setup. init stores the application and credentials and
 * starts the Audience Network and AppLovin SDKs, while separate setters attach an AdProvider and
 * an AdServerConfig that other code reads back through the getters. Loaded ad objects are
 * registered per scene id in two lazily created concurrent maps, one for interstitial AdLoader
 * instances and one for MultiLayerAdManager instances, and passing null removes a scene's entry.
 * init must run before getContext, which dereferences the stored application.
 */
package com.android.ad;

import android.app.Application;
import android.content.Context;

import com.android.ad.interstitalAd.AdLoader;
import com.android.ad.interstitalAd.InterstitialAdServerParamBean;
import com.android.ad.multiLayerLoadAd.MultiAdServerParamBean;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager {

    /**
     * Per-scene ad settings supplied by the host app; AdManager only stores the instance, and
     * callers fetch it through getProvider.
     */
    public static interface AdProvider {
        public String getPositionName(int sceneId);

        public boolean isLoadEnabled();

        public MultiAdServerParamBean getMultiAdParam(int sceneId);

        public List<String> getPriorityList(int sceneId);
    }

    /**
     * Server-side ad configuration supplied from outside; it is held and returned unchanged, never
     * consulted inside AdManager.
     */
    public static interface AdServerConfig {
        public List<String> getAdPriorityList(int unitId, boolean bNeedPassHourLimit);

        public boolean isServerEnabled();

        public long getInstallTime();

        public InterstitialAdServerParamBean getInterstitialParam(int sceneId);

        public InterstitialAdServerParamBean getFallbackInterstitialParam(int sceneId);
    }

    private Application application;

    private boolean debug;
    /**
     * Only stored and returned; nothing in AdManager acts on this flag.
     */
    private boolean admobShowing;
    private AdProvider provider;
    private AdServerConfig serverConfig;
    /**
     * Null until the first putInterstitialAd call, which is why the lookups check for null first.
     */
    private Map<Integer, AdLoader> interstitialAds;
    private Map<Integer, MultiLayerAdManager> multiLayerAds;
    private int appId;
    private String appKey;
    private String channelId;

    private static AdManager instance;

    private AdManager() {
    }

    /**
     * The whole check-and-create runs under the class lock, so concurrent first calls share one
     * instance, at the cost of locking on every call.
     */
    public static AdManager getInstance() {
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager();
            }
            return instance;
        }
    }


    /**
     * Catching Throwable keeps a failing or absent AppLovin SDK from aborting init; the error is
     * only printed.
     */
    private void initAdNetworks() {
        try {
            AppLovinSdk.initializeSdk(application);
            AppLovinSdk.getInstance(application);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null both before any interstitial has been registered and when the scene has no
     * entry.
     */
    public AdLoader getInterstitialAd(int scene) {
        if (interstitialAds != null) {
            return interstitialAds.get(scene);
        }
        return null;
    }

    /**
     * Fields are assigned before the SDK calls, so initAdNetworks sees application already set.
     */
    public void init(Application application, boolean debug, int appId, String appKey, String channelId) {
        this.application = application;
        this.debug = debug;
        this.appId = appId;
        this.appKey = appKey;
        this.channelId = channelId;

        AudienceNetworkAds.isInAdsProcess(this.application);
        AudienceNetworkAds.initialize(this.application);

        initAdNetworks();
    }

    public void setServerConfig(AdServerConfig config) {
        serverConfig = config;
    }

    public void setProvider(AdProvider provider) {
        this.provider = provider;
    }

    /**
     * A null loader unregisters the scene instead of being stored, since ConcurrentHashMap rejects
     * null values.
     */
    public void putInterstitialAd(AdLoader adLoader, int sceneId) {
        if (interstitialAds == null) {
            interstitialAds = new ConcurrentHashMap<>();
        }

        if (adLoader == null) interstitialAds.remove(sceneId);
        else interstitialAds.put(sceneId, adLoader);
    }

    public void putMultiLayerAd(MultiLayerAdManager adLoader, int sceneId) {
        if (multiLayerAds == null) {
            multiLayerAds = new ConcurrentHashMap<>();
        }

        if (adLoader == null) multiLayerAds.remove(sceneId);
        else multiLayerAds.put(sceneId, adLoader);
    }

    public void setAdmobShowing(boolean showing) {
        admobShowing = showing;
    }

    /**
     * Requires init to have run first, because application is null until then.
     */
    public Context getContext() {
        return application.getBaseContext();
    }

    public MultiLayerAdManager getMultiLayerAd(int sceneId) {
        if (multiLayerAds != null) {
            return multiLayerAds.get(sceneId);
        }
        return null;
    }

    public boolean isDebug() {
        return debug;
    }

    public AdProvider getProvider() {
        return provider;
    }

    public AdServerConfig getServerConfig() {
        return serverConfig;
    }

    public boolean isAdmobShowing() {
        return admobShowing;
    }
}
