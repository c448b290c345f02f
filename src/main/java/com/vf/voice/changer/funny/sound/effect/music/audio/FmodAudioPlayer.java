/*
 * Wraps one native voice-change handle from FmodChangeUtils for a single audio file, covering
 * playback, voice effects, seeking and export to file. loadFile must run first: it creates the
 * handle and sets initialized, and startPlayback does nothing until then. startPlayback fires the
 * internal eventCallback, queues the first poll on the main-looper progressHandler, and starts
 * native play. The handler then polls native position and length every updateDelay ms until
 * playback ends. eventCallback updates the playing and paused flags where it is called and relays
 * each event to the external callback through TaskExecutor.post. Voice switching and saving run as
 * TaskExecutor.execute tasks, and some of their failure paths call onSaveFailed directly on that
 * task's thread.
 */
package com.vf.voice.changer.funny.sound.effect.music.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.fmod.FmodChangeUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.FileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import java.io.File;

public final class FmodAudioPlayer {
    private static String logTag;
    /**
     * Gender codes 1 to 4 are assigned in the static block; loadFile reads one of them from
     * preferences and pitchForGender turns it into a pitch offset.
     */
    private static int genderLady;
    private static int genderGentleman;
    private static int genderGirl;
    private static int genderBoy;
    /**
     * Created once in the static block so callers can read the gender codes through an instance.
     */
    public static final VoiceModes voiceModes;
    private boolean paused;
    /**
     * Gates startPlayback. It becomes true in eventCallback.onStart and false on stop, finish or
     * switchVoice.
     */
    private boolean playing;
    /**
     * True only when loadFile got a positive native handle.
     */
    private boolean initialized;
    private boolean stopped;
    private PlaybackCallback callback;
    private int position;
    /**
     * Volatile because setOptions and switchVoice write it on the caller's thread, while
     * applyVoice and saveToFile read it inside executor tasks for voice codes -1 and -2.
     */
    private volatile FmodOptions options;
    /**
     * Stays -1 until loadFile, and any value of 0 or below means no usable handle. Every native
     * call passes it unchanged.
     */
    private long nativeHandle;
    /**
     * updateWhat is the message code 75 that progressHandler reacts to, and updateDelay is the 10
     * ms polling interval.
     */
    private final int updateWhat;
    private final long updateDelay;
    /**
     * Voice code -1 means custom keys and values from options, -2 means background music from
     * options, and any other value is a preset passed to changeVoice.
     */
    private int currentVoice;
    /**
     * Holds the last polled native length, which progressHandler compares against position to
     * detect the end.
     */
    private int length;
    private String path;
    private int gender;
    private final PlaybackCallback eventCallback;
    private final Handler progressHandler;

    public static final int getGenderGentleman() {
        return genderGentleman;
    }

    public static final int getGenderBoy() {
        return genderBoy;
    }

    public static final int getGenderGirl() {
        return genderGirl;
    }

    public static final int getGenderLady() {
        return genderLady;
    }

    public final long getNativeHandle() {
        return nativeHandle;
    }

    /**
     * Exceptions from the native call are printed and swallowed, so the caller gets no signal that
     * the effect failed.
     */
    public final void applyCustomEffect(float pitch, float speed) {
        try {
            FmodChangeUtils.setCustom(pitch, speed, this.nativeHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    /**
     * The voice and options are stored before the task runs, so the task and applyVoice read the
     * new values. Inside the task, playing must be cleared before startPlayback, because
     * startPlayback returns early while playing is true. The voice is applied only after playback
     * has restarted.
     */
    public final void switchVoice(int voice, FmodOptions fmodOptions) {
        this.currentVoice = voice;
        this.options = fmodOptions;
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                FmodChangeUtils.stopPlay(FmodAudioPlayer.this.getNativeHandle());
                FmodAudioPlayer.this.setPlaying(false);
                FmodAudioPlayer.this.startPlayback();
                FmodAudioPlayer.this.applyVoice(FmodAudioPlayer.this.getCurrentVoice());
            }
        });
    }

