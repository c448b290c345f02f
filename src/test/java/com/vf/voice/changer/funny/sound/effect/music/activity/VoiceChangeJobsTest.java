/*
 * Follows a voice through the app under EngineTestRunner: the gender question, picking an effect,
 * a locked effect and a purchase, recording fed samples, playing with pitch and speed, saving
 * under a name, then sharing, deleting and importing files. Helpers build each screen from the
 * intent that the previous screen or ActivityNavigator started, so navigation is checked at every
 * step. Work that finishes off the main thread is waited for with await, which polls in real time
 * and can move the main looper's clock along. Purchases, a started StandInServer and the
 * "vc.server" property are undone in tearDown after every test.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billing2.PreferenceHelper;
import com.android.billingclient.api.BillingClient;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.ui.BillingActivity;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ConfirmDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.EditFileNameDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GenderChoiceDialog;
import com.vf.voice.changer.funny.sound.effect.music.fmod.EngineTestRunner;
import com.vf.voice.changer.funny.sound.effect.music.standin.StandInServer;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 2-5: pick an effect, record and play it, save it under a name, import a file. */
@RunWith(EngineTestRunner.class)
public class VoiceChangeJobsTest {

    /**
     * The application gives permissions, strings, assets and the cache folder to every test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Runs after every test, so purchases, the started server and the "vc.server" property set
        // by one test do not carry into the next.
        BillingClient.setTestPurchases();
        StandInServer.stop();
        System.clearProperty("vc.server");
    }

    private static void idle() {
        // Runs only what is due now on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits in real time, moving the main looper's clock along (idle false: left alone). */
    private static void await(BooleanSupplier done, boolean idle) throws InterruptedException {
        // Up to 1000 polls of 10 ms, about ten seconds of real time, after which the assert fails
        // if done is still false. With idle true, each poll also moves the looper clock 10 ms, so
        // delayed main-thread work keeps pace.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            if (idle) ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void setGender() {
        // Stores 1 under the gender key with commit, which writes before returning, so a screen
        // built next reads it.
        ApplicationEx.getInstance().getGenderPrefs().edit().putInt("com.voicechanger.gender", 1).commit();
    }

    /** The effect grids' cards, the way the user taps them. */
    private static View card(JStarsSelectActivity screen, int grid, int position) {
        RecyclerView rv = screen.findViewById(grid);
        // The grid binds view holders only once it has a size, so it is measured and laid out 1080
        // by 4000. Otherwise findViewHolderForAdapterPosition gives null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 4000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cv_icon);
    }

    private JStarsSelectActivity startStarsSelect() {
        // A plain Activity hosts the navigator call, so the intent checked next is exactly the one
        // the navigator built.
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
        // Choosing boy and confirming stores 2, as the assert below checks.
        dialog.findViewById(R.id.boy).performClick();
        dialog.findViewById(R.id.ok).performClick();
        idle();
        assertEquals(2, ApplicationEx.getInstance().getGenderPrefs().getInt("com.voicechanger.gender", -1));
        // The first card of rv_feild is tapped after the gender dialog is closed.
        card(screen, R.id.rv_feild, 0).performClick();
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals(JVC3RecordChangeActivity.class.getName(), record.getComponent().getClassName());
        // The chosen effect travels in FMOD_INFO and must carry the id of the first local effect.
        assertEquals(AudioConst.INSTANCE.refreshLocalEffects().get(0).getId(),
                ((FmodInfo) record.getSerializableExtra("FMOD_INFO")).getId());
        JVC3RecordChangeActivity rec = Robolectric.buildActivity(JVC3RecordChangeActivity.class, record).setup().get();
        assertEquals(View.VISIBLE, rec.findViewById(R.id.fab_record).getVisibility());
        // The latest dialog is still the gender one, now dismissed, so the record screen showed no
        // dialog of its own.
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // no second gender question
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
        // locked stays -1 until a card with its lock icon visible is found. card() is called first
        // so that the holder at i is bound.
        int locked = -1;
        for (int i = 0; i < grid.getAdapter().getItemCount() && locked < 0; i++) {
            card(screen, R.id.rv_magic_voice, i);
            if (grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.iv_locked).getVisibility() == View.VISIBLE) locked = i;
        }
        assertTrue(locked >= 0);
        card(screen, R.id.rv_magic_voice, locked).performClick();
        Intent billing = shadowOf(screen).getNextStartedActivity();
        assertEquals(BillingActivity.class.getName(), billing.getComponent().getClassName());

