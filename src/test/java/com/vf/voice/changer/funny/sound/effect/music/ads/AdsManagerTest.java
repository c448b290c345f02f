/*
 * Drives the app's ad layer from server config to what the user sees, under Robolectric. Before
 * every test, setUp advances the main-looper clock, starts billing with no purchases, initializes
 * ads and saves CONFIG, so each test begins unpaid with the same positions. Loads and SDK answers
 * arrive as main-looper tasks, so each step is followed by idle() before results are checked.
 * loadAndShow turns one interstitial position's outcome into an ordered event list, and Recorder
 * turns adapter and loader callbacks into "event:priority:id" strings. Each assertion compares one
 * joined list string.
 */
package com.vf.voice.changer.funny.sound.effect.music.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.android.ad.interstitalAd.applovin.BatchInterstitialAdapter;
import com.android.ad.interstitalAd.applovin.InterstitialAdAdapter;
import com.android.ad.interstitalAd.applovin.SequentialInterstitialAdapter;
import com.android.ad.interstitalAd.listener.AdEventListener;
import com.android.ad.interstitalAd.listener.AdStateListener;
import com.android.ad.interstitalAd.loader.AbstractInterstitialLoader;
import com.android.ad.interstitalAd.loader.PriorityInterstitialLoader;
import com.android.ad.interstitalAd.loader.SequentialInterstitialLoader;
import com.android.ad.multiLayerLoadAd.MultiAdServerParamBean;
import com.android.ad.multiLayerLoadAd.MultiLayerAd;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.android.billingclient.api.BillingClient;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdType;
import com.google.android.gms.ads.AdView;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.InterstitialAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.AdDisplay;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdPosition;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Ads as the app drives them: server config in, interstitials and multi-layer ads out through the SDK stand-ins. */
@RunWith(RobolectricTestRunner.class)
// The ad and billing code read System.currentTimeMillis(); instrumented, they follow Robolectric's clock.
@Config(instrumentedPackages = {"com.android.ad", "com.android.billing", "com.vf.voice.changer.funny.sound.effect.music"})
public class AdsManagerTest {
    // The Robolectric application, fetched again in setUp for each test and used to inflate
    // layouts and build adapters and containers.
    private Application app;

    /** The server's ad config: interstitial positions, then multi-layer positions. */
    private static final String CONFIG = "{\"interstitial_ad_server_config_param\":{"
            + "\"interstitial_ad_splash\":{\"adPositionName\":\"interstitial_ad_splash\",\"adPriorityList\":[\"admob\"],"
            + "\"interstitialAd\":{\"intervalShowTime\":10,\"showMaxCount\":-1,\"adMobAdIds\":[\"splash-1\"]}},"
            + "\"interstitial_ad_result\":{\"adPositionName\":\"interstitial_ad_result\",\"adPriorityList\":[\"facebook\",\"admob\"],"
            + "\"interstitialAd\":{\"intervalShowTime\":0,\"showMaxCount\":2,\"fbAdIds\":[\"\"],\"adMobAdIds\":[\"result-1\"]}}},"
            + "\"multi_ad_server_config_param\":{"
            + "\"ad_home\":{\"isMultiAdEnable\":1,\"adPreLoadMaxCount\":-1,\"adPriorityList\":[\"admob_banner\"],"
            + "\"admobBannerIds\":{\"high\":\"\",\"medium\":\"home-medium\",\"normal\":\"\"}},"
            + "\"ad_external\":{\"ad_exit_app_dialog\":{\"isMultiAdEnable\":1,\"adPreLoadMaxCount\":-1,"
            + "\"adPriorityList\":[\"admob_banner\"],\"admobBannerIds\":{\"high\":\"exit-high\"}}}}}";

