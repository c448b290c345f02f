/*
 * Kotlin Function0 used as AudioActivity's lazy initializer; each invoke builds a new
 * FmodAudioPlayer, so the shared INSTANCE still yields one player per lazy delegate.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;

final class AudioPlayerFactory extends Lambda implements Function0 {
    public static final AudioPlayerFactory INSTANCE = new AudioPlayerFactory();

    AudioPlayerFactory() {
        super(0);
    }

    @Override
    public Object invoke() {
        return this.createPlayer();
    }

    public final FmodAudioPlayer createPlayer() {
        return new FmodAudioPlayer();
    }
}