        // Sets the purchase the next query will find.
        BillingClient.setTestPurchases("sp20200327year");
        PreferenceHelper.putLong2("last_query_subscribed_content_time", 0); // past the app's 30-minute query throttle
        // The query's result reaches the grid through main-thread work, which idle runs.
        BillingManager.queryPurchases();
        idle();
        // The same card now opens the record screen instead of billing, and its lock is hidden.
        card(screen, R.id.rv_magic_voice, locked).performClick();
        assertEquals(JVC3RecordChangeActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, grid.findViewHolderForAdapterPosition(locked).itemView.findViewById(R.id.iv_locked).getVisibility());
    }

    /** The record screen as the effect grid opens it. */
    private static JVC3RecordChangeActivity startRecord(String savedPath) {
        // A gender is stored first, so the record screen opens without asking for one.
        setGender();
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The first preset effect is used. The recording test passes "" to start the screen for
        // recording, while converted passes a file path for it to convert.
        ActivityNavigator.INSTANCE.startRecordChange(host, AudioConst.INSTANCE.getPresetEffects().get(0), savedPath);
        JVC3RecordChangeActivity rec = Robolectric.buildActivity(JVC3RecordChangeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        return rec;
    }

    /**
     * Writes samples * 2 zero bytes as 16-bit PCM into the record temp file, then writes a copy
     * with a 44-byte header as a .wav beside it. For example, 2205 samples give 4410 + 44 = 4454
     * bytes.
     */
    private static String wav(String name, int samples) throws Exception {
        File pcm = AudioFileUtils.getRecordTempFile(name);
        Files.write(pcm.toPath(), new byte[samples * 2]);
        // The .wav path is made by replacing ".pcm" in the temp file's path.
        String wav = pcm.getPath().replace(".pcm", ".wav");
        assertTrue(AudioFileUtils.addWavHeader(pcm.getPath(), wav, true));
        return wav;
    }

    private static SeekBar.OnSeekBarChangeListener listener(SeekBar bar) {
        // SeekBar has no getter for its listener, so the listener is read from the private field
        // mOnSeekBarChangeListener.
        return org.robolectric.util.ReflectionHelpers.getField(bar, "mOnSeekBarChangeListener");
    }

    /**
     * Replays a touch: start tracking, set the progress and report it with fromUser true, then
     * stop only if release is set. With release false the bar stays held.
     */
    private static void drag(SeekBar bar, int progress, boolean release) {
        SeekBar.OnSeekBarChangeListener l = listener(bar);
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        if (release) l.onStopTrackingTouch(bar);
    }

    @Test
    public void recordingFedWithSamplesBecomesAWavThatPlaysPausesSeeksAndEndsWithPitchAndSpeed() throws Exception {
        // 30 × 11025 × 2 = 661500 bytes of silence.
        byte[] fed = new byte[30 * 11025 * 2]; // 30 s of 11025 Hz mono 16-bit
        AtomicInteger at = new AtomicInteger();
        // Each read hands out the next bytes of fed until it is used up, then returns 0.
        ShadowAudioRecord.setSourceProvider(r -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, fed.length - at.get());
                System.arraycopy(fed, at.getAndAdd(n), data, offset, n);
                return n;
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // An empty path starts the screen for recording, not for converting.
        JVC3RecordChangeActivity rec = startRecord("");
        rec.findViewById(R.id.fab_record).performClick();
        Thread.sleep(2000); // the stop tap counts after 1200 ms
        rec.findViewById(R.id.fab_record).performClick(); // stop: the PCM becomes a WAV and plays
        // started off the main thread; while it plays, each redraw of its progress bar moves the
        // main looper's clock on, so the looper is left alone until it is paused
        await(rec::isPlaying, false);
        // The bar's progress is in milliseconds, as the seek to 29000 near the 30000 ms end shows.
        SeekBar progress = rec.findViewById(R.id.seekbar);
        drag(progress, 29000, false);                     // touching the bar pauses
        idle();
        // the bars slide in: Robolectric draws no frame, so the test draws the slide's last one
        rec.findViewById(R.id.ll_pitch).getAnimation().getTransformation(
                AnimationUtils.currentAnimationTimeMillis() + 600, new Transformation());
        // Exactly one .wav in the record folder means the recording became one file.
        File[] wavs = AudioFileUtils.getRecordTempFile("x").getParentFile().listFiles((d, n) -> n.endsWith(".wav"));
        assertEquals(1, wavs.length);
        // 44 + 661500 = 661544 bytes: the header plus every fed byte.
        assertEquals(44 + fed.length, wavs[0].length());
        // 661500 bytes / 2 / 11025 Hz = 30 s, which is 30000 ms.
        assertEquals(30000, rec.getAudioPlayer().getNativeLength());
        int pausedAt = rec.getAudioPlayer().getNativePosition();
        Thread.sleep(50);
        // The same position after 50 ms shows that holding the bar keeps playback paused.
        assertEquals(pausedAt, rec.getAudioPlayer().getNativePosition());

        SeekBar speed = rec.findViewById(R.id.sbSpeed);
        // Speed progress 275 must read 300%, and after the reset below, 75 reads 100%. Pitch
        // progress 300 must read 200%.
        drag(speed, 275, true);
        drag(rec.findViewById(R.id.sbPitch), 300, true);
        assertEquals("Speed:300%", ((TextView) rec.findViewById(R.id.tvspeed)).getText().toString());
        assertEquals("Pitch:200%", ((TextView) rec.findViewById(R.id.tvpitch)).getText().toString());
        // Releasing the bar at 29000 seeks there and resumes, one second before the end.
        progress.setProgress(29000);
        listener(progress).onStopTrackingTouch(progress); // seek, resume
        int p0 = rec.getAudioPlayer().getNativePosition();
        long t0 = System.nanoTime();
        assertTrue(p0 >= 29000);
        Thread.sleep(60);
        // At 300% speed the position must move at least 2.5 ms per elapsed ms, less 5 ms of slack.
        // For example, a 60 ms sleep needs at least 145 ms.
        assertTrue(rec.getAudioPlayer().getNativePosition() - p0 >= 2.5 * (System.nanoTime() - t0) / 1e6 - 5);
        // Playing out the last second stops playback and brings the bar back to 0.
        await(() -> !rec.isPlaying() && progress.getProgress() == 0, true); // the end
        rec.findViewById(R.id.rework_speed).performClick();
        // rework_speed puts speed back at 75, shown as 100%.
        assertEquals(75, speed.getProgress());
        assertEquals("Speed:100%", ((TextView) rec.findViewById(R.id.tvspeed)).getText().toString());
    }

    /** The record screen on a chosen file, converted and played through once. */
    private JVC3RecordChangeActivity converted(String path) throws Exception {
        // Storage is granted so the record screen can read the chosen file.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        JVC3RecordChangeActivity rec = startRecord(path);
        // Conversion and one full play are done when the pitch bars show and nothing is playing.
        await(() -> rec.findViewById(R.id.ll_pitch).getVisibility() == View.VISIBLE && !rec.isPlaying(), true);
        // More than 44 bytes means the converted temp file holds audio beyond its header.
        assertTrue(new File(AudioFileUtils.getWavTempPath("Before_temp_effect")).length() > 44);
        return rec;
    }

    private static EditFileNameDialog nameDialog(JVC3RecordChangeActivity rec) throws Exception {
        Thread.sleep(1000); // taps within a second after the play ended are ignored
        rec.findViewById(R.id.btn_ok).performClick();
        // The name dialog may appear through posted work, so it is waited for.
        await(() -> ShadowDialog.getLatestDialog() instanceof EditFileNameDialog, true);
        return (EditFileNameDialog) ShadowDialog.getLatestDialog();
    }

    private static void enter(Dialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.edit_file_name)).setText(name);
        // The dialog's ok tap submits the name that was typed.
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void savingUnderANameWritesItInSavedVoicesAndTheResultPlaysSharesAndDeletes() throws Exception {
        // 5513 samples of silence, converted and played once before saving.
        JVC3RecordChangeActivity rec = converted(wav("save", 5513));
        EditFileNameDialog dialog = nameDialog(rec);
        // The suggested name must end in an underscore and 14 digits.
        assertTrue(dialog.getFileName(), dialog.getFileName().matches(".+_\\d{14}"));
        enter(dialog, "my voice");
        // Saving finishes off the main thread, and it is done once the result screen has been
        // started.
        await(() -> shadowOf(rec).peekNextStartedActivity() != null, true);
        File saved = new File(AudioFileUtils.getMagicPath("my voice"));
        assertTrue(saved.getPath().endsWith("my voice.wav") && AudioFileUtils.magicFileExists("my voice"));
        // 44 + 5513 × 2 = 11070 bytes: the saved file keeps the converted audio's length.
        assertEquals(44 + 5513 * 2, saved.length());

        Intent result = shadowOf(rec).getNextStartedActivity();
        assertEquals(saved.getPath(), result.getStringExtra("saved_path"));
        JSaveResultActivity screen = Robolectric.buildActivity(JSaveResultActivity.class, result).setup().get();
        // ShadowMediaPlayer prepares only paths it has media info for: here 500 ms long, with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        screen.findViewById(R.id.iv_play).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // 100 ms of looper time lets the player start and show its seek bar.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audio_view).findViewById(R.id.seekbar).getVisibility());
        screen.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The file is shared as a content Uri, not as a file Uri.
        assertEquals("content", ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        screen.findViewById(R.id.iv_delete).performClick();
        assertTrue(saved.exists());                       // asks first
        // Confirming the dialog deletes the file, which the wait below checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> !saved.exists(), true);
    }

    @Test
    public void reusedEffectAndResultScreensTakeTheNewIntentsFile() throws Exception {
        // A gender is stored so the card tap below opens no dialog.
        setGender();
        String first = wav("first", 2205);
        String second = wav("second", 2205);
        ActivityController<JStarsSelectActivity> stars = Robolectric.buildActivity(JStarsSelectActivity.class,
                new Intent(app, JStarsSelectActivity.class).putExtra("saved_path", first)).setup();
        // The reused grid must take the second intent's path, and the card tap must pass that path
        // on.
        stars.newIntent(new Intent(app, JStarsSelectActivity.class).putExtra("saved_path", second));
        idle();
        card(stars.get(), R.id.rv_feild, 0).performClick();
        assertEquals(second, shadowOf(stars.get()).getNextStartedActivity().getStringExtra("saved_path"));

        ActivityController<JSaveResultActivity> result = Robolectric.buildActivity(JSaveResultActivity.class,
                new Intent(app, JSaveResultActivity.class).putExtra("saved_path", first)).setup();
        // The reused result screen must delete the second file and leave the first.
        result.newIntent(new Intent(app, JSaveResultActivity.class).putExtra("saved_path", second));
        result.get().findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        await(() -> !new File(second).exists(), true);
        assertTrue(new File(first).exists());
        // back on another result screen posts 7001, which finishes this one too
        EventBus.getDefault().post(new IntValueHolder(7001));
        // The event posted on the bus finishes this screen at once.
        assertTrue(result.get().isFinishing());
    }

    @Test
    public void playingTheSavedVoiceAgainFreesTheEarlierPlayer() throws Exception {
        File saved = new File(AudioFileUtils.getMagicPath("again"));
        // 4096 bytes written under the saved-voice path "again".
        Files.write(saved.toPath(), new byte[4096]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(500, 0));
        JSaveResultActivity screen = Robolectric.buildActivity(JSaveResultActivity.class,
                new Intent(app, JSaveResultActivity.class).putExtra("saved_path", saved.getPath())).setup().get();
        View view = screen.findViewById(R.id.audio_view);
        // This is the player the view holds before any tap.
        MediaPlayer unused = ReflectionHelpers.getField(view, "mediaPlayer");
        screen.findViewById(R.id.iv_play).performClick();
        // One second runs the 500 ms clip to its end. The player held before the first tap must be
        // released by then.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // played to its end
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(unused).getState());
        // After the first tap the view holds a new player.
        MediaPlayer first = ReflectionHelpers.getField(view, "mediaPlayer");
        Thread.sleep(700); // taps within 600 ms of the last one are ignored
        screen.findViewById(R.id.iv_play).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // A second tap releases the earlier player and starts a fresh one.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf((MediaPlayer) ReflectionHelpers.getField(view, "mediaPlayer")).getState());
    }

    @Test
    public void anEmptyNameIsRefusedAndAnExistingOneAsksBeforeOverwriting() throws Exception {
        JVC3RecordChangeActivity rec = converted(wav("names", 2205));
        EditFileNameDialog dialog = nameDialog(rec);
        // A name of only spaces is refused with a toast, and the dialog stays open.
        enter(dialog, "   ");
        assertEquals(rec.getString(R.string.txt_name_is_required), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        File taken = new File(AudioFileUtils.getMagicPath("taken"));
        // An empty file takes the name, so saving under it must ask first.
        Files.write(taken.toPath(), new byte[0]);
        enter(dialog, "taken");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
        // Nothing is written until the overwrite is confirmed.
        assertEquals(0, taken.length());
        confirm.findViewById(R.id.btn_ok).performClick();
        // 44 + 2205 × 2 = 4454 bytes once the overwrite is done.
        await(() -> taken.length() == 44 + 2205 * 2, true);
    }

    @Test
    public void aWavOrMp3SharedOrViewedOpensTheEffectScreensAndBigOrOtherFilesAreRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String in = wav("shared", 2205);
        File big = new File(app.getCacheDir(), "big.wav");
        // One byte past 8 MiB, expected to be refused as too large.
        Files.write(big.toPath(), new byte[8 * 1024 * 1024 + 1]);
        File other = new File(app.getCacheDir(), "song.ogg");
        Files.write(other.toPath(), new byte[10]);
        File mp3 = new File(app.getCacheDir(), "fart.mp3"); // bundled: 9 frames of 576 samples at 8000 Hz
        try (java.io.InputStream asset = app.getAssets().open("fart.mp3")) {
            Files.copy(asset, mp3.toPath());
        }
        // Each accepted file, both shared with ACTION_SEND and clip data and opened with
        // ACTION_VIEW, must reach the effect grid with its own path.
        for (String path : new String[]{in, mp3.getPath()}) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("audio/*");
            send.setClipData(android.content.ClipData.newRawUri("", android.net.Uri.fromFile(new File(path))));
            Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new File(path)));
            for (Intent i : new Intent[]{send, view}) {
                JOpenMediaFileActivity open = Robolectric.buildActivity(JOpenMediaFileActivity.class, i).setup().get();
                Intent stars = shadowOf(open).getNextStartedActivity();
                assertEquals(JStarsSelectActivity.class.getName(), stars.getComponent().getClassName());
                assertEquals(path, stars.getStringExtra("saved_path"));
            }
        }
        setGender();
        JStarsSelectActivity screen = Robolectric.buildActivity(JStarsSelectActivity.class,
                new Intent(app, JStarsSelectActivity.class).putExtra("saved_path", in)).setup().get();
        idle();
        card(screen, R.id.rv_feild, 0).performClick();
        assertEquals(in, shadowOf(screen).getNextStartedActivity().getStringExtra("saved_path"));
        // The WAV is converted first, then the MP3 replaces the temp file.
        converted(in);
        converted(mp3.getPath()); // decoded to a WAV of the mp3's length, played through
        long samples = (new File(AudioFileUtils.getWavTempPath("Before_temp_effect")).length() - 44) / 2;
        // 9 × 576 = 5184 samples, with up to one frame of 576 allowed either way.
        assertTrue(String.valueOf(samples), Math.abs(samples - 9 * 576) <= 576);

        // Each refused file is paired with the toast text it must show.
        String[][] refused = {{big.getPath(), rec(R.string.txt_file_too_large_error)}, {other.getPath(), rec(R.string.txt_file_format_error)}};
        for (String[] r : refused) {
            JOpenMediaFileActivity open = Robolectric.buildActivity(JOpenMediaFileActivity.class,
                    new Intent(Intent.ACTION_VIEW, android.net.Uri.fromFile(new File(r[0])))).setup().get();
            // A refused file finishes the screen without starting anything.
            assertTrue(open.isFinishing());
            assertNull(shadowOf(open).getNextStartedActivity());
            assertEquals(r[1], ShadowToast.getTextOfLatestToast());
        }
    }

    /** File pickers started since the last call (the permission request is started too). */
    private static int pickers(android.app.Activity activity) {
        // Empties the started queue and counts only the ACTION_GET_CONTENT intents.
        int n = 0;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_GET_CONTENT.equals(i.getAction())) n++;
        }
        return n;
    }

    @Test
    public void aFileScreenWithoutStorageAsksFirstThenOpensOnePicker() {
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Storage is denied before the screen starts, so it must ask and open no picker.
        shadowOf(app).denyPermissions(storage);
        JOpenMediaFileActivity open = Robolectric.buildActivity(JOpenMediaFileActivity.class,
                new Intent(app, JOpenMediaFileActivity.class)).setup().get();
        assertEquals(0, pickers(open));
        // The storage request must use code 206.
        assertEquals(206, shadowOf(open).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(storage);
        open.onRequestPermissionsResult(206, storage, new int[]{0, 0}); // granted
        // The granted answer opens exactly one picker.
        assertEquals(1, pickers(open));
    }

    private String rec(int id) {
        // Resolves a string resource through the application.
        return app.getString(id);
    }
}
