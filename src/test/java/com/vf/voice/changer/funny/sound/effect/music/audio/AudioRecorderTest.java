/*
 * Records from a microphone source fed with a known byte pattern, then checks that the saved PCM
 * matches it byte for byte and that both WAV writers give the same 44-byte header followed by that
 * data.
 */
package com.vf.voice.changer.funny.sound.effect.music.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTest {

    /** Job: record from the microphone; the raw PCM becomes a WAV (addWavHeader, pcmToWav). */
    @Test
    public void recordingFedWithSamplesBecomesPcmThenWav() throws Exception {
        // 8820 bytes at the header's 22050 bytes per second is 0.4 s of 16-bit mono audio at 11025
        // Hz.
        byte[] fed = new byte[8820];
        // A running pattern, so a dropped, repeated or reordered chunk fails the array compare.
        for (int i = 0; i < fed.length; i++) fed[i] = (byte) (i * 31);
        AtomicInteger at = new AtomicInteger();
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Returns at most what is left, and 0 once the pattern is used up.
                int n = Math.min(size, fed.length - at.get());
                // getAndAdd returns the current offset and moves it past the n bytes copied in one
                // step.
                System.arraycopy(fed, at.getAndAdd(n), data, offset, n);
                return n;
            }
        });
        AudioRecorder recorder = new AudioRecorder(RuntimeEnvironment.getApplication(),
                new AudioRecorder.RecordListener() {
                    public void onLevelChanged(int level) {}
                    public void onTimeChanged(long time) {}
                });
        assertTrue(recorder.startRecording());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        int elapsed = recorder.getElapsedMillis();
        recorder.stopRecording();
        // the "too short" rule (< 1200 ms) must see about the 300 ms that passed
        assertTrue("elapsed " + elapsed, elapsed >= 100 && elapsed < 1200);

        String pcm = recorder.getRecordFilePath();
        assertArrayEquals(fed, Files.readAllBytes(new File(pcm).toPath()));
        String wav = pcm.replace(".pcm", ".wav");
        assertTrue(AudioFileUtils.addWavHeader(pcm, wav, false));
        byte[] w = Files.readAllBytes(new File(wav).toPath());
        ByteBuffer h = ByteBuffer.wrap(w).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(w, 0, 4, "US-ASCII"));
        // The RIFF size is 36 header bytes after this field plus the data: 36 + 8820 = 8856.
        assertEquals(36 + fed.length, h.getInt(4));
        assertEquals("WAVEfmt ", new String(w, 8, 8, "US-ASCII"));
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));      // PCM
        assertEquals(1, h.getShort(22));      // mono
        assertEquals(11025, h.getInt(24));
        // 11025 samples × 1 channel × 2 bytes = 22050.
        assertEquals(22050, h.getInt(28));    // byte rate
        assertEquals(2, h.getShort(32));      // block align
        assertEquals(16, h.getShort(34));     // bits
        assertEquals("data", new String(w, 36, 4, "US-ASCII"));
        assertEquals(fed.length, h.getInt(40));
        // The data follows the 44-byte header unchanged.
        assertArrayEquals(fed, Arrays.copyOfRange(w, 44, w.length));

        String wav2 = pcm.replace(".pcm", "_2.wav");
        // Writing with the same rate and the recorder's buffer size must give a file identical to
        // the one from addWavHeader.
        AudioFileUtils.pcmToWav(pcm, wav2, 11025, AudioRecorder.RecordFormat.getBufferSize());
        assertArrayEquals(w, Files.readAllBytes(new File(wav2).toPath()));
    }
}
