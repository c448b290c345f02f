/*
 * Walks the relax-sound flow as a user does: JMoonActivity's grid opens JRelaxMediaActivity, whose
 * play button starts LocalService. LocalService plays the sound and posts a media notification
 * with stop and timer actions. Screens open through open(), which records their controllers so
 * tearDown can take them down together with the service. await() alternates main-looper idling
 * with real sleeps, and state is read from LocalService's static instance. The last test downloads
 * an online sound from StandInServer and checks it by MD5.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.dialog.TimerDialog;
import com.vf.voice.changer.funny.sound.effect.music.service.LocalService;
import com.vf.voice.changer.funny.sound.effect.music.standin.StandInServer;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Relax sounds as the app opens them: the relax grid, the player, LocalService, the media notification. */
@RunWith(RobolectricTestRunner.class)
public class JRelaxMediaActivityTest {
    /**
     * Controllers of every opened screen, in opening order, so tearDown can pause, stop and
     * destroy each one.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Set only once a test starts LocalService; it stays null otherwise, which tearDown checks.
     */
    private ServiceController<LocalService> service;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every MediaPlayer data source reports 60 s of duration and no preparation delay, so
        // sounds prepare at once and never end during a test.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void tearDown() {
        // Service first, then the screens, and the server last; StandInServer.stop also runs in
        // tests that never started it.
        if (service != null) service.destroy();
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        StandInServer.stop();
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        // Lets work posted during setup run before the test touches the screen's views.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return controller.get();
    }

    /** LocalService plays on EventBus' background thread; the main looper runs the player's callbacks. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, about 3 s of real time and 6 s of looper time, before the final
        // assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Relax grid -> first sound's player; on API 26+ nothing has started LocalService, so the first tap starts it. */
    private JRelaxMediaActivity openFirstRelaxSoundAndStartService() {
        JMoonActivity moon = open(JMoonActivity.class, new Intent(app, JMoonActivity.class));
        RecyclerView grid = moon.findViewById(R.id.rv_magic_voice);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.gv_icon).performClick();
        // The grid tap starts the player through the application, and that intent is replayed to
        // build it.
        JRelaxMediaActivity player = open(JRelaxMediaActivity.class, shadowOf(app).getNextStartedActivity());
        // Cleared so the next started service is certainly the one from the play tap.
        shadowOf(app).clearStartedServices();
        player.findViewById(R.id.rlbtn).performClick();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
        // Built from the same intent and given one start command (flags 0, start id 1), as the
        // system would after startService.
        service = Robolectric.buildService(LocalService.class, started).create().startCommand(0, 1);
        return player;
    }

    private static LocalService localService() {
        // Tests read LocalService's public fields through this static instance rather than through
        // a binding.
        return LocalService.getInstance();
    }

    @Test
    public void relaxSoundPlaysThroughLocalServiceAndStops() throws Exception {
        JRelaxMediaActivity player = openFirstRelaxSoundAndStartService();
        // With the service now running, this second tap is the one that starts playback.
        player.findViewById(R.id.rlbtn).performClick();
        await(() -> localService().isPlaying);
        // The playing sound is the first entry of the relax list, matching grid position 0.
        assertEquals(AudioConst.INSTANCE.getRelaxioList().get(0).getRes(), localService().currentSound.getRes());
        // A third tap stops playback and clears currentSound.
        player.findViewById(R.id.rlbtn).performClick();
        await(() -> !localService().isPlaying && localService().currentSound == null);
    }

    @Test
    public void sleepTimerStopsTheSoundWhenItRunsOut() throws Exception {
        JRelaxMediaActivity player = openFirstRelaxSoundAndStartService();
        player.findViewById(R.id.iv_relax_time_set).performClick();
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.lv_time_select);
        String[] rows = {"10 minutes", "30 minutes", "1 hour", "2 hours"};
        for (int i = 0; i < rows.length; i++) {
            // The time options sit at adapter positions 1 to 4, so option i is at i + 1.
            View row = options.getAdapter().getView(i + 1, null, options);
            assertEquals(rows[i], ((TextView) row.findViewById(R.id.textView)).getText().toString());
        }
        options.performItemClick(null, 1, 1); // 10 min
        // Choosing a time also starts playback and the timer.
        await(() -> localService().isPlaying && localService().isTimerRunning);
        // Advances the main looper's clock by 9 virtual minutes without real waiting; the
        // 10-minute timer is not yet due.
        ShadowLooper.idleMainLooper(9, TimeUnit.MINUTES);
        assertTrue(localService().isPlaying);
        // Two more minutes bring the total to 11, past the timer.
        ShadowLooper.idleMainLooper(2, TimeUnit.MINUTES);
        await(() -> !localService().isPlaying && localService().currentSound == null && !localService().isTimerRunning);
    }

    @Test
    public void notificationStopStopsTheSoundAndTimerOpensThePlayerWithTheTimer() throws Exception {
        JRelaxMediaActivity player = openFirstRelaxSoundAndStartService();
        player.findViewById(R.id.rlbtn).performClick();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The media notification appears under id 7808 once playback is running.
        await(() -> localService().isPlaying && shadowOf(notifications).getNotification(7808) != null);
        Notification notification = shadowOf(notifications).getNotification(7808);
        assertEquals(app.getString(R.string.notification_stop), notification.actions[0].title.toString());
        // Fires the stop action's PendingIntent as tapping it in the notification would.
        notification.actions[0].actionIntent.send();
        await(() -> !localService().isPlaying && localService().currentSound == null);

        // The timer action's saved intent opens the player, which shows the timer dialog straight
        // away.
        open(JRelaxMediaActivity.class, shadowOf(notification.actions[1].actionIntent).getSavedIntent());
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimerDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void volumePopupSetsTheMusicVolume() {
        JRelaxMediaActivity player = openFirstRelaxSoundAndStartService();
        player.findViewById(R.id.iv_relax_volume).performClick();
        // The volume button shows a popup window whose seek bar controls the music stream.
        SeekBar volume = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.sb_volume);
        volume.setProgress(3);
        // Progress maps directly to the stream index: progress 3 gives volume 3.
        assertEquals(3, app.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void onlineSoundDownloadsFromTheServerAndIsCheckedByMd5() throws Exception {
        String server = StandInServer.start();
        SoundyInfo listed = null;
        // The first relax entry marked online; the test relies on the list having one.
        for (SoundyInfo info : AudioConst.INSTANCE.getRelaxioList()) if (listed == null && info.isOnline()) listed = info;
        byte[] served;
        try (InputStream in = new URL(server + "/vf/relax/" + listed.getRes() + ".ogg").openStream()) {
            served = in.readAllBytes();
        }
        // Hex digest of the exact bytes the server serves for that sound.
        String md5 = new BigInteger(1, MessageDigest.getInstance("MD5").digest(served)).toString(16);
        // A copy of the listed sound carrying the digest just computed, so its check accepts the
        // downloaded file.
        SoundyInfo good = new SoundyInfo(listed.getSmallicon(), listed.getIcon(), listed.getName(), listed.getRes(), 0,
                false, listed.getBigbg(), true, listed.getBgUrl(), listed.getFileUrl(), md5);
        Activity moon = open(JMoonActivity.class, new Intent(app, JMoonActivity.class));
        // Goes through the navigator, so the player receives the info as the app passes it.
        ActivityNavigator.INSTANCE.startRelaxMedia(moon, good);
        Intent intent = shadowOf(app).getNextStartedActivity();
        JRelaxMediaActivity player = open(JRelaxMediaActivity.class, intent);
        // The timer button stays hidden while the sound's file is not yet on the device.
        assertEquals(View.GONE, player.findViewById(R.id.iv_relax_time_set).getVisibility());

        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // With no active network, tapping play only shows the network toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        player.findViewById(R.id.rlbtn).performClick();
        assertEquals(app.getString(R.string.txt_network_not_opimal), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        player.findViewById(R.id.rlbtn).performClick();
        // mobile data: asks first
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        // The timer button appears once the download has finished and the file has been accepted.
        await(() -> player.findViewById(R.id.iv_relax_time_set).getVisibility() == View.VISIBLE);
        // The saved .ogg must be byte-identical to what the server served.
        assertArrayEquals(served, Files.readAllBytes(AudioFileUtils.getOggFile(listed.getRes()).toPath()));

        // the next opening keeps the file whose MD5 matches, and refuses it against AudioConst's fixed MD5
        assertEquals(View.VISIBLE, open(JRelaxMediaActivity.class, intent).findViewById(R.id.iv_relax_time_set).getVisibility());
        // The listed info, carrying AudioConst's MD5, is passed directly under the RELAX_INFO
        // extra.
        Intent fixed = new Intent(app, JRelaxMediaActivity.class).putExtra("RELAX_INFO", listed);
        assertEquals(View.GONE, open(JRelaxMediaActivity.class, fixed).findViewById(R.id.iv_relax_time_set).getVisibility());
    }
}
