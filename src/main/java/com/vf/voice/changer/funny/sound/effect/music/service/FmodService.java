/*
 * Android service that hosts the FMOD audio engine. Each start request initialises FMOD with this
 * service as context, binding hands back an empty FmodBinder, and destruction releases the audio
 * player before closing FMOD. The player is built through AudioPlayerFactory only when
 * getAudioPlayer is first called, so if nothing touched it earlier, the call in onDestroy is the
 * one that creates it.
 */
package com.vf.voice.changer.funny.sound.effect.music.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;

import org.fmod.FMOD;

public final class FmodService extends Service {
    /**
     * Kotlin property metadata for audioPlayer; getAudioPlayer reads its single element.
     */
    static final KProperty[] propertyRefs = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FmodService.class), "audioPlayer", "getAudioPlayer()Lcom/vf/voice/changer/funny/sound/effect/music/audio/FmodAudioPlayer;"))};
    /**
     * LazyKt.lazy defaults to synchronized initialisation, so only one player is created even if
     * several threads ask for it at once.
     */
    private final Lazy audioPlayer$delegate = LazyKt.lazy(AudioPlayerFactory.INSTANCE);

    public final class FmodBinder extends Binder {
    }

    public IBinder onBind(Intent intent) {
        // Throws if the intent is null.
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        return new FmodBinder();
    }

    public void onCreate() {
    }

    // intent is null when the system restarts the sticky service.
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is passed straight to the superclass and never inspected here, so a restart
        // with a null intent still reaches FMOD.init.
        FMOD.init(this);
        return super.onStartCommand(intent, flags, startId);
    }

    public boolean onUnbind(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        return super.onUnbind(intent);
    }

    public void onDestroy() {
        // The player is released first, while the engine it plays through is still open, and only
        // then is FMOD closed.
        getAudioPlayer().release();
        FMOD.close();
    }

    private final FmodAudioPlayer getAudioPlayer() {
        KProperty kProperty = propertyRefs[0];
        return (FmodAudioPlayer) this.audioPlayer$delegate.getValue();
    }
}
