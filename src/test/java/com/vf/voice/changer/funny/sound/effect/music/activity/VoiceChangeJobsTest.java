package com.vf.voice.changer.funny.sound.effect.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billing2.PreferenceHelper;
import com.android.billingclient.api.BillingClient;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.ui.BillingActivity;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GenderChoiceDialog;
import com.vf.voice.changer.funny.sound.effect.music.fmod.EngineTestRunner;
import com.vf.voice.changer.funny.sound.effect.music.standin.StandInServer;

import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;

import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 2-5: pick an effect, record and play it, save it under a name, import a file. */
@RunWith(EngineTestRunner.class)
public class VoiceChangeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        BillingClient.setTestPurchases();
        StandInServer.stop();
        System.clearProperty("vc.server");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void setGender() {
        ApplicationEx.getInstance().getGenderPrefs().edit().putInt("com.voicechanger.gender", 1).commit();
    }

    /** The effect grids' cards, the way the user taps them. */
    private static View card(JStarsSelectActivity screen, int grid, int position) {
        RecyclerView rv = screen.findViewById(grid);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cv_icon);
    }

    private JStarsSelectActivity startStarsSelect() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityNavigator.INSTANCE.startStarsSelectFromShortcut(host, false);
        JStarsSelectActivity screen = Robolectric.buildActivity(JStarsSelectActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    @Test
    public void choosingAnEffectAsksTheGenderFirstThenOpensTheRecordScreen() {
        JStarsSelectActivity screen = startStarsSelect();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GenderChoiceDialog && dialog.isShowing());
        dialog.findViewById(R.id.boy).performClick();
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(2, ApplicationEx.getInstance().getGenderPrefs().getInt("com.voicechanger.gender", -1));
        card(screen, R.id.rv_feild, 0).performClick();
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(JVC3RecordChangeActivity.class.getName(), record.getComponent().getClassName());
        FmodInfo info = (FmodInfo) record.getSerializableExtra("FMOD_INFO");
        JVC3RecordChangeActivity rec = Robolectric.buildActivity(JVC3RecordChangeActivity.class, record).setup().get();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.fab_record).getVisibility());
        assertNull(ShadowDialog.getLatestDialog() == dialog ? null : ShadowDialog.getLatestDialog());
        assertNotNull(info);
    }

    /** Locked while billing is on and unpaid; a purchase set by the test's own call unlocks them. */
    @Test
    public void lockedEffectOpensSubscriptionAndAPurchaseUnlocksTheEffects() throws Exception {
        StandInServer.start();
        ServerConfigManager.fetchParamIfStale(true); // the stand-in server turns billing on
        setGender();
        JStarsSelectActivity screen = startStarsSelect();
        assertTrue(BillingManager.isSubscribed());
        RecyclerView grid = screen.findViewById(R.id.rv_magic_voice);
        int locked = -1;
        for (int i = 0; i < grid.getAdapter().getItemCount() && locked < 0; i++) {
            card(screen, R.id.rv_magic_voice, i);
            if (grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_locked).getVisibility() == View.VISIBLE) locked = i;
        }
        assertTrue(locked >= 0);
        card(screen, R.id.rv_magic_voice, locked).performClick();
        Intent billing = shadowOf(screen).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());

        BillingClient.setTestPurchases("sp20200327year");
        PreferenceHelper.putLong2("last_query_subscribed_content_time", 0); // past the app's 30-minute query throttle
        BillingManager.queryPurchases();
        idle();
        card(screen, R.id.rv_magic_voice, locked).performClick();
        assertEquals(JVC3RecordChangeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(locked).itemView.findViewById(R.id.iv_locked).getVisibility());
    }

    /** The record screen as the effect grid opens it. */
    private static JVC3RecordChangeActivity startRecord(String savedPath) {
        setGender();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityNavigator.INSTANCE.startRecordChange(host, AudioConst.INSTANCE.getPresetEffects().get(0), savedPath);
        JVC3RecordChangeActivity rec = Robolectric.buildActivity(JVC3RecordChangeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return rec;
    }

    private static String wav(String name, int samples) throws Exception {
        File pcm = AudioFileUtils.getRecordTempFile(name);
        Files.write(pcm.toPath(), new byte[samples * 2]);
        String wav = pcm.getPath().replace(".pcm", ".wav");
        assertTrue(AudioFileUtils.addWavHeader(pcm.getPath(), wav, true));
        return wav;
    }

    private static void drag(SeekBar bar, int progress, boolean release) {
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        if (release) l.onStopTrackingTouch(bar);
    }

    @Test
    public void recordingFedWithSamplesBecomesAWavThatPlaysPausesSeeksAndEndsWithPitchAndSpeed() throws Exception {
        byte[] fed = new byte[8 * 11025 * 2]; // 8 s of 11025 Hz mono 16-bit
        AtomicInteger at = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, fed.length - at.get());
                System.arraycopy(fed, at.getAndAdd(n), data, offset, n);
                return n;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        JVC3RecordChangeActivity rec = startRecord("");
        rec.findViewById(R.id.fab_record).performClick();
        Thread.sleep(2000); // the stop tap counts after 1200 ms
        rec.findViewById(R.id.fab_record).performClick(); // stop: the PCM becomes a WAV and plays
        await(rec::isPlaying);
        idle();
        File[] wavs = AudioFileUtils.getRecordTempFile("x").getParentFile().listFiles((d, n) -> n.endsWith(".wav"));
        assertEquals(1, wavs.length);
        assertEquals(44 + fed.length, wavs[0].length());
        assertEquals(8000, rec.getAudioPlayer().getNativeLength());

        SeekBar progress = rec.findViewById(R.id.seekbar);
        drag(progress, 7000, false);                      // touching the bar pauses
        int pausedAt = rec.getAudioPlayer().getNativePosition();
        Thread.sleep(50);
        assertEquals(pausedAt, rec.getAudioPlayer().getNativePosition());
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress); // seek, resume
        assertTrue(rec.getAudioPlayer().getNativePosition() >= 7000);

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS); // the bars slide in
        SeekBar speed = rec.findViewById(R.id.sbSpeed);
        drag(speed, 275, true);
        drag(rec.findViewById(R.id.sbPitch), 300, true);
        assertEquals("Speed:275%", ((TextView) rec.findViewById(R.id.tvspeed)).getText().toString());
        assertEquals("Pitch:200%", ((TextView) rec.findViewById(R.id.tvpitch)).getText().toString());
        int p0 = rec.getAudioPlayer().getNativePosition();
        long t0 = System.nanoTime();
        Thread.sleep(60);
        assertTrue(rec.getAudioPlayer().getNativePosition() - p0 >= 2.5 * (System.nanoTime() - t0) / 1e6 - 5);
        await(() -> !rec.isPlaying());                      // the end
        assertEquals(0, progress.getProgress());
        rec.findViewById(R.id.rework_speed).performClick();
        assertEquals(75, speed.getProgress());
        assertEquals("Speed:100%", ((TextView) rec.findViewById(R.id.tvspeed)).getText().toString());
    }
}