    // Runs in this order for every test: clock moved forward, billing started with an empty
    // purchase list and idled, then ads initialized and CONFIG saved.
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clock well past 0, so a never-shown position is outside any interval.
        ShadowLooper.idleMainLooper(1, TimeUnit.DAYS);
        // The app's start-up: billing (unpaid unless a test buys) and ads.
        BillingClient.setTestPurchases();
        BillingManager.init(app);
        // Runs the billing client's queued answers, so the unpaid state is settled before the ad
        // code starts.
        idle();
        AdsManager.initAds(app, 207, "", "");
        // Positions read their settings from this saved config. A test that needs other settings
        // saves its own config after this one.
        AdsManager.saveConfig(CONFIG);
    }

    // Runs every main-looper task that is due now without moving the clock; this is how load
    // answers and show callbacks reach the listeners.
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Preloads the position's interstitial, then shows it; returns the events in order. */
    private static List<String> loadAndShow(AdPosition position) {
        final List<String> events = new ArrayList<>();
        // The state callback's isShowing flag is recorded as loaded:true or loaded:false, and the
        // tests read false as a refused or failed load.
        InterstitialAdManager.loadAd(RuntimeEnvironment.getApplication(), position, false, new AdStateListener() {
            @Override
            public void onAdStateChanged(int adPosition, boolean isShowing, boolean isClicked) {
                events.add("loaded:" + isShowing);
            }
        });
        // Lets the load answer before showAd runs, so the show sees the position's result rather
        // than a load still pending.
        idle();
        // Here onAdLoaded marks an ad actually shown, and onAdError marks a show that was refused
        // or had nothing to show.
        InterstitialAdManager.showAd(position, new AdEventListener() {
            @Override
            public void onAdLoaded(int adPosition, boolean isAdFidelity) {
                events.add("shown");
            }

            @Override
            public void onAdError(int adPosition, boolean isAdFidelity, String errorMessage) {
                events.add("error");
            }

            @Override
            public void onAdClosed(int adPosition, boolean isAdFidelity) {
                events.add("closed");
            }
        });
        // Delivers the show and close callbacks; in these tests a shown ad closes within this same
        // idle, so a success always ends with "closed".
        idle();
        return events;
    }

    @Test
    public void configuredPositionPreloadsAndShowsItsInterstitial() {
        // facebook comes first but has only a blank id, so the load falls to admob.
        assertEquals("[loaded:true, shown, closed]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_RESULT).toString());
    }

    @Test
    public void showInsideIntervalOrPastMaxCountIsRefused() {
        // Splash has intervalShowTime 10 and showMaxCount -1, so no cap. Five minutes after the
        // first show, a second is refused. At 5 + 6 = 11 minutes the interval has passed and it
        // shows again.
        assertEquals("[loaded:true, shown, closed]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_SPLASH).toString());
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        assertEquals("[loaded:false, error]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_SPLASH).toString());
        ShadowLooper.idleMainLooper(6, TimeUnit.MINUTES);
        assertEquals("[loaded:true, shown, closed]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_SPLASH).toString());

        // max 2: each show counts once, so the second show still passes and the third is refused.
        assertEquals("[loaded:true, shown, closed]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_RESULT).toString());
        // Result's intervalShowTime is 0, so this second show may follow at once; only the count
        // refuses the third.
        assertEquals("[loaded:true, shown, closed]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_RESULT).toString());
        assertEquals("[loaded:false, error]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_RESULT).toString());
    }

    @Test
    public void waterfallFallsToTheNextLayerWhenHigherFails() {
        // The inflated layout holds a container per network, among them layout_admob, where the
        // banner is expected.
        View adView = LayoutInflater.from(app).inflate(R.layout.layout_advertisement, null);
        // A one-element array, so the anonymous host can set the flag from its callback.
        final boolean[] noAd = {false};
        MultiLayerAd host = new MultiLayerAd() {
            @Override
            public void onNoAdAvailable() {
                noAd[0] = true;
            }
        };
        // A manager comes back for an enabled position while the user is unpaid; for a paid user
        // the same call returns null, as paidUserGetsNoAds checks.
        assertTrue(BannerAdManager.loadMultiAd(BannerAdPosition.POSITION_AD_HOME, adView, true, host) != null);
        idle();
        // HIGH has no id and fails; MEDIUM loads and is shown.
        assertFalse(noAd[0]);
        // The host's priority key names the network of the layer that was shown.
        assertEquals("admob_banner", host.getPriorityKey());
        FrameLayout admob = adView.findViewById(R.id.layout_admob);
        // The loaded banner is placed as the first child of the admob container.
        assertTrue(admob.getChildAt(0) instanceof AdView);
    }

    @Test
    public void exitDialogShowsItsPreloadedAd() {
        BannerAdPosition exit = BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG;
        // The exit-dialog position comes from CONFIG's nested ad_external block, which gives it
        // only a high id.
        assertTrue(BannerAdManager.hasAnyAdIds(exit));
        AdDisplay.preloadIfNeeded(exit);
        // The preload answers during this idle; without it the show below would find the ad still
        // loading, as preloadStillLoadingIsNotShown checks.
        idle();
        LinearLayout container = new LinearLayout(app);
        AdDisplay.setAdUiShowing(exit, true);
        // A successful show hands the preloaded view to the container, which then holds exactly
        // one child.
        assertTrue(BannerAdManager.showPreloadedAd(exit, container));
        assertEquals(1, container.getChildCount());
        // The preloaded ad serves one show.
        assertFalse(BannerAdManager.showPreloadedAd(exit, new LinearLayout(app)));
    }

    /** A priority list that starts with "none" switches the position off. */
    @Test
    public void priorityListOfNoneDisablesThePosition() {
        // The interstitial is sent with isInterstitialAdEnable 1 and ad_home with a normal id, yet
        // the "none" list must override both.
        AdsManager.saveConfig("{\"interstitial_ad_server_config_param\":{"
                + "\"interstitial_ad_result\":{\"isInterstitialAdEnable\":1,\"adPriorityList\":[\"none\"],"
                + "\"interstitialAd\":{\"adMobAdIds\":[\"result-1\"]}}},"
                + "\"multi_ad_server_config_param\":{"
                + "\"ad_home\":{\"isMultiAdEnable\":1,\"adPriorityList\":[\"none\"],\"admobBannerIds\":{\"normal\":\"home\"}}}}");
        // The stored bean for the result position reads 0 although the config said 1.
        assertEquals(0, InterstitialAdManager.getBean(AdPosition.POSITION_INTERSTITIAL_AD_RESULT.getId()).isInterstitialAdEnable);
        assertFalse(BannerAdManager.hasAnyAdIds(BannerAdPosition.POSITION_AD_HOME));
    }

    /** A preload that has not answered yet is not shown. */
    @Test
    public void preloadStillLoadingIsNotShown() {
        BannerAdPosition exit = BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG;
        AdDisplay.preloadIfNeeded(exit);
        LinearLayout container = new LinearLayout(app);
        // Before any idle the preload has not answered, so the show is refused and the container
        // stays empty.
        assertFalse(BannerAdManager.showPreloadedAd(exit, container));
        assertEquals(0, container.getChildCount());
        idle();
        // The same container accepts the ad once idle has delivered the preload's answer.
        assertTrue(BannerAdManager.showPreloadedAd(exit, container));
    }

    @Test
    public void paidUserGetsNoAds() {
        // The next purchase query reports this subscription product id as bought.
        BillingClient.setTestPurchases("sp20200401month");
        // The next purchase query, past the library's 30-minute pause between queries.
        ShadowLooper.idleMainLooper(31, TimeUnit.MINUTES);
        BillingManager.queryPurchases();
        idle();
        // The ad checks below depend on this being true.
        assertTrue(BillingManager.isSubscriptionValid());

        // For a paid user the interstitial is refused before showing, with the same events as a
        // capped position.
        assertEquals("[loaded:false, error]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_RESULT).toString());
        View adView = LayoutInflater.from(app).inflate(R.layout.layout_advertisement, null);
        // No manager is created for the banner position at all.
        assertNull(BannerAdManager.loadMultiAd(BannerAdPosition.POSITION_AD_HOME, adView, true, new MultiLayerAd()));
        AdDisplay.preloadIfNeeded(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG);
        idle();
        // The exit-dialog preload serves nothing either, even after idling.
        assertFalse(BannerAdManager.showPreloadedAd(BannerAdPosition.POSITION_AD_EXIT_APP_DIALOG, new LinearLayout(app)));
    }

    // Interstitial positions served by AppLovin zones, and the two AppLovin adapters driven directly.

    /** Splash: a blank applovin zone, then admob. Result: a blank zone before zone-b (batch load). */
    private static final String APPLOVIN_CONFIG = "{\"interstitial_ad_server_config_param\":{"
            + "\"interstitial_ad_splash\":{\"adPositionName\":\"interstitial_ad_splash\",\"adPriorityList\":[\"applovin\",\"admob\"],"
            + "\"interstitialAd\":{\"applovinAdIds\":[\"\"],\"adMobAdIds\":[\"splash-1\"]}},"
            + "\"interstitial_ad_result\":{\"adPositionName\":\"interstitial_ad_result\",\"adPriorityList\":[\"applovin\"],"
            + "\"interstitialAd\":{\"applovinAdIds\":[\"\",\"zone-b\"]}}}}";

    // A minimal AppLovinAd of interstitial size and regular type, handed to a batch listener as a
    // received ad.
    private static final AppLovinAd AD = new AppLovinAd() {
        @Override
        public AppLovinAdSize getSize() {
            return AppLovinAdSize.INTERSTITIAL;
        }

        @Override
        public AppLovinAdType getType() {
            return AppLovinAdType.REGULAR;
        }
    };

    /** Records an adapter's or a loader's reports as "event:priority:id"; a clicked ad is dismissed at once. */
    private static Recorder recorder(List<String> events) {
        return new Recorder(events);
    }

    // Implements both the adapter and the loader listener, so the same events list can record
    // AppLovin adapters and AdMob loaders alike.
    private static class Recorder implements InterstitialAdAdapter.AdapterListener, AbstractInterstitialLoader.LoadListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override
        public void onAllFailed() {
            events.add("allFailed");
        }

        @Override
        public void onAdLoaded(int priority, String adId) {
            events.add("loaded:" + priority + ":" + adId);
        }

        @Override
        public void onAdClosed(int priority, String adId) {
            events.add("closed:" + priority + ":" + adId);
        }

        @Override
        public void onAdShown(int priority, String adId) {
            events.add("shown:" + priority + ":" + adId);
        }

        @Override
        public void onAdClicked(int priority, String adId) {
            events.add("clicked:" + priority + ":" + adId);
        }

        @Override
        public long getDismissDelay(int priority, String adId) {
            // Zero asks for no wait before a clicked ad is dismissed.
            return 0;
        }
    }

    @Test
    public void positionWithOnlyTheCustomBlockReportsNotLoaded() {
        AdsManager.saveConfig("{\"interstitial_ad_server_config_param\":{\"interstitial_ad_splash\":{"
                + "\"adPositionName\":\"interstitial_ad_splash\",\"adPriorityList\":[\"admob\"],"
                + "\"customInterstitialAd\":{\"showMaxCount\":-1,\"adMobAdIds\":[\"custom-1\"]}}}}");
        // Ids sit only in customInterstitialAd and the interstitialAd block is absent, so the load
        // reports false and the show errors.
        assertEquals("[loaded:false, error]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_SPLASH).toString());
    }

    @Test
    public void blankApplovinZoneCountsAsFailed() {
        AdsManager.saveConfig(APPLOVIN_CONFIG);
        // zone-b is reported although the zone before it is blank.
        assertEquals("[loaded:true, shown, closed]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_RESULT).toString());
        // Only a blank zone: applovin fails at once and the load falls to admob.
        assertEquals("[loaded:true, shown, closed]", loadAndShow(AdPosition.POSITION_INTERSTITIAL_AD_SPLASH).toString());
    }

    @Test
    public void batchReportsTheLoadedZoneOnceTheZoneBeforeItFails() {
        List<String> events = new ArrayList<>();
        // Zones are given priorities by list position: zone-a is 0, zone-b is 1.
        BatchInterstitialAdapter batch = new BatchInterstitialAdapter("test", app, Arrays.asList("zone-a", "zone-b"));
        batch.setListener(recorder(events));
        // The SDK answers zone-b first, then zone-a with no fill (204). The stand-in's own answers
        // come after these and report nothing more.
        batch.new BatchLoadListener(1, "zone-b").adReceived(AD);
        batch.new BatchLoadListener(0, "zone-a").failedToReceiveAd(204);
        idle();
        // Only priority 1 appears: zone-b's answer is held until zone-a fails, no allFailed
        // follows, and nothing else is recorded.
        assertEquals("[loaded:1:zone-b]", events.toString());
    }

    @Test
    public void batchAnswersAfterResetAreDropped() {
        List<String> events = new ArrayList<>();
        BatchInterstitialAdapter batch = new BatchInterstitialAdapter("test", app, Arrays.asList("zone-a", "zone-b"));
        batch.setListener(recorder(events));
        // Reset comes before any zone has answered.
        batch.reset();
        idle();
        batch.new BatchLoadListener(1, "zone-b").failedToReceiveAd(204);
        idle();
        // A failure that arrives after reset produces no allFailed or any other event.
        assertEquals("[]", events.toString());
        assertFalse(batch.isReady());
    }

    @Test
    public void shownApplovinAdIsNotShownAgainAfterItCloses() {
        List<String> events = new ArrayList<>();
        // Both adapter kinds get the same single zone, so their event sequences can be compared
        // side by side.
        InterstitialAdAdapter[] adapters = {
                new SequentialInterstitialAdapter("test", app, Arrays.asList("zone-a")),
                new BatchInterstitialAdapter("test", app, Arrays.asList("zone-a"))};
        for (InterstitialAdAdapter adapter : adapters) {
            // After the listener is set and the looper idles, each adapter reports its zone
            // loaded, so the show below has an ad.
            adapter.setListener(recorder(events));
            idle();
            assertTrue(adapter.show());
            idle();
            assertFalse(adapter.isReady());
            // No reload follows the close, so each adapter adds exactly three events: loaded,
            // shown, closed.
            assertFalse(adapter.show());
        }
        assertEquals("[loaded:0:zone-a, shown:0:zone-a, closed:0:zone-a, loaded:0:zone-a, shown:0:zone-a, closed:0:zone-a]", events.toString());
    }

    @Test
    public void sequentialAdapterHasNoZoneAfterReset() {
        SequentialInterstitialAdapter sequential = new SequentialInterstitialAdapter("test", app, Arrays.asList("zone-a"));
        sequential.setListener(recorder(new ArrayList<String>()));
        idle();
        // Once loaded, the adapter reports the zone it holds.
        assertEquals("zone-a", sequential.getZoneId());
        // As a dismissed click or a released loader does.
        sequential.reset();
        assertFalse(sequential.isReady());
        // Reset clears the zone to an empty string as well as the ready state.
        assertEquals("", sequential.getZoneId());
    }

    // ---- AdMob interstitial loaders (by priority, in sequence) and the multi-layer host and manager ----

    @Test
    public void priorityLoaderCountsABlankIdAsFailed() {
        List<String> events = new ArrayList<>();
        // The blank id at priority 0 counts as failed, and the load reports "second" at priority
        // 1.
        new PriorityInterstitialLoader("test", app, Arrays.asList("", "second")).load(false, recorder(events));
        idle();
        assertEquals("[loaded:1:second]", events.toString());

        events.clear();
        // With only a blank id nothing loads, so the single report is allFailed.
        new PriorityInterstitialLoader("test", app, Arrays.asList("")).load(false, recorder(events));
        idle();
        assertEquals("[allFailed]", events.toString());
    }

    @Test
    public void priorityLoaderIgnoresResultsAfterDestroy() {
        List<String> events = new ArrayList<>();
        PriorityInterstitialLoader loader = new PriorityInterstitialLoader("test", app, Arrays.asList("first", "second"));
        loader.load(false, recorder(events));
        // Destroy comes right after load, before any answer has been delivered.
        loader.destroy();
        idle();
        assertFalse(loader.isLoaded());
        // Answers that arrive after destroy neither mark the loader loaded nor reach the listener.
        assertEquals("[]", events.toString());
    }

    @Test
    public void sequentialLoaderForgetsItsAdOnceClosed() {
        List<String> events = new ArrayList<>();
        SequentialInterstitialLoader loader = new SequentialInterstitialLoader("test", app, Arrays.asList("first"));
        loader.load(false, recorder(events));
        idle();
        assertTrue(loader.show());
        idle();
        assertEquals("[loaded:0:first, shown:0:first, closed:0:first]", events.toString());
        assertFalse(loader.isLoaded());
        // Closing clears the held ad id to an empty string, and a later show is refused.
        assertEquals("", loader.getAdId());
        assertFalse(loader.show());
    }

    @Test
    public void sequentialLoaderIgnoresAResultAfterDestroy() {
        List<String> events = new ArrayList<>();
        SequentialInterstitialLoader loader = new SequentialInterstitialLoader("test", app, Arrays.asList("first"));
        loader.load(false, recorder(events));
        loader.destroy();
        idle();
        assertFalse(loader.isLoaded());
        // The id stays empty because the result after destroy is dropped.
        assertEquals("", loader.getAdId());
        assertEquals("[]", events.toString());
    }

    @Test
    public void hostShowsOnlyTheContainerOfTheCurrentKey() {
        View adView = LayoutInflater.from(app).inflate(R.layout.layout_advertisement, null);
        MultiLayerAd host = new MultiLayerAd();
        // An empty MultiAdServerParamBean is enough for init here; only the container switching is
        // tested.
        host.init(BannerAdPosition.POSITION_AD_HOME.getId(), adView, false, true, new MultiAdServerParamBean());
        host.setPriorityKey("ad_publisher_banner");
        // The later key wins: the publisher container is hidden and the frame container shown.
        host.setPriorityKey("admob_banner");
        assertEquals(View.GONE, host.getPublisherContainer().getVisibility());
        assertEquals(View.VISIBLE, host.getFrameContainer().getVisibility());
    }

    @Test
    public void openedAdStartsARoundThatWaitsForItsOwnResults() {
        // Saved directly through BannerAdManager, with refresh-on-click on and a high id for both
        // the banner and the native ad.
        BannerAdManager.saveServerConfig("{\"multi_ad_server_config_param\":{\"ad_home\":{\"isMultiAdEnable\":1,"
                + "\"isRefreshWhenClicked\":1,\"adPriorityList\":[\"admob_banner\",\"admob_native\"],"
                + "\"admobBannerIds\":{\"high\":\"home-banner\"},\"admobNativeIds\":{\"high\":\"home-native\"}}}}");
        View adView = LayoutInflater.from(app).inflate(R.layout.layout_advertisement, null);
        MultiLayerAdManager manager = BannerAdManager.loadMultiAd(BannerAdPosition.POSITION_AD_HOME, adView, true, new MultiLayerAd());
        idle();
        // Both HIGH ads answered; the banner is shown.
        assertFalse(manager.isHighPriority());
        AdView banner = (AdView) ((FrameLayout) adView.findViewById(R.id.layout_admob)).getChildAt(0);

        // The user opens the banner: a new round asks both HIGH ads again.
        banner.getAdListener().onAdOpened();
        // Runs a single queued task rather than all of them, which delivers the new banner's
        // answer and leaves the native ad's answer pending.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // Only the new banner has answered, so the round still waits for the native ad.
        assertTrue(manager.isHighPriority());
        // The native ad's answer arrives here, ending the round.
        idle();
        assertFalse(manager.isHighPriority());
    }
}
