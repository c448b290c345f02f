/*
 * Drives the app's start and main screen under Robolectric: from the launcher's splash to the home
 * rows, then each drawer entry, back presses, the gender dialog, a denied storage request and the
 * splash wave's animators. Most tests build the screen with startMain and drive the drawer with
 * openDrawer and drawerOpen. assertNoFileOpened empties the queue of started activities. State
 * shared through the application carries across calls within a test: granted or denied
 * permissions, the gender preference, and the latest dialog or toast. So each test sets the
 * permissions it needs before it starts the screen.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.billing.ui.BillingActivity;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ExitAppDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.FeedbackDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GenderChoiceDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GuideDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.PermissionDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.RateDialog;
import com.vf.voice.changer.funny.sound.effect.music.fragment.HomeFragment;
import com.vf.voice.changer.funny.sound.effect.music.view.VoiceAnimView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The start from the launcher, the home screen, its drawer, back, gender and a denied permission. */
@RunWith(RobolectricTestRunner.class)
public class JVC3MainActivityTest {

    /**
     * setup() runs the screen through create, start, resume and visible. The idle then runs
     * everything it posted while starting, so views and rows are filled when this returns.
     */
    private static JVC3MainActivity startMain() {
        JVC3MainActivity main = Robolectric.buildActivity(JVC3MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static DrawerLayout openDrawer(JVC3MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // Opening with false skips the slide, so the drawer is open at once. The idle lets work
        // posted by the opening run before the caller clicks an item.
        drawer.openDrawer(main.findViewById(R.id.left_drawer), false);
        shadowOf(Looper.getMainLooper()).idle();
        return drawer;
    }

    private static boolean drawerOpen(JVC3MainActivity main) {
        DrawerLayout drawer = main.findViewById(R.id.main_drawer_layout);
        // One second of looper time lets a slide posted by a click or a back press run to its end
        // before the drawer is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drawer.computeScroll(); // Robolectric draws no frame: settle the slide as the next frame would
        shadowOf(Looper.getMainLooper()).idle();
        return drawer.isDrawerOpen(main.findViewById(R.id.left_drawer));
    }

    private static void assertNoFileOpened(JVC3MainActivity main) {
        // Pops every started activity, newest first, until none is left, so later calls see none
        // of them. An intent without a component, such as one carrying only an action, passes.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(JOpenMediaFileActivity.class.getName()));
        }
    }

    @Test
    public void launcherStartReachesMainScreenWithItsRows() {
        ApplicationEx app = (ApplicationEx) RuntimeEnvironment.getApplication();
        assertEquals(app, ApplicationEx.getInstance()); // the main-process check passed
        // The launch intent comes from the manifest, so this checks that the launcher entry starts
        // the splash.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(JSplashActivity.class.getName(), launch.getComponent().getClassName());
        JSplashActivity splash = Robolectric.buildActivity(JSplashActivity.class, launch).setup().get();
        // Twelve seconds of looper time let the splash's delayed steps run until it has started
        // the next screen and finished.
        ShadowLooper.idleMainLooper(12, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(JVC3MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash hands its ad position on as a serializable extra under
        // "interstitial_ad_position".
        assertEquals(AdPosition.POSITION_INTERSTITIAL_AD_SPLASH, next.getSerializableExtra("interstitial_ad_position"));
        assertTrue(splash.isFinishing());

        // The main screen is built from the splash's own intent, so it sees the same extras.
        JVC3MainActivity main = Robolectric.buildActivity(JVC3MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView stars = main.findViewById(R.id.rv_stars);
        assertTrue(stars.getAdapter().getItemCount() > 1); // effects, then the "more" card
        RecyclerView titles = main.findViewById(R.id.rv_title);
        assertEquals(4, titles.getAdapter().getItemCount()); // funny, relax, saved, all
    }

    @Test
    public void eachDrawerItemReachesItsScreenOrDialogAndClosesTheDrawer() {
        // Both storage permissions are granted up front, so the file entry starts its screen
        // instead of asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        // Each row pairs a drawer item id with the screen class it must start or the dialog class
        // it must show. The branch below is chosen from that class.
        Object[][] items = {
                {R.id.menu_settings, JSettingActivity.class}, {R.id.menu_about, JAboutActivity.class},
                {R.id.menu_saved_file, JSavedMediaActivity.class}, {R.id.menu_test, JOpenMediaFileActivity.class},
                {R.id.menu_relax, JMoonActivity.class}, {R.id.menu_soundy, JSoundyListActivity.class},
                {R.id.menu_remove_ad_plan, BillingActivity.class}, {R.id.menu_change_gender, GenderChoiceDialog.class},
                {R.id.menu_rate, RateDialog.class}, {R.id.menu_feedback, FeedbackDialog.class},
                {R.id.menu_guide, GuideDialog.class}, {R.id.menu_voice_message, JPermissionTipActivity.class}};
        JVC3MainActivity main = startMain();
        // One screen serves every item. The drawer is reopened each turn because every click must
        // leave it closed, which the last check of the loop asserts.
        for (Object[] item : items) {
            openDrawer(main);
            main.findViewById((int) item[0]).performClick();
            // 300 ms of looper time lets the work the click posted run, such as closing the drawer
            // and starting the target.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Class<?> target = (Class<?>) item[1];
            if (target == JPermissionTipActivity.class) {
                // the voice message asks for the overlay permission, then names it on the tip screen
                Intent tip = shadowOf(main).getNextStartedActivity(); // the latest first
                assertEquals(target.getName(), tip.getComponent().getClassName());
                assertEquals(main.getString(R.string.txt_permission_show_float_button), tip.getStringExtra("permission_for"));
                // Once the tip screen is popped, the next intent is the overlay settings request
                // that was started before it.
                assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(main).getNextStartedActivity().getAction());
            } else if (Activity.class.isAssignableFrom(target)) {
                // Earlier turns popped their own intents, so the newest one left belongs to this
                // item.
                assertEquals(target.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            } else {
                Dialog dialog = ShadowDialog.getLatestDialog();
                assertTrue(target.getName(), target.isInstance(dialog) && dialog.isShowing());
                // The dialog is dismissed so that it does not stay over the screen while the next
                // item is tried.
                dialog.dismiss();
            }
            assertFalse(drawerOpen(main));
        }
    }

    @Test
    public void fileOpenedFromTheDrawerGoesToTheEffectScreenWithTheSelectedEffect() throws Exception {
        // Storage is granted so that the file entry opens the file screen directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        JVC3MainActivity main = startMain();
        openDrawer(main);
        main.findViewById(R.id.menu_test).performClick();
        JOpenMediaFileActivity open = Robolectric.buildActivity(JOpenMediaFileActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get(); // FMOD_INFO: the home row's position
        // The file screen's first start is the content picker.
        Intent picker = shadowOf(open).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File wav = new File(open.getCacheDir(), "picked.wav");
        // An empty file is enough, because the checks below only need its path to be passed on.
        new FileOutputStream(wav).close();
        // The picker's result is delivered as if the user had chosen this file, with a file Uri as
        // its data.
        shadowOf(open).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(wav)));
        Intent record = shadowOf(open).getNextStartedActivity();
        assertEquals(JVC3RecordChangeActivity.class.getName(), record.getComponent().getClassName());
        assertTrue(record.getSerializableExtra("FMOD_INFO") instanceof FmodInfo);
        // The chosen file's path travels to the record screen as "saved_path".
        assertEquals(wav.getPath(), record.getStringExtra("saved_path"));
        // first use: the record screen asks the gender first; leaving it then (Home) stops nothing
        ActivityController<JVC3RecordChangeActivity> rec = Robolectric.buildActivity(JVC3RecordChangeActivity.class, record).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GenderChoiceDialog);
        rec.pause().stop();
    }

    @Test
    public void aRecreatedMainScreenKeepsOneHomeFragment() {
        // There is no idle between setup and recreate, so recreate hits a screen that has only
        // just started.
        ActivityController<JVC3MainActivity> main = Robolectric.buildActivity(JVC3MainActivity.class).setup();
        main.recreate(); // e.g. turned: the fragment comes back with the saved state
        shadowOf(Looper.getMainLooper()).idle();
        // A recreate that added a fresh HomeFragment next to the restored one would count two
        // here.
        assertEquals(1, main.get().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof HomeFragment).count());
    }

    @Test
    public void backClosesTheGuideThenTheDrawerThenAsksBeforeLeaving() {
        JVC3MainActivity main = startMain();
        View guide = main.findViewById(R.id.view_guide);
        assertEquals(View.VISIBLE, guide.getVisibility()); // first launch
        // With the guide showing, the first back only hides the guide.
        main.onBackPressed();
        assertEquals(View.GONE, guide.getVisibility());
        openDrawer(main);
        // With the guide gone, back closes the open drawer and does not finish the screen.
        main.onBackPressed();
        assertFalse(drawerOpen(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Either way of asking before leaving is accepted: an exit dialog, or a toast after which
        // a second back within two seconds finishes.
        if (dialog instanceof ExitAppDialog) {
            assertTrue(dialog.isShowing());
        } else {
            assertEquals(main.getString(R.string.txt_press_back_again_to_back), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            main.onBackPressed(); // within 2 s
            assertTrue(main.isFinishing());
        }
    }

    @Test
    public void genderChoiceIsSavedToItsPreference() {
        JVC3MainActivity main = startMain();
        openDrawer(main);
        main.findViewById(R.id.menu_change_gender).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks girl and confirms. The ok tap must close the dialog and store the choice.
        dialog.findViewById(R.id.girl).performClick();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The key is the same one setGender uses in the other test. The -1 default would mean
        // nothing was stored.
        assertEquals(FmodAudioPlayer.getGenderGirl(),
                ApplicationEx.getInstance().getGenderPrefs().getInt("com.voicechanger.gender", -1));
    }

    @Test
    public void deniedStoragePermissionShowsTheDenialAndOpensNoFile() {
        // The permissions are denied before the screen starts, so the file entry has to request
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        JVC3MainActivity main = startMain();
        // There is one result per requested permission, in the same order.
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // denied, may be asked again: the toast
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true);
        openDrawer(main);
        main.findViewById(R.id.menu_test).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // The storage request must use code 206, and the test answers with the same code.
        assertEquals(206, request.requestCode);
        // Robolectric shows no system prompt, so the test delivers the answer itself.
        main.onRequestPermissionsResult(206, request.requestedPermissions, denied);
        assertEquals(main.getString(R.string.txt_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNoFileOpened(main);
        // denied for good: the dialog leading to the app's settings
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, false);
        shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, false);
        // The same request is answered again, this time with no rationale for either permission.
        main.onRequestPermissionsResult(206, request.requestedPermissions, denied);
        assertTrue(ShadowDialog.getLatestDialog() instanceof PermissionDialog);
        assertNoFileOpened(main);
    }

    /**
     * Reads the private fields barAnimator0 to barAnimator18 by name, so renaming them breaks this
     * test.
     */
    private static ValueAnimator bar(VoiceAnimView wave, int i) {
        return ReflectionHelpers.getField(wave, "barAnimator" + i);
    }

    @Test
    public void theSplashWaveStartedAgainAfterEachPauseLeavesNoRippleListenersBehind() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The splash is built only for its wave view. Its later navigation is not checked here.
        VoiceAnimView wave = Robolectric.buildActivity(JSplashActivity.class, launch).setup().get().findViewById(R.id.voice_anim_view);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the first ripple has reached the outer bars
        // Three pause-and-start cycles, each followed by two seconds, so every restart's ripple
        // reaches the bars.
        for (int resume = 0; resume < 3; resume++) {
            wave.pauseWave();
            wave.startWave();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        }
        // Bars 0 to 18, the 19 fields read by bar.
        for (int i = 0; i < 19; i++) {
            List<Animator.AnimatorListener> left = bar(wave, i).getListeners();
            assertTrue("bar " + i + ": " + left, left == null || left.isEmpty()); // else each start posts one more ripple
        }
    }
}
