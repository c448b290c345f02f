/*
 * Drives the app's server-facing code end to end against StandInServer. A refresh broadcast
 * fetches and stores server params, which the config, ad and upgrade managers then read back, and
 * a stored timestamp throttles repeated fetches. A daily activity post and the install referrer
 * round-trip into stored channel values. The upgrade notice fires on unlock only for an entry
 * whose hour is now. The work runs off the main thread, so the tests poll with await.
 */
package com.vf.voice.changer.funny.sound.effect.music.basesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.InterstitialAdManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.analytics.AnalyticsManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.codes.SharedPrefsUtil;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.upgrade.AppUpgradeManager;
import com.vf.voice.changer.funny.sound.effect.music.standin.StandInServer;
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server params, analytics and the upgrade notice, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BaseSdkServerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Base URL of the running StandInServer, set anew before each test; stored server URLs are
     * expected to start with it.
     */
    private String base;

    @Before
    public void startServer() throws Exception {
        base = StandInServer.start();
    }

    @After
    public void stopServer() {
        // Stopping the server and clearing vc.server after each test keeps one test's server
        // address from reaching the next, since all tests share one JVM.
        StandInServer.stop();
        System.clearProperty("vc.server");
    }

    /**
     * The condition is checked before each wait, so a true condition returns at once. Otherwise
     * the main looper is idled, which runs posted callbacks, and the loop sleeps 50 ms, failing
     * with "timed out" once 10 s have passed.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !done.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void refreshByAlarm() {
        // setPackage limits delivery to this app's own receivers, and the idle then runs the
        // receiver's main-thread work.
        context.sendBroadcast(new Intent("android.intent.action.REFRESH_SERVER_PARAM").setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshFetchesStoresAndAppReadsParams() throws Exception {
        // Defaults before any fetch: billing off and a 60 000 ms splash ad refresh time, which the
        // server's answer turns into 120 000 ms.
        assertFalse(ServerConfigManager.isBillingEnabled());
        assertEquals(60000L, ServerConfigManager.getSplashAdRefreshTime());
        refreshByAlarm();
        // the upgrade config, stored last, and the ad config are handed on
        await(() -> AppUpgradeManager.getNotifyUpgradeContents().contains("show_time"));
        assertEquals("interstitial_ad_result",
                InterstitialAdManager.getBean(AdPosition.POSITION_INTERSTITIAL_AD_RESULT.getId()).adPositionName);
        assertTrue(ServerConfigManager.isBillingEnabled());
        assertTrue(ServerConfigManager.isShowToolbar());
        assertTrue(ServerConfigManager.isShowRateOnLeft());
        assertEquals(120000L, ServerConfigManager.getSplashAdRefreshTime());
        assertEquals(base + "/privacy.html", ServerConfigManager.getServerUrl(1));
    }

    @Test
    public void fetchWithinRefreshIntervalIsSkipped() throws Exception {
        // The second call falls inside the interval stamped by the first, so only one request
        // reaches the server. The hit count is read at once, so each call's request must be
        // complete when the call returns.
        ServerConfigManager.fetchParamIfStale(false);
        ServerConfigManager.fetchParamIfStale(false);
        assertEquals(1, StandInServer.hits("/server_param.py"));
        // 91 minutes later the 90-minute interval has passed
        SharedPrefsUtil.putLong("last_fetch_server_param_time", System.currentTimeMillis() - 91 * 60 * 1000L);
        ServerConfigManager.fetchParamIfStale(false);
        assertEquals(2, StandInServer.hits("/server_param.py"));
    }

    @Test
    public void serverThatDoesNotAnswerLeavesStoredValues() throws Exception {
        ServerConfigManager.fetchParamIfStale(true);
        long fetched = SharedPrefsUtil.getLong("last_fetch_server_param_time", 0L);
        // The fetch time is stored only when an answer arrives: after the server stops, both it
        // and the stored billing flag keep what the first fetch left.
        StandInServer.stop();
        ServerConfigManager.fetchParamIfStale(true);
        assertTrue(ServerConfigManager.isBillingEnabled());
        assertEquals(fetched, SharedPrefsUtil.getLong("last_fetch_server_param_time", 0L));
    }

    @Test
    public void dailyPostAndChannelRequestReachServerAndAnswersAreStored() throws Exception {
        AnalyticsManager.onUserActive();
        // used_day equal to today shows the daily post was answered; the server time it returned
        // must lie within 5 s of the local clock.
        await(() -> SharedPrefsUtil.getInt("used_day", 0) == DensityUtil.getToday());
        assertTrue(Math.abs(AnalyticsManager.getServerTime() - System.currentTimeMillis()) < 5000);

        // The referrer's utm_source and utm_campaign must come back as channel and sub-channel
        // after the refresh round trip.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source=standin_src&utm_campaign=spring"));
        refreshByAlarm();
        await(() -> AnalyticsManager.getSubChannel().equals("spring"));
        assertEquals("standin_src", AnalyticsManager.getChannel());
    }

    @Test
    public void upgradeNoticeShowsOnUnlockAtItsHourOnly() throws Exception {
        // Entries are built relative to the current hour; at 23, for example, the other entry gets
        // show_time 0, so only one entry can match now.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String entry = "{\"show_time\":%d,\"direct\":1,\"go_url\":\"market://details?id=x\",\"show_content\":\"Update now\"}";
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        AppUpgradeManager.saveUpgradeConfig("{\"appUpgradeConfigParam\":{\"notify_upgrade_contents\":["
                + String.format(entry, (hour + 1) % 24) + "]}}");
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        // The pause gives delayed work time to run, so an empty notification list means the
        // next-hour entry was skipped, not merely pending.
        Thread.sleep(3500);
        assertEquals(0, shadowOf(nm).size());

        AppUpgradeManager.saveUpgradeConfig("{\"appUpgradeConfigParam\":{\"notify_upgrade_contents\":["
                + String.format(entry, (hour + 1) % 24) + "," + String.format(entry, hour) + "]}}");
        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> shadowOf(nm).size() == 1);
        // Adding an entry for the current hour yields one notification, id 10295, carrying that
        // entry's show_content.
        Notification n = shadowOf(nm).getNotification(10295);
        assertEquals("Update now", shadowOf(n).getContentText());
    }
}
