/*
 * Drives AudioActivity's playback, pitch and speed, save and import through a minimal Screen
 * subclass that Robolectric launches under EngineTestRunner. Each test writes a short 16-bit WAV
 * with recording() and hands it to the activity. It then polls with await(), idling the main
 * looper so the player's callbacks run. Results are read back from callback event lists, from the
 * player's native position and length, and by comparing the bytes of the written files.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions;
import com.vf.voice.changer.funny.sound.effect.music.fmod.EngineTestRunner;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** AudioActivity's playback, save and import over the engine stand-in. */
@RunWith(EngineTestRunner.class)
public class AudioActivityTest {

    /**
     * Concrete subclass that lets the activity be built: it supplies a framework layout and binds
     * no views, so only the audio behaviour is exercised.
     */
    public static class Screen extends AudioActivity {
        @Override
        protected int getLayoutResId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void initViews() {
        }
    }

    /**
     * A fresh, fully set up Screen for each test.
     */
    private Screen screen;

    @Before
    public void setUp() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
    }

    /** A WAV made the way a recording is: raw 11025 Hz PCM through addWavHeader. */
    private static String recording(String name, int samples) throws Exception {
        // Writes the raw samples to the temp .pcm path for the given name and derives the .wav
        // path from it, so the PCM and WAV sit side by side.
        File pcm = AudioFileUtils.getRecordTempFile(name);
        // Two bytes per 16-bit mono sample; at 11025 Hz, 5513 samples give 11026 bytes and about
        // 500 ms, 1103 samples about 100 ms, 2205 about 200 ms.
        byte[] data = new byte[samples * 2];
        // A repeating non-silent byte pattern, so comparing output bytes can tell real sample data
        // from silence or zeros.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            out.write(data);
        }
        String wav = pcm.getPath().replace(".pcm", ".wav");
        // Fails at once if adding the header reports failure, rather than later during playback or
        // saving.
        assertTrue(AudioFileUtils.addWavHeader(pcm.getPath(), wav, true));
        return wav;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 300 rounds, about 3 s of real time: the sleep lets background engine work advance,
        // then the main looper runs tasks queued in those 10 ms, which is where callbacks land.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        // Rechecks after the loop so a timeout fails with an assertion instead of passing
        // silently.
        assertTrue(done.getAsBoolean());
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void playsPausesSeeksAndEnds() throws Exception {
        List<String> events = new ArrayList<>();
        screen.prepareAudio(recording("play", 5513), new FmodAudioPlayer.PlaybackCallback() {
            public void onStart() { events.add("start"); }
            public void onProgress(int currentTime, int duration) {}
            public void onPause() { events.add("pause"); }
            public void onStop() {}
            public void onFinish() { events.add("finish"); }
        });
        // Mode 5 with default options starts playback; onStart arrives asynchronously, hence the
        // await.
        screen.applyOptions(5, new FmodOptions());
        await(() -> events.contains("start"));
        // 5513 samples / 11025 Hz = 0.50005 s, reported as 500 ms.
        assertEquals(500, screen.getAudioPlayer().getNativeLength());
        screen.pausePlayback();
        int at = screen.getAudioPlayer().getNativePosition();
        Thread.sleep(50);
        // Pausing keeps isPlaying true; only the position stops advancing over the 50 ms sleep.
        assertTrue(screen.isPlaying());
        assertEquals(at, screen.getAudioPlayer().getNativePosition());
        // Seeking while paused to 400 of 500 ms leaves about 100 ms, so the resume below reaches
        // the end well inside await's window.
        assertTrue(screen.seekTo(400));
        assertEquals(400, screen.getAudioPlayer().getNativePosition());
        screen.resumePlayback();
        await(() -> events.contains("finish"));
        assertFalse(screen.isPlaying());
        // Resuming fires no second onStart; the exact order start, pause, finish is part of what
        // is checked.
        assertEquals(Arrays.asList("start", "pause", "finish"), events);
    }

    @Test
    public void playsAgainAfterReachingTheEnd() throws Exception {
        FmodAudioPlayer player = screen.getAudioPlayer();
        // Loads the file directly on the player, bypassing prepareAudio, and attaches the callback
        // afterwards.
        assertTrue(player.loadFile(recording("again", 1103)));
        List<String> events = new ArrayList<>();
        player.setCallback(new FmodAudioPlayer.PlaybackCallback() {
            public void onStart() { events.add("start"); }
            public void onProgress(int currentTime, int duration) {}
            public void onPause() {}
            public void onStop() {}
            public void onFinish() { events.add("finish"); }
        });
        player.startPlayback();
        await(() -> events.contains("finish"));
        // Starting again after the end must play from the beginning and fire onStart once more,
        // giving three events in total.
        player.startPlayback();
        await(() -> events.size() == 3);
        assertEquals(Arrays.asList("start", "finish", "start"), events);
    }

    @Test
    public void speedReachesTheEngine() throws Exception {
        screen.reloadAudio(recording("speed", 11025));
        screen.applyOptions(5, new FmodOptions());
        // Speed is changed only once playback is running, so it applies to a live stream.
        await(screen::isPlaying);
        screen.setPitchAndSpeed(1.0f, 2.0f);
        long start = System.nanoTime();
        Thread.sleep(100);
        long elapsed = (System.nanoTime() - start) / 1000000;
        // At speed 2.0 the position advances about 2 ms per real ms; the factor 1.8 leaves slack,
        // e.g. 100 ms elapsed needs at least 180 ms of position.
        assertTrue(screen.getAudioPlayer().getNativePosition() >= 1.8 * elapsed);
    }

    /** Each save route (custom -1, background music -2, preset) writes <name>.wav in the saved voices. */
    @Test
    public void saveWritesNamedWavInSavedVoices() throws Exception {
        String src = recording("save", 2205);
        screen.reloadAudio(src);
        FmodOptions options = new FmodOptions();
        // The same options, including a background track, are reused for every mode.
        options.setBgm("file:///android_asset/wind_02.mp3");
        for (String mode : new String[]{"-1", "-2", "5"}) {
            String name = "voice " + mode;
            List<String> saved = new ArrayList<>();
            // Both callbacks append to saved, so await ends on success or failure; the success
            // path must equal the requested magic path.
            screen.saveWithEffect(src, AudioFileUtils.getMagicPath(name), mode, options,
                    path -> { saved.add(path); return null; }, () -> { saved.add("failed"); return null; });
            await(() -> !saved.isEmpty());
            assertEquals(AudioFileUtils.getMagicPath(name), saved.get(0));
            // Checks by name that the file sits where saved voices are looked up.
            assertTrue(AudioFileUtils.magicFileExists(name));
            // the stand-in renders no effect: a valid mono 16-bit WAV of the input's samples
            assertArrayEquals(bytes(src), bytes(saved.get(0)));
        }
    }

    /** Import: a chosen .wav is converted (mode 0) into the temp WAV; anything else fails. */
    @Test
    public void importConvertsWavAndRefusesOthers() throws Exception {
        String src = recording("import", 2205);
        // Same folder and name with a .mp3 extension.
        String mp3 = src.replace(".wav", ".mp3");
        // A few bytes that do not form a WAV, so converting this input is expected to fail.
        Files.write(new File(mp3).toPath(), new byte[]{'I', 'D', '3', 3, 0, 0, 0, 0, 0, 0});
        String temp = AudioFileUtils.getWavTempPath("Before_temp_effect");
        List<String> results = new ArrayList<>();
        for (String in : new String[]{src, mp3}) {
            screen.reloadAudio(in);
            // Mode 0 with null options is the plain conversion into the temp path.
            screen.saveWithEffect(in, temp, String.valueOf(0), null,
                    path -> { results.add(path); return null; }, () -> { results.add("failed"); return null; });
            // Each saveWithEffect adds exactly one entry, success or failure. The result must not
            // yet have arrived here, and n stays effectively final for the lambda.
            int n = results.size() + 1;
            await(() -> results.size() == n);
        }
        // The WAV converts to the temp path, while the non-WAV reports failure rather than a path.
        assertEquals(Arrays.asList(temp, "failed"), results);
        // After both runs temp still matches the source WAV byte for byte, so the failed import
        // left it as the first conversion wrote it.
        assertArrayEquals(bytes(src), bytes(temp));
    }
}
