/*
 * Packs the fields little-endian between the fixed RIFF, WAVE, fmt and data markers, in the order
 * the fields are declared, filling exactly the 44 bytes allocated.
 */
package com.vf.voice.changer.funny.sound.effect.music.audio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The canonical 44-byte header of a PCM WAV file. AudioFileUtils fills the fields and writes
 * getHeader() in front of the raw samples.
 */
public class WavHeader {
    public int chunkSize;
    public int subChunk1Size;
    public short audioFormat;
    public short numChannels;
    public int sampleRate;
    public int byteRate;
    public short blockAlign;
    public short bitsPerSample;
    public int dataSize;

    public byte[] getHeader() {
        // No field is derived here. For 44100 Hz 16-bit stereo, for example, the caller must set
        // byteRate to 176400 (44100 × 2 channels × 2 bytes) and blockAlign to 4.
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
                .put(new byte[]{'R', 'I', 'F', 'F'}).putInt(chunkSize).put(new byte[]{'W', 'A', 'V', 'E'})
                .put(new byte[]{'f', 'm', 't', ' '}).putInt(subChunk1Size).putShort(audioFormat)
                .putShort(numChannels).putInt(sampleRate).putInt(byteRate).putShort(blockAlign)
                .putShort(bitsPerSample).put(new byte[]{'d', 'a', 't', 'a'}).putInt(dataSize).array();
    }
}
