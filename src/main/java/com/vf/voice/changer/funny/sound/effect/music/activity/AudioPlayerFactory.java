package com.vf.voice.changer.funny.sound.effect.music.activity;

import b.d.a.a_2;
import b.d.b.j;

import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;

/**
 * Stateless factory that AudioActivity uses as its player supplier.
 */
final class AudioPlayerFactory extends j implements a_2 {
    public static final AudioPlayerFactory INSTANCE = new AudioPlayerFactory();

    AudioPlayerFactory() {
        super(0);
    }

    @Override
    public Object a() {
        return this.createPlayer();
    }

    /**
     * Every call returns a new player.
     */
    public final FmodAudioPlayer createPlayer() {
        return new FmodAudioPlayer();
    }
}
