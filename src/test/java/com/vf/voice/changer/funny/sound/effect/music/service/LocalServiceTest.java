/*
 * Runs LocalService and what surrounds it under Robolectric: a fresh service is created before
 * each test and destroyed after. Each test reads what that creation left on the shadow system
 * services, such as the scheduled alarm, registered receivers, the job, notifications and
 * window-manager views. The default EventBus links two tests: a SubscriptionWaiter counts down
 * when the purchase query answers, and IntValueHolder posts toggle the overlay. Tests waiting on
 * background work poll in bounded loops and idle the main looper in between.
 */
package com.vf.voice.changer.funny.sound.effect.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.android.billing2.PreferenceHelper;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.JAboutActivity;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.badge.BadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.receiver.CommonReceiver;
import com.vf.voice.changer.funny.sound.effect.music.receiver.HomeKeyReceiver;
import com.vf.voice.changer.funny.sound.effect.music.standin.StandInServer;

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
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** LocalService as the app runs it: its checks, the job, the badge and the overlay. */
@RunWith(RobolectricTestRunner.class)
public class LocalServiceTest {
    private static final String M = "com.vf.voice.changer.funny.sound.effect.music.";
    private ServiceController<LocalService> controller;
    private LocalService service;

    @Before
    public void setUp() {
        // The provider is static and applies to any player created later, so it is set before the
        // service's create(); every source reports 60000 ms and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // create() runs onCreate only, with no start command; the alarm and receiver tests read
        // the state straight after it.
        controller = Robolectric.buildService(LocalService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        // Destroying after each test means the next create() starts again from onCreate.
        controller.destroy();
    }

    /**
     * One-shot subscriber: its latch opens on the first SubscriptionEvent. on() is public so
     * EventBus can call it through reflection.
     */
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
        // Picks the alarm whose PendingIntent carries COMMON_CHECK_24; if several match, the last
        // one wins.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if ("android.intent.action.COMMON_CHECK_24".equals(shadowOf(a.operation).getSavedIntent().getAction())) alarm = a;
        }
        assertNotNull(alarm);
        // It repeats every 90 × 60 × 1000 = 5,400,000 ms, which is 90 minutes.
        assertEquals(90 * 60 * 1000L, alarm.getIntervalMs());
        SubscriptionWaiter waiter = new SubscriptionWaiter();
        EventBus.getDefault().register(waiter);
        try {
            // No purchase query in the last 30 minutes, so the check's query is not skipped.
            PreferenceHelper.putLong2("last_query_subscribed_content_time", 0);
            // fireAlarm sends the alarm's PendingIntent, as the system would when it goes off.
            alarms.fireAlarm(alarm);
            // CommonReceiver's check queries the purchases (off the main thread, answered on it),
            // which answer with a SubscriptionEvent.
            for (int i = 0; i < 250 && waiter.latch.getCount() > 0; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                waiter.latch.await(20, TimeUnit.MILLISECONDS);
            }
            assertEquals(0, waiter.latch.getCount());
        } finally {
            // Unregistering in finally keeps the waiter off the default bus in later tests, even
            // after a failed assert.
            EventBus.getDefault().unregister(waiter);
        }
    }

    @Test
    public void aScreenSchedulesTheJobWhichStartsLocalServiceAndTheListener() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(JAboutActivity.class).setup(); // any screen schedules the job
        // getPendingJob returns null when nothing was scheduled under this id, so the next line
        // would then throw.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(1001);
        assertEquals(new ComponentName(app, JobLocalService.class), job.getService());
        assertTrue(job.isPeriodic());
        // Clearing first leaves only the services that onStartJob starts.
        shadowOf(app).clearStartedServices();
        // onStartJob gets null parameters. The comparison below is ordered: LocalService first,
        // then the listener.
        Robolectric.buildService(JobLocalService.class).create().get().onStartJob(null);
        List<ComponentName> started = new ArrayList<>();
        for (Intent i : shadowOf(app).getAllStartedServices()) started.add(i.getComponent());
        assertEquals(Arrays.asList(new ComponentName(app, LocalService.class),
                new ComponentName(app, CallerNotificationListenerService.class)), started);
    }

    private static boolean received(Intent intent, Class<?> receiver) {
        // isInstance also accepts subclasses of the given receiver class.
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(intent)) {
            if (receiver.isInstance(r)) return true;
        }
        return false;
    }

    @Test
    public void userPresentShowsTheBadgeOnceADayWhileEffectsAreLocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(received(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS), HomeKeyReceiver.class));
        assertTrue(received(new Intent(Intent.ACTION_USER_PRESENT), CommonReceiver.class));
        // The brand is set and BadgeManager's static instance is cleared, so getInstance() builds
        // a new one after the brand change.
        ShadowBuild.setBrand("Pixel");
        ReflectionHelpers.setStaticField(BadgeManager.class, "instance", null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The server is stopped in finally, even when an assert fails.
        StandInServer.start();
        try {
            // installed 5 hours ago: the periodic check loads the server's config, which enables the badge
            for (String key : new String[]{"android_install_time", "colorphone_inStall_time"}) {
                // Both install-time keys are written 5 × 3600 × 1000 = 18,000,000 ms before now.
                PrefsHelper.putLong(key, System.currentTimeMillis() - 5 * 3600 * 1000L);
            }
            // The check's action is broadcast directly instead of waiting for the alarm.
            app.sendBroadcast(new Intent("android.intent.action.COMMON_CHECK_24"));
            shadowOf(Looper.getMainLooper()).idle();
            // Waits at most 250 × 20 ms = 5 s for the badge flag; a timeout is not asserted here,
            // so the notification check below fails instead.
            for (int i = 0; i < 250 && !BadgeManager.getInstance().isBadgeEnabled(); i++) Thread.sleep(20);
            // offline, the effects come from the bundled list and are locked
            shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            shadowOf(Looper.getMainLooper()).idle();
            // Waits at most 100 × 50 ms = 5 s for the badge notification to appear.
            for (int i = 0; i < 100 && shadowOf(nm).getNotification(1002) == null; i++) Thread.sleep(50);
            // The badge number equals the size of the bundled change list, so every bundled effect
            // counts as locked.
            assertEquals(AudioConst.INSTANCE.loadChangeList().size(), shadowOf(nm).getNotification(1002).number);
            // Clearing the badge means any second notification would show up below.
            BadgeManager.getInstance().clearBadge();
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)); // the same day again: none
            shadowOf(Looper.getMainLooper()).idle();
            // A 3.5 s real wait gives background work time to post a notification before asserting
            // that none came.
            Thread.sleep(3500);
            assertNull(shadowOf(nm).getNotification(1002));
        } finally {
            StandInServer.stop();
        }
    }

    private List<View> windows() {
        // Unlike FloatingOverlayTest's overlays(), this returns every view on the application's
        // window manager, with no class filter.
        WindowManager wm = (WindowManager) service.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }

    /** The system restarts a sticky service with a null intent. */
    @Test
    public void fmodServiceRestartedWithNullIntentStarts() {
        FmodService fmod = Robolectric.buildService(FmodService.class).create().get();
        // The retry flag and start id 2 stand for a restart; with a null intent the call must
        // return START_STICKY rather than throw.
        assertEquals(Service.START_STICKY, fmod.onStartCommand(null, Service.START_FLAG_RETRY, 2));
    }

    @Test
    public void overlayShowsOnZeroHidesOnOneAndShowsAgain() {
        // Each assert follows its post without idling the looper, so the subscriber's window
        // changes must be done by the time post() returns.
        EventBus.getDefault().post(new IntValueHolder(0));
        assertEquals(3, windows().size());
        EventBus.getDefault().post(new IntValueHolder(1));
        // Posting 1 leaves one window, and that one is GONE.
        assertEquals(1, windows().size());
        assertEquals(View.GONE, windows().get(0).getVisibility());
        EventBus.getDefault().post(new IntValueHolder(0));
        assertEquals(3, windows().size());
    }
}
