/*
 * Drives the floating overlay end to end under Robolectric. Two blank saved voices are written,
 * then the main screen's drawer item asks for the overlay permission. A granted result plus
 * closing the guide dialog makes LocalService add three windows, and the tests then drag and tap
 * the bubble with dispatched MotionEvents. The shared helpers find those windows on the shadow
 * window manager, fake finger gestures, and poll in real time so the countdown timer before
 * playback can run while the main looper is idled. Player behavior comes from ShadowMediaPlayer's
 * static media info provider and exceptions, which each test sets before it opens the panel.
 */
package com.vf.voice.changer.funny.sound.effect.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.JVC3MainActivity;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The floating overlay of saved voices, from the home screen's voice-message item to the drop on the close target. */
@RunWith(RobolectricTestRunner.class)
public class FloatingOverlayTest {

    /**
     * Runs every task already due on the paused main looper without moving its clock; tasks posted
     * for later stay queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The overlay windows LocalService added (the close target, the bubble, the panel), in that order. */
    private static List<View> overlays(Context c) {
        // getClass() equality rather than instanceof keeps only plain FrameLayout roots, so
        // subclasses are left out even when they sit on the same window manager. The result keeps
        // the manager's order, and callers index into it as 0, 1 and 2.
        List<View> views = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v.getClass() == android.widget.FrameLayout.class) views.add(v);
        }
        return views;
    }

    /**
     * Screen coordinates of the view's top-left corner as [x, y]; used to aim touches and to
     * measure the distance between two windows.
     */
    private static int[] at(View v) {
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        return loc;
    }

    /**
     * Single-pointer event whose down time and event time are both now, with meta state 0; callers
     * dispatch it straight to the view.
     */
    private static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A finger drags the view by dy (0: a tap), a second after the last touch, the screen redrawing between moves. */
    private static void drag(View view, float dy) {
        // Moving the looper clock on by a second also runs any delayed task left from the previous
        // gesture before the view's position is read below.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        int[] from = at(view);
        // The finger lands 10 px right of and below the view's corner, so the touch falls inside
        // the view rather than on its edge.
        float x = from[0] + 10, y = from[1] + 10;
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        if (dy != 0) {
            // The move is split in halves so the view sees motion in progress rather than one
            // jump; with dy = 300 the finger goes to y+150, then y+300. The idle lets layout
            // updates from the moves apply before the finger lifts.
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y + dy / 2));
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, x, y + dy));
            idle();
        }
        // The up comes at the final point; with dy == 0 the down and up share one point, which is
        // the tap case.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y + dy));
        idle();
    }

    /**
     * Covers the whole path: the permission, the guide, the bubble, a panel listing both voices, a
     * countdown before the first voice starts, then collapsing the panel and dropping the bubble
     * on the close target.
     */
    @Test
    public void voiceMessageShowsTheSavedVoicesPlaysOneAfterItsCountdownAndHidesOnDrop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every data source reports 5000 ms of audio and a preparation delay of 0, so preparing
        // finishes as soon as the looper runs.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // Each voice is 4096 zero bytes at the path getMagicFile gives; the content is never
        // decoded, because ShadowMediaPlayer answers from the provider above.
        for (String name : new String[]{"one", "two"}) {
            try (FileOutputStream out = new FileOutputStream(AudioFileUtils.getMagicFile(name))) {
                out.write(new byte[4096]);
            }
        }
        // setup() takes the activity through create, start, resume and visible, so its drawer
        // views can be found and clicked.
        JVC3MainActivity main = Robolectric.buildActivity(JVC3MainActivity.class).setup().get();
        // LocalService is running (as the app's job starts it); the system lists it as running
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class).create();
        // Registering the service with the shadow ActivityManager makes getRunningServices report
        // it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocalService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

        idle();
        ((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(main.findViewById(R.id.left_drawer), false);
        idle();
        main.findViewById(R.id.menu_voice_message).performClick();
        // the overlay permission first, then the guide; its dismissal shows the overlay
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(overlays(app).isEmpty());
        // The permission is granted before the result is delivered, so the result handler finds
        // canDrawOverlays true.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        // The idle lets LocalService add its windows after the guide's close button is clicked.
        idle();
        List<View> windows = overlays(app);
        assertEquals(3, windows.size());
        View bubble = windows.get(1), panel = windows.get(2);
        assertEquals(View.VISIBLE, bubble.getVisibility());

        drag(bubble, 300); // dropped away from the close target: stays
        assertEquals(View.VISIBLE, bubble.getVisibility());
        drag(bubble, 0); // a tap opens the panel with the saved voices
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView list = panel.findViewById(R.id.rv_audio);
        // Both saved files are listed. The name text carries a position prefix such as "1.", which
        // row() also relies on.
        assertEquals(2, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.tv_name)).getText().toString().startsWith("1."));

        row.findViewById(R.id.tv_name).performClick();
        // The adapter's player is read by reflection; this same object is checked for its state
        // once the countdown ends.
        MediaPlayer player = ReflectionHelpers.getField(list.getAdapter(), "mMediaPlayer");
        TextView countdown = row.findViewById(R.id.tv_last);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // Polls in real time for at most 60 × 100 ms = 6 s, because the countdown runs on a timer
        // outside the looper's clock. On every pass the player must still not be playing, which
        // proves nothing starts early. The idle runs the posted update that hides the countdown.
        for (int i = 0; i < 60 && countdown.getVisibility() == View.VISIBLE; i++) {
            assertFalse(player.isPlaying());
            Thread.sleep(100);
            idle();
        }
        // If the countdown never ended within the 6 s, this assert fails rather than the loop.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_stop).getVisibility());

        panel.findViewById(R.id.iv_zoom_out).performClick();
        assertEquals(View.VISIBLE, bubble.getVisibility());
        View target = windows.get(0);
        // The drag distance is the vertical gap between the two windows' top edges, so the finger
        // ends over the close target.
        drag(bubble, at(target)[1] - at(bubble)[1]); // dropped on the close target: hidden
        // Only one window remains: the bubble and the panel are removed, and the close target
        // stays but is GONE.
        assertEquals(1, overlays(app).size());
        assertEquals(View.GONE, target.getVisibility());
        // Ends the lifecycle that create() began for this test's service.
        service.destroy();
    }

    /** Saved voices one and two, the overlay shown from the voice-message item and its panel opened: the panel's list. */
    private static RecyclerView openSavedVoicesPanel() throws Exception {
        // Sets no media info provider or exception; callers set those first, as each test here
        // does.
        Application app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"one", "two"}) {
            try (FileOutputStream out = new FileOutputStream(AudioFileUtils.getMagicFile(name))) {
                out.write(new byte[4096]);
            }
        }
        JVC3MainActivity main = Robolectric.buildActivity(JVC3MainActivity.class).setup().get();
        Robolectric.buildService(LocalService.class).create();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, LocalService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        idle();
        ((DrawerLayout) main.findViewById(R.id.main_drawer_layout)).openDrawer(main.findViewById(R.id.left_drawer), false);
        idle();
        main.findViewById(R.id.menu_voice_message).performClick();
        Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(main).receiveResult(asked, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_close).performClick();
        idle();
        // overlays() is called twice, and each call builds a fresh list in the same order.
        View bubble = overlays(app).get(1), panel = overlays(app).get(2);
        drag(bubble, 300); // away from the close target
        drag(bubble, 0); // a tap opens the panel
        return panel.findViewById(R.id.rv_audio);
    }

    /** The panel's row of the saved voice with that name. */
    private static View row(RecyclerView list, String name) {
        // Only attached children are scanned, so the wanted row must be laid out; with two voices
        // both are.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Matching on the "." + name suffix skips the numbering prefix: "1.one" matches "one",
            // while "2.someone" does not, since it lacks ".one".
            if (((TextView) row.findViewById(R.id.tv_name)).getText().toString().endsWith("." + name)) return row;
        }
        // A missing row fails the test, with the name as the message.
        throw new AssertionError(name);
    }

    /** Waits in real time (the countdown runs on a timer) until the row's countdown is gone, redrawing the list. */
    private static void awaitCountdownEnd(View row) throws InterruptedException {
        // At most 80 × 100 ms = 8 s. Each pass advances the looper 10 ms so posted UI updates run.
        for (int i = 0; i < 80 && row.findViewById(R.id.tv_last).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** Lets time pass in real time (the countdown's timer) while the main looper keeps running. */
    private static void pass(long millis) throws InterruptedException {
        // Sleeps in 100 ms steps, rounding up: pass(4500) sleeps 45 times and pass(150) twice.
        for (long t = 0; t < millis; t += 100) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * The tests keep this reflected player to check its shadow state across clicks.
     */
    private static MediaPlayer player(RecyclerView list) {
        return ReflectionHelpers.getField(list.getAdapter(), "mMediaPlayer");
    }

    @Test
    public void aVoiceThatCannotBeOpenedLeavesNoCountdownAndAnotherVoiceStillPlays() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        // setDataSource on voice "one"'s path throws this IOException, so that voice fails at
        // opening.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AudioFileUtils.getMagicPath("one")), new IOException("unreadable"));
        RecyclerView list = openSavedVoicesPanel();
        row(list, "one").findViewById(R.id.tv_name).performClick();
        // Advancing 100 ms runs whatever the failure posted before the row is checked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // After the failure the row shows no countdown, while its iv_stop stays visible.
        assertEquals(View.GONE, row(list, "one").findViewById(R.id.tv_last).getVisibility());
        assertEquals(View.VISIBLE, row(list, "one").findViewById(R.id.iv_stop).getVisibility());

        View two = row(list, "two");
        // Voice "two" still gets its countdown and starts, so the shared player stays usable after
        // "one" failed.
        two.findViewById(R.id.tv_name).performClick();
        assertEquals(View.VISIBLE, two.findViewById(R.id.tv_last).getVisibility());
        awaitCountdownEnd(two);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player(list)).getState());
    }

    @Test
    public void anErrorDuringTheCountdownEndsItWithoutStartingAndTheVoiceCanBeTappedAgain() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        RecyclerView list = openSavedVoicesPanel();
        MediaPlayer player = player(list);
        // EMULATE makes calls made in a wrong state behave as on a device, rather than being
        // silently ignored.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View one = row(list, "one");
        one.findViewById(R.id.tv_name).performClick();
        idle();
        // Counted after the click and idle, so only toasts from the error onward are compared.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0); // the engine fails mid-countdown
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, one.findViewById(R.id.tv_last).getVisibility());
        pass(4000); // past the countdown's end
        assertEquals(toasts + 1, ShadowToast.shownToastCount()); // the one failure, no start on the failed player
        assertEquals(ShadowMediaPlayer.State.ERROR, shadowOf(player).getState());

        one.findViewById(R.id.tv_name).performClick(); // a retry starts a new countdown at once
        assertEquals(View.VISIBLE, one.findViewById(R.id.tv_last).getVisibility());
        awaitCountdownEnd(one);
        // The same player object reaches STARTED, so the retry path takes it out of ERROR.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void aSlowPreparationDelaysTheStartPastTheCountdown() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(5000, -1)); // prepared when the test says
        RecyclerView list = openSavedVoicesPanel();
        MediaPlayer player = player(list);
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        View one = row(list, "one");
        // Counted before the click, so any toast from the click or the countdown would show up.
        int toasts = ShadowToast.shownToastCount();
        one.findViewById(R.id.tv_name).performClick();
        pass(4500); // the countdown is over, the voice still preparing
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        // A slow preparation is not reported as a failure.
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Completes the preparation by hand; the start follows once the countdown is gone.
        shadowOf(player).invokePreparedListener();
        awaitCountdownEnd(one);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(View.VISIBLE, one.findViewById(R.id.iv_stop).getVisibility());
    }

    @Test
    public void aVolumeSetBetweenTwoPlaybacksIsTheOneRestoredAfterTheSecond() throws Exception {
        // A 500 ms duration lets each playback end within the 1 s idles below.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The starting music level is 3, set with no flags.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        RecyclerView list = openSavedVoicesPanel();
        View one = row(list, "one");
        one.findViewById(R.id.tv_name).performClick();
        awaitCountdownEnd(one);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // played to its end
        // After the first playback the level is back at 3.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0); // the user's new level
        one.findViewById(R.id.tv_name).performClick();
        awaitCountdownEnd(one);
        // During playback the level sits above the 5 the user chose; afterwards 5 is restored, not
        // the 3 saved before the first playback.
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 5); // raised while playing
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}

