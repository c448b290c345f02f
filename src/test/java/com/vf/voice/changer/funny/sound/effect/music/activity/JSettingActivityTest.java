/*
 * Checks JSettingActivity's switches and rows, mostly by building a fresh settings screen after
 * each change so the switch state drawn there proves the choice was stored. The main notification
 * switch is followed into LocalService's foreground notification and ResidentNotificationHelper.
 * The ringtone switch is followed into RingtoneUtil and a LocalService restart, and the swipe
 * switch through the overlay permission request. The remaining rows are checked by the dialog they
 * show or the activity they start.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.provider.Settings;
import android.view.View;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GenderChoiceDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.RateDialog;
import com.vf.voice.changer.funny.sound.effect.music.service.LocalService;
import com.vf.voice.changer.funny.sound.effect.music.util.RingtoneUtil;
import com.vf.voice.changer.funny.sound.effect.music.helper.ResidentNotificationHelper;
import com.vf.voice.changer.funny.sound.effect.music.view.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen: its switches reach what they control and stay as set on a new screen; its rows. */
@RunWith(RobolectricTestRunner.class)
public class JSettingActivityTest {

    /** A bare service for the toolbar to go into the foreground with. */
    public static class Host extends Service {
        /**
         * Never bound; the service exists only to be created and put in the foreground.
         */
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private static SwitchButton mainNotifSwitch() {
        // A new settings screen on every call, so the switch starts from the stored choice.
        return Robolectric.buildActivity(JSettingActivity.class).setup().get().findViewById(R.id.sb_main_notif);
    }

    private static boolean toolbarShown() {
        // A new Host on every call, so a foreground notification from an earlier call cannot
        // count.
        Service host = Robolectric.buildService(Host.class).create().get();
        ResidentNotificationHelper.INSTANCE.startSilentForeground(host);
        // A foreground notification is recorded only if the helper decided to show the toolbar.
        return shadowOf(host).getLastForegroundNotification() != null;
    }

    @Test
    public void mainNotificationSwitchDrivesTheResidentToolbar() throws Exception {
        // LocalService must exist for the switch to reach its foreground notification.
        ServiceController<LocalService> running = Robolectric.buildService(LocalService.class).create();
        ShadowService service = shadowOf(running.get());
        try {
            mainNotifSwitch().setChecked(true);
            // Polls up to 100 times at 20 ms, about 2 s of real time, without idling the looper.
            for (int i = 0; i < 100 && service.getLastForegroundNotification() == null; i++) Thread.sleep(20);
            // LocalService's toolbar notification is expected under id 8098.
            assertEquals(8098, service.getLastForegroundNotificationId());
            mainNotifSwitch().setChecked(false); // a new screen, showing the choice kept as on
            for (int i = 0; i < 100 && !service.isForegroundStopped(); i++) Thread.sleep(20);
            // Turning the switch off takes LocalService out of the foreground.
            assertTrue(service.isForegroundStopped());
            // With the choice stored as off, the helper posts nothing on a fresh service.
            assertFalse(toolbarShown());
            mainNotifSwitch().setChecked(true); // a new screen, showing the choice kept as off
            assertTrue(toolbarShown());
        } finally {
            // Destroyed even when an assertion fails, so the service does not outlive the test.
            running.destroy();
        }
    }

    private static JSettingActivity screen() {
        return Robolectric.buildActivity(JSettingActivity.class).setup().get();
    }

    /** The state the switch draws, on a new screen. */
    private static boolean checked(int switchId) {
        // Builds a new screen, so the result reflects stored state rather than the state of any
        // screen the test is holding.
        return isOn(screen(), switchId);
    }

    private static boolean isOn(Activity screen, int switchId) {
        // Reads SwitchButton's private checked field by reflection, the state the switch draws.
        return ReflectionHelpers.<Boolean>getField(screen.findViewById(switchId), "checked");
    }

    private static String nextStarted(Application app) {
        // Consumes the next started activity, so successive calls check successive launches in
        // order.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void ringtoneSwitchOpensTheSoundsOrResetsTheTonesAndRestartsLocalService() {
        Application app = RuntimeEnvironment.getApplication();
        JSettingActivity settings = screen();
        // With no ringtone stored, the row opens the sound list instead of toggling.
        settings.findViewById(R.id.tv_switch_ringtone).performClick();
        assertEquals(JSoundyListActivity.class.getName(), nextStarted(app));
        // The settings screen finishes itself after launching the list.
        assertTrue(settings.isFinishing());
        // a ringtone as the sound list sets it
        RingtoneUtil.saveSmallIconPref(AudioConst.INSTANCE.getSoundList().get(3), "android_ring_soundy");
        settings = screen();
        // A new screen picks up the stored ringtone and shows the switch on.
        assertTrue(isOn(settings, R.id.sb_ringtone));
        // Cleared so the stop and start checked below come from this click.
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.tv_switch_ringtone).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // Confirming resets the tones, so no ring sound remains stored.
        assertFalse(RingtoneUtil.hasRingSound());
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // LocalService is stopped and then started again, in that order.
        assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(checked(R.id.sb_ringtone));
    }

    @Test
    public void swipeSwitchAsksForTheOverlayFirstThenTurnsOnAndOffAfterConfirm() {
        JSettingActivity settings = screen();
        settings.findViewById(R.id.tv_switch_swipe).performClick();
        // Without overlay permission, the switch asks for it through a result request and stays
        // off.
        Intent asked = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        assertFalse(isOn(settings, R.id.sb_swipe));
        ShadowSettings.setCanDrawOverlays(true);
        // Granting the permission and returning RESULT_OK turns the switch on and stores it.
        shadowOf(settings).receiveResult(asked, Activity.RESULT_OK, null);
        assertTrue(checked(R.id.sb_swipe));
        settings = screen();
        settings.findViewById(R.id.tv_switch_swipe).performClick();
        // Turning the switch off goes through the confirm dialog's OK.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertFalse(checked(R.id.sb_swipe));
    }

    @Test
    public void rowsOpenGenderSavedOpenFileRateAndAbout() {
        Application app = RuntimeEnvironment.getApplication();
        JSettingActivity settings = screen();
        settings.findViewById(R.id.layout_gender).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GenderChoiceDialog);
        settings.findViewById(R.id.layout_rate).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        settings.findViewById(R.id.layout_save_voice).performClick();
        assertEquals(JSavedMediaActivity.class.getName(), nextStarted(app));
        settings.findViewById(R.id.layout_about).performClick();
        assertEquals(JAboutActivity.class.getName(), nextStarted(app));
        // The open-file row must be visible here before it can be clicked.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_open_file).getVisibility());
        settings.findViewById(R.id.layout_open_file).performClick();
        assertEquals(JOpenMediaFileActivity.class.getName(), nextStarted(app));
    }
}
