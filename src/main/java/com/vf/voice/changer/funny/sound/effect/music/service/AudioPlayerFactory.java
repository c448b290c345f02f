/*
 * Supplies the lazy initializer for FmodService's audio player: this zero-argument Kotlin function
 * builds a new FmodAudioPlayer on each invoke, and its single shared INSTANCE is what LazyKt.lazy
 * receives.
 */
package com.vf.voice.changer.funny.sound.effect.music.service;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;

final class AudioPlayerFactory extends Lambda implements Function0 {
    public static final AudioPlayerFactory INSTANCE = new AudioPlayerFactory();

    AudioPlayerFactory() {
        // Arity 0 matches Function0, whose invoke takes no arguments.
        super(0);
    }

    public final FmodAudioPlayer createAudioPlayer() {
        return new FmodAudioPlayer();
    }

    public Object invoke() {
        return createAudioPlayer();
    }
}
