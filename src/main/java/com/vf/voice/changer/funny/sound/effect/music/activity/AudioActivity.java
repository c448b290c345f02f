/*
 * Gives audio screens a single FmodAudioPlayer, created on first use through a lazy delegate, and
 * brackets its life with FMOD.init in onCreate and FMOD.close in onDestroy. isPlayerReady holds
 * the outcome of the latest loadFile. Playback controls, seeking and release act only while that
 * flag is true, while the two save methods call the player regardless. prepareAudio loads a file
 * and installs a callback that forwards to the caller's listener, and it routes finish through a
 * stop of the player first.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.os.Bundle;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions;

import org.fmod.FMOD;

public abstract class AudioActivity extends BasePermissionActivity {
    static final KProperty[] delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AudioActivity.class), "audioPlayer", "getAudioPlayer()Lcom/vf/voice/changer/funny/sound/effect/music/audio/FmodAudioPlayer;"))};
    /**
     * AudioPlayerFactory builds the player on the first getAudioPlayer call. Kotlin's default lazy
     * mode synchronizes that creation, so it happens once per activity.
     */
    private final Lazy audioPlayerDelegate = LazyKt.lazy(AudioPlayerFactory.INSTANCE);
    /**
     * False until prepareAudio or reloadAudio loads a file, and a later failed load sets it back
     * to false.
     */
    private boolean isPlayerReady;

    public final void setPitchAndSpeed(float pitch, float speed) {
        // When no file is loaded the call is dropped without notice; applyOptions, resumePlayback
        // and pausePlayback behave the same way.
        if (this.isPlayerReady) {
            this.getAudioPlayer().applyCustomEffect(pitch, speed);
        }

    }

    public final void applyOptions(int option, FmodOptions options) {
        if (this.isPlayerReady) {
            this.getAudioPlayer().switchVoice(option, options);
        }

    }

    public final void stopPlayback(Function0<Unit> onComplete) {
        Intrinsics.checkParameterIsNotNull(onComplete, "onComplete");
        // If no file is loaded, onComplete is not called at all, so a caller must not wait on it
        // in that case.
        if (this.isPlayerReady) {
            this.getAudioPlayer().stopPlayback(onComplete);
        }

    }

    public final void prepareAudio(String realmAudioPath, FmodAudioPlayer.PlaybackCallback listener) {
        Intrinsics.checkParameterIsNotNull(realmAudioPath, "realmAudioPath");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // The listener is attached only when the load succeeds; on failure no callback is set
        // here, and every gated control stops acting.
        this.isPlayerReady = this.getAudioPlayer().loadFile(realmAudioPath);
        if (this.isPlayerReady) {
            this.getAudioPlayer().setCallback(new FmodAudioPlayer.PlaybackCallback() {
                @Override
                public void onStart() {
                    listener.onStart();
                }

                @Override
                public void onProgress(int current, int total) {
                    listener.onProgress(current, total);
                }

                @Override
                public void onPause() {
                    listener.onPause();
                }

                @Override
                public void onStop() {
                    listener.onStop();
                }

                @Override
                public void onFinish() {
                    final class FinishCallback extends Lambda implements Function0 {
                        FinishCallback() {
                            super(0);
                        }

                        @Override
                        public Object invoke() {
                            // Kotlin's Function0 must return a value, so invoke returns
                            // Unit.INSTANCE after forwarding.
                            this.finishPlayback();
                            return Unit.INSTANCE;
                        }

                        public final void finishPlayback() {
                            listener.onFinish();
                        }
                    }

                    // Finish is not forwarded directly: the player is stopped first, and
                    // listener.onFinish is delivered as the onComplete of that stopPlayback call.
                    AudioActivity.this.getAudioPlayer().stopPlayback(new FinishCallback());
                }
            });
        }

    }

    public final void saveRecording(String recordFilePath, String saveName, String magicVoiceParam, FmodOptions options,
            Function1<? super String, Unit> onSaveSuccess, Function0<Unit> onSaveFailed) {
        Intrinsics.checkParameterIsNotNull(recordFilePath, "recordFilePath");
        Intrinsics.checkParameterIsNotNull(saveName, "saveName");
        Intrinsics.checkParameterIsNotNull(magicVoiceParam, "magicVoiceParam");
        Intrinsics.checkParameterIsNotNull(onSaveSuccess, "onSaveSuccess");
        Intrinsics.checkParameterIsNotNull(onSaveFailed, "onSaveFailed");
        // Not gated by isPlayerReady, so a save is attempted even when nothing is loaded for
        // playback. The result arrives only through the two callbacks, and success receives a
        // String from the player.
        this.getAudioPlayer().saveEffectRecording(recordFilePath, saveName, magicVoiceParam, options, onSaveSuccess, onSaveFailed);
    }

    public final void saveWithEffect(String recordFilePath, String effectmFilePath, String magicVoiceParam, FmodOptions options,
            Function1<? super String, Unit> onSaveSuccess, Function0<Unit> onSaveFailed) {
        Intrinsics.checkParameterIsNotNull(recordFilePath, "recordFilePath");
        Intrinsics.checkParameterIsNotNull(effectmFilePath, "effectmFilePath");
        Intrinsics.checkParameterIsNotNull(magicVoiceParam, "magicVoiceParam");
        Intrinsics.checkParameterIsNotNull(onSaveSuccess, "onSaveSuccess");
        Intrinsics.checkParameterIsNotNull(onSaveFailed, "onSaveFailed");
        this.getAudioPlayer().saveWithEffectFile(recordFilePath, effectmFilePath, magicVoiceParam, options, onSaveSuccess, onSaveFailed);
    }

    public final void reloadAudio(String realmAudioPath) {
        Intrinsics.checkParameterIsNotNull(realmAudioPath, "realmAudioPath");
        // Unlike prepareAudio, no callback is installed here; only the ready flag is refreshed.
        this.isPlayerReady = this.getAudioPlayer().loadFile(realmAudioPath);
    }

    public final boolean seekTo(int position) {
        // Returns false when nothing is loaded, otherwise the player's own result.
        return this.isPlayerReady ? this.getAudioPlayer().seekTo(position) : false;
    }

    protected final FmodAudioPlayer getAudioPlayer() {
        return (FmodAudioPlayer) this.audioPlayerDelegate.getValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FMOD.init runs here, so a subclass should touch the player only after calling this
        // onCreate.
        FMOD.init(this);
    }

    @Override
    protected void onDestroy() {
        if (this.isPlayerReady) {
            // Release runs only for a loaded player and comes before FMOD.close, so the player is
            // torn down while FMOD is still open.
            this.getAudioPlayer().release();
        }

        FMOD.close();
        super.onDestroy();
    }


    public final void resumePlayback() {
        if(isPlayerReady)this.getAudioPlayer().resume();
    }

    public final void pausePlayback() {
        if(isPlayerReady)this.getAudioPlayer().pause();
    }

    public final boolean isPlaying() {
        return this.isPlayerReady ? this.getAudioPlayer().isNativePlaying():false;
    }
}