    /**
     * stopped is raised right away and lowered in the finally block. onComplete is therefore
     * posted even when the native stop or the onStop relay throws.
     */
    public final void stopPlayback(final Function0<Unit> onComplete) {
        Intrinsics.checkParameterIsNotNull(onComplete, "onComplete");
        this.stopped = true;
        Logger.log(logTag, "stop");
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                try {
                    FmodChangeUtils.stopPlay(FmodAudioPlayer.this.getNativeHandle());
                    FmodAudioPlayer.this.setPlaying(false);
                    FmodAudioPlayer.this.getEventCallback().onStop();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    FmodAudioPlayer.this.setStopped(false);
                    Runnable runnable = new Runnable() {
                        @Override
                        public final void run() {
                            onComplete.invoke();
                        }
                    };
                    TaskExecutor.post(runnable);
                }
            }
        });
    }

    public final void setOptions(FmodOptions fmodOptions) {
        this.options = fmodOptions;
    }

    public final void setCallback(PlaybackCallback playbackCallback) {
        this.callback = playbackCallback;
    }

    /**
     * Renders the recording with the given voice into a temporary WAV, copies it to the magic file
     * for saveName, deletes the temp file, then posts success with the magic path or failure.
     * magicVoiceParam must be a decimal voice code; for example, "-1" selects the custom keys and
     * values in option. When the recording or the temp file is missing, onSaveFailed runs directly
     * on the executor thread rather than being posted.
     */
    public final void saveEffectRecording(final String recordFilePath, final String saveName, final String magicVoiceParam, final FmodOptions option, final Function1<? super String, Unit> onSaveSuccess, final Function0<Unit> onSaveFailed) {
        Intrinsics.checkParameterIsNotNull(recordFilePath, "recordFilePath");
        Intrinsics.checkParameterIsNotNull(saveName, "saveName");
        Intrinsics.checkParameterIsNotNull(magicVoiceParam, "magicVoiceParam");
        Intrinsics.checkParameterIsNotNull(onSaveSuccess, "onSaveSuccess");
        Intrinsics.checkParameterIsNotNull(onSaveFailed, "onSaveFailed");
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                // Must come before saveToFile, which reads options for voice codes -1 and -2.
                FmodAudioPlayer.this.setOptions(option);
                File file = new File(recordFilePath);
                String tempPath = AudioFileUtils.getWavTempPath("temp");
                if (file.exists()) {
                    int voice = Integer.parseInt(magicVoiceParam);
                    Intrinsics.checkExpressionValueIsNotNull(tempPath, "temppath");
                    final boolean isSuccess = FmodAudioPlayer.this.saveToFile(recordFilePath, voice, tempPath);
                    File tempFile = new File(tempPath);
                    // The copy depends only on the temp file existing. A render that returned
                    // false but left a file is still copied and then reported as a failure.
                    if (tempFile.exists()) {
                        FileUtils.copyFile(tempFile, AudioFileUtils.getMagicFile(saveName));
                    } else {
                        onSaveFailed.invoke();
                        return;
                    }
                    try {
                        AudioFileUtils.deleteRecursively(tempFile);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (isSuccess) {
                                String savedPath = AudioFileUtils.getMagicPath(saveName);
                                Intrinsics.checkExpressionValueIsNotNull(savedPath, "AudioFileUtils.getMagicPath(saveName)");
                                onSaveSuccess.invoke(savedPath);
                            } else {
                                onSaveFailed.invoke();
                            }
                        }
                    });
                } else {
                    onSaveFailed.invoke();
                }
            }
        });
    }

    public final void setPlaying(boolean playing) {
        this.playing = playing;
    }

    /**
     * Reads the stored gender, defaulting to genderGentleman, and passes its pitch offset when
     * creating the handle. Returns false, leaving initialized false, when the handle is zero or
     * negative.
     */
    public final boolean loadFile(String path) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        this.path = path;
        ApplicationEx applicationEx = ApplicationEx.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(applicationEx, "ApplicationEx.getInstance()");
        this.gender = applicationEx.getGenderPrefs().getInt("com.voicechanger.gender", genderGentleman);
        this.nativeHandle = FmodChangeUtils.initVoiceChange(path, "", this.pitchForGender(this.gender), 10);
        this.initialized = this.nativeHandle > 0L;
        return this.initialized;
    }

    /**
     * An empty path or any exception gives false. For voice -1 the keys and values are passed, and
     * both are null when options is null. For voice -2 the background track and its volume are
     * passed, with the volume defaulting to 1.0 when options is null. Any other code is passed
     * straight to savePlay as a preset.
     */
    public final boolean saveToFile(String path, int voice, String newpath) {
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(newpath, "newpath");
        if (!TextUtils.isEmpty(path)) {
            try {
                if (voice == -1) {
                    FmodOptions fmodOptions = this.options;
                    int[] keys = fmodOptions != null ? fmodOptions.getKeys() : null;
                    FmodOptions fmodOptions2 = this.options;
                    return FmodChangeUtils.saveCustormChange(path, newpath, keys, fmodOptions2 != null ? fmodOptions2.getValues() : null, this.nativeHandle);
                }
                if (voice == -2) {
                    FmodOptions fmodOptions = this.options;
                    String bgm = fmodOptions != null ? fmodOptions.getBgm() : null;
                    FmodOptions fmodOptions3 = this.options;
                    return FmodChangeUtils.saveBgmPlay(path, newpath, fmodOptions3 != null ? fmodOptions3.getBgmvolume() : 1.0F, bgm, this.nativeHandle);
                }
                return FmodChangeUtils.savePlay(path, voice, newpath, this.nativeHandle);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    public final void setLength(int length) {
        this.length = length;
    }

    /**
     * Unlike saveEffectRecording, this renders straight into effectmFilePath with no temp file or
     * copy, and on success it hands that same path back. A missing recording calls onSaveFailed on
     * the executor thread.
     */
    public final void saveWithEffectFile(final String recordFilePath, final String effectmFilePath, final String magicVoiceParam, final FmodOptions option, final Function1<? super String, Unit> onSaveSuccess, final Function0<Unit> onSaveFailed) {
        Intrinsics.checkParameterIsNotNull(recordFilePath, "recordFilePath");
        Intrinsics.checkParameterIsNotNull(effectmFilePath, "effectmFilePath");
        Intrinsics.checkParameterIsNotNull(magicVoiceParam, "magicVoiceParam");
        Intrinsics.checkParameterIsNotNull(onSaveSuccess, "onSaveSuccess");
        Intrinsics.checkParameterIsNotNull(onSaveFailed, "onSaveFailed");
        TaskExecutor.execute(new Runnable() {
            @Override
            public final void run() {
                FmodAudioPlayer.this.setOptions(option);
                if (new File(recordFilePath).exists()) {
                    final boolean isSuccess = FmodAudioPlayer.this.saveToFile(recordFilePath, Integer.parseInt(magicVoiceParam), effectmFilePath);
                    TaskExecutor.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (isSuccess) {
                                onSaveSuccess.invoke(effectmFilePath);
                            } else {
                                onSaveFailed.invoke();
                            }
                        }
                    });
                } else {
                    onSaveFailed.invoke();
                }
            }
        });
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final boolean isPlaying() {
        return this.playing;
    }

    public final void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public final boolean isPaused() {
        return this.paused;
    }

    /**
     * An exception returns false and leaves paused as it was.
     */
    public final boolean seekTo(int target) {
        boolean seeked;
        try {
            seeked = FmodChangeUtils.seekto(target, this.nativeHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        // a failed seek leaves the player marked as paused
        this.paused = !seeked;
        return seeked;
    }

    public final int getUpdateWhat() {
        return this.updateWhat;
    }

    /**
     * Returns false when no file has been loaded, because path is still empty. Otherwise it
     * returns true unless the native call throws. In the preset branch, the currentVoice field is
     * applied rather than the voice argument: applyVoice(5) while currentVoice is 3 applies 3.
     */
    public final boolean applyVoice(int voice) {
        if (!TextUtils.isEmpty(this.path)) {
            try {
                if (voice == -1) {
                    FmodOptions fmodOptions = this.options;
                    int[] keys = fmodOptions != null ? fmodOptions.getKeys() : null;
                    FmodOptions fmodOptions2 = this.options;
                    FmodChangeUtils.changeCustormChange(keys, fmodOptions2 != null ? fmodOptions2.getValues() : null, this.nativeHandle);
                } else if (voice == -2) {
                    FmodOptions fmodOptions = this.options;
                    String bgm = fmodOptions != null ? fmodOptions.getBgm() : null;
                    FmodOptions fmodOptions3 = this.options;
                    FmodChangeUtils.playWithBgm(bgm, fmodOptions3 != null ? fmodOptions3.getBgmvolume() : 1.0F, this.nativeHandle);
                } else {
                    FmodChangeUtils.changeVoice(this.currentVoice, this.nativeHandle);
                }
                return true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Maps a gender mode to a pitch offset: genderGentleman gives 0.2, genderBoy gives -0.1,
     * genderGirl and genderLady both give -0.4, and any other value gives 0.
     */
    public final float pitchForGender(int mode) {
        if (mode == genderGentleman) {
            return 0.2f;
        }
        if (mode == genderBoy) {
            return -0.1f;
        }
        if (mode == genderGirl) {
            return -0.4f;
        }
        if (mode == genderLady) {
            return -0.4f;
        }
        return 0.0f;
    }

    public final long getUpdateDelay() {
        return this.updateDelay;
    }

    public final PlaybackCallback getCallback() {
        return this.callback;
    }

    public final int getCurrentVoice() {
        return this.currentVoice;
    }

    public final int getPosition() {
        return this.position;
    }

    public final int getLength() {
        return this.length;
    }

    public final PlaybackCallback getEventCallback() {
        return this.eventCallback;
    }

    /**
     * The order matters. onStart sets playing to true before the first poll fires 10 ms later;
     * otherwise the handler would see playing false and end the polling loop at once.
     */
    public final void startPlayback() {
        if (this.initialized && !this.playing) {
            this.eventCallback.onStart();
            this.progressHandler.sendEmptyMessageDelayed(this.updateWhat, this.updateDelay);
            FmodChangeUtils.playSound(this.nativeHandle);
        }
    }

    /**
     * An exception counts as not playing, which in turn makes the position and length getters
     * return 0.
     */
    public final boolean isNativePlaying() {
        boolean nativePlaying;
        try {
            nativePlaying = FmodChangeUtils.isPlaying(this.nativeHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
            nativePlaying = false;
        }
        return nativePlaying;
    }

    /**
     * paused is set and onPause is fired whenever pausePlay does not throw, even if it returns
     * false. Progress reports then stop, although polling continues.
     */
    public final boolean pause() {
        boolean result = false;
        try {
            result = FmodChangeUtils.pausePlay(true, this.nativeHandle);
            this.paused = true;
            this.eventCallback.onPause();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * No resume event is sent to the callback. Clearing paused simply lets progressHandler report
     * progress again on its next poll.
     */
    public final boolean resume() {
        boolean result = false;
        try {
            result = FmodChangeUtils.pausePlay(false, this.nativeHandle);
            this.paused = false;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 when native playback has stopped. Once playback ends, both this and
     * getNativeLength return 0, so the handler sees 0 < 0 as false and fires onFinish.
     */
    public final int getNativePosition() {
        if (this.isNativePlaying()) {
            try {
                return FmodChangeUtils.getPostion(this.nativeHandle);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * The handle value is kept after release, so later calls still pass the released handle.
     */
    public final void release() {
        try {
            FmodChangeUtils.release(this.nativeHandle);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final int getNativeLength() {
        if (this.isNativePlaying()) {
            try {
                return FmodChangeUtils.getLength(this.nativeHandle);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return 0;
    }

    static {
        voiceModes = new VoiceModes(null);
        FmodAudioPlayer.logTag = "FmodAudioPlayer";
        FmodAudioPlayer.genderGentleman = 1;
        FmodAudioPlayer.genderBoy = 2;
        FmodAudioPlayer.genderGirl = 3;
        FmodAudioPlayer.genderLady = 4;
    }

    /**
     * The constructor fills in defaults, including a length of 1 and the gentleman gender, and
     * builds the two inner objects that drive the playback lifecycle.
     */
    public FmodAudioPlayer() {
        this.nativeHandle = -1L;
        this.updateWhat = 75;
        this.updateDelay = 10L;
        this.currentVoice = -1;
        this.length = 1;
        this.path = "";
        this.gender = genderGentleman;
        // forwards playback events to the registered callback on the main thread
        this.eventCallback = new PlaybackCallback() {

            @Override
            public void onStart() {
                FmodAudioPlayer.this.setPlaying(true);
                FmodAudioPlayer.this.setPaused(false);
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        PlaybackCallback playbackCallback = FmodAudioPlayer.this.getCallback();
                        if (playbackCallback != null) {
                            playbackCallback.onStart();
                        }
                    }
                };
                TaskExecutor.post(runnable);
            }

            @Override
            public void onProgress(final int currentTime, final int duration) {
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        PlaybackCallback playbackCallback = FmodAudioPlayer.this.getCallback();
                        if (playbackCallback != null) {
                            playbackCallback.onProgress(currentTime, duration);
                        }
                    }
                };
                TaskExecutor.post(runnable);
            }

            @Override
            public void onPause() {
                FmodAudioPlayer.this.setPaused(true);
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        PlaybackCallback playbackCallback = FmodAudioPlayer.this.getCallback();
                        if (playbackCallback != null) {
                            playbackCallback.onPause();
                        }
                    }
                };
                TaskExecutor.post(runnable);
            }

            @Override
            public void onStop() {
                FmodAudioPlayer.this.setPlaying(false);
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        PlaybackCallback playbackCallback = FmodAudioPlayer.this.getCallback();
                        if (playbackCallback != null) {
                            playbackCallback.onStop();
                        }
                    }
                };
                TaskExecutor.post(runnable);
            }

            @Override
            public void onFinish() {
                FmodAudioPlayer.this.setPlaying(false);
                Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        PlaybackCallback playbackCallback = FmodAudioPlayer.this.getCallback();
                        if (playbackCallback != null) {
                            playbackCallback.onFinish();
                        }
                    }
                };
                TaskExecutor.post(runnable);
            }
        };
        Looper looper = Looper.getMainLooper();
        // polls the native position and length while playing
        this.progressHandler = new Handler(looper) {

            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                Integer what;
                // A null message or a different code is ignored.
                if (message != null) {
                    what = message.what;
                } else {
                    what = null;
                }
                if (what != null && what.intValue() == FmodAudioPlayer.this.getUpdateWhat()) {
                    // When not playing, control falls through to removeMessages, which ends the
                    // polling loop.
                    if (FmodAudioPlayer.this.isPlaying()) {
                        FmodAudioPlayer.this.setPosition(FmodAudioPlayer.this.getNativePosition());
                        FmodAudioPlayer.this.setLength(FmodAudioPlayer.this.getNativeLength());
                        // Position and length are still refreshed while paused, but no progress is
                        // reported.
                        if (!FmodAudioPlayer.this.isPaused()) {
                            FmodAudioPlayer.this.getEventCallback().onProgress(FmodAudioPlayer.this.getPosition(), FmodAudioPlayer.this.getLength());
                        }
                        // For example, with position 1500 and length 3000 the handler polls again
                        // in 10 ms. With position at or past length it fires onFinish, which
                        // clears playing, and then removes pending polls.
                        if (FmodAudioPlayer.this.getPosition() < FmodAudioPlayer.this.getLength()) {
                            this.sendEmptyMessageDelayed(FmodAudioPlayer.this.getUpdateWhat(), FmodAudioPlayer.this.getUpdateDelay());
                            return;
                        }
                        FmodAudioPlayer.this.getEventCallback().onFinish();
                    }
                    this.removeMessages(FmodAudioPlayer.this.getUpdateWhat());
                }
            }
        };
    }

    /**
     * Delegates to the static gender getters; the marker constructor only forwards to the private
     * one.
     */
    public static final class VoiceModes {
        private VoiceModes() {
        }

        public final int getGenderGentleman() {
            return FmodAudioPlayer.getGenderGentleman();
        }

        public final int getGenderBoy() {
            return FmodAudioPlayer.getGenderBoy();
        }

        public final int getGenderGirl() {
            return FmodAudioPlayer.getGenderGirl();
        }

        public final int getGenderLady() {
            return FmodAudioPlayer.getGenderLady();
        }

        public VoiceModes(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Playback events. eventCallback implements this interface to update flags and relay each
     * event, and the external callback receives the relayed calls.
     */
    public interface PlaybackCallback {
        void onStart();

        void onProgress(int currentTime, int duration);

        void onPause();

        void onStop();

        void onFinish();
    }

}
