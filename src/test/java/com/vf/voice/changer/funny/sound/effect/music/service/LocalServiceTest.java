package com.vf.voice.changer.funny.sound.effect.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.android.billing2.PreferenceHelper;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.receiver.MediaReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** LocalService as the app runs it: relax sounds over EventBus, sleep timer, relay, checks, overlay. */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
    private static final String M = "com.vf.voice.changer.funny.sound.effect.music.";
    private ServiceController<LocalService> controller;
    private LocalService service;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = Robolectric.buildService(LocalService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /** Delivers an event the way a BACKGROUND subscriber gets it, then runs the main looper. */
    private static void postInBackground(Object event) throws InterruptedException {
        Thread thread = new Thread(() -> EventBus.getDefault().post(event));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playRain() throws InterruptedException {
        postInBackground(new SoundyInfo(R.drawable.background_trans, R.drawable.background_trans, R.string.relax_rain_main, "rain", 0, false, 0, true, null));
        assertTrue(service.isPlaying);
    }

    @Test
    public void soundyInfoPlaysAndStopActionStops() throws Exception {
        playRain();
        assertEquals("rain", service.currentSound.getRes());
        postInBackground(M + "ACTION_STOP");
        assertFalse(service.isPlaying);
        assertNull(service.currentSound);
    }

    @Test
    public void sleepTimerStopsTheSoundWhenItRunsOut() throws Exception {
        playRain();
        service.timerDuration = 10 * 60 * 1000L;
        postInBackground(M + "ACTION_TIMER_START");
        assertTrue(service.isTimerRunning);
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertTrue(service.isPlaying);
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        assertFalse(service.isPlaying);
        assertNull(service.currentSound);
        assertFalse(service.isTimerRunning);
    }

    @Test
    public void mediaReceiverStopReachesLocalService() throws Exception {
        playRain();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(M + "ACTION_STOP").setClass(app, MediaReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // MediaReceiver posts on the main thread; the BACKGROUND subscriber runs on EventBus' pool.
        for (int i = 0; i < 100 && service.currentSound != null; i++) Thread.sleep(20);
        assertNull(service.currentSound);
        assertFalse(service.isPlaying);
    }

    public static class SubscriptionWaiter {
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void on(SubscriptionEvent event) {
            latch.countDown();
        }
    }

    @Test
    public void commonCheckAlarmRunsTheCheck() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if ("android.intent.action.COMMON_CHECK_24".equals(shadowOf(a.operation).getSavedIntent().getAction())) alarm = a;
        }
        assertNotNull(alarm);
        assertEquals(90 * 60 * 1000L, alarm.getIntervalMs());
        SubscriptionWaiter waiter = new SubscriptionWaiter();
        EventBus.getDefault().register(waiter);
        try {
            // No purchase query in the last 30 minutes, so the check's query is not skipped.
            PreferenceHelper.putLong2("last_query_subscribed_content_time", 0);
            alarms.fireAlarm(alarm);
            // CommonReceiver's check queries the purchases (off the main thread, answered on it),
            // which answer with a SubscriptionEvent.
            for (int i = 0; i < 250 && waiter.latch.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                waiter.latch.await(20, TimeUnit.MILLISECONDS);
            }
            assertEquals(0, waiter.latch.getCount());
        } finally {
            EventBus.getDefault().unregister(waiter);
        }
    }

    @Test
    public void jobLocalServiceStartsLocalService() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(JobLocalService.class).create().get().onStartJob(null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, LocalService.class), started.getComponent());
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) service.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    @Test
    public void overlayShowsOnZeroHidesOnOneAndShowsAgain() {
        EventBus.getDefault().post(new IntValueHolder(0));
        assertEquals(3, windows().size());
        EventBus.getDefault().post(new IntValueHolder(1));
        assertEquals(1, windows().size());
        assertEquals(View.GONE, windows().get(0).getVisibility());
        EventBus.getDefault().post(new IntValueHolder(0));
        assertEquals(3, windows().size());
    }
}
