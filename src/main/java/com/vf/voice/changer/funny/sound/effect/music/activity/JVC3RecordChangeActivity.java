/*
 * Hosts a record-then-transform voice screen: the user records up to two minutes (or arrives with
 * a saved file path), the file is converted into a playable WAV, the chosen voice preset plus
 * pitch and speed ratios are applied for preview, and the result is saved under a user-chosen name
 * before an interstitial ad leads to the result screen. Control runs onCreate, then initialize and
 * bindViews, then toggleRecording or processInputFile, then convertAndPlay or playProcessedAudio,
 * which reveal the pitch panel. Saving runs checkPermissionAndSave, showSaveNameDialog,
 * saveEffect, showResultAd and openResult. The flags isRecording, isProcessing and lastClickTime,
 * the path in currentPath and the voiceInfo preset are shared by these steps.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import com.android.ad.interstitalAd.listener.AdEventListener;
import com.android.ad.multiLayerLoadAd.MultiLayerAd;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.InterstitialAdManager;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioRecorder;
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.dialog.BaseDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ConfirmDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.EditFileNameDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GenderChoiceDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ProgressDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.SavingDialog;
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideRequestBuilder;
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideView;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil;
import com.vf.voice.changer.funny.sound.effect.music.view.DragTouchListener;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.TimeUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;
import com.vf.voice.changer.funny.sound.effect.music.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Player control (prepareAudio, applyOptions, stopPlayback, seekTo, saveWithEffect and the pitch
 * and speed setter) comes from AudioActivity; this class only decides when to call them and keeps
 * the views in step.
 */
public class JVC3RecordChangeActivity extends AudioActivity implements View.OnClickListener {
    /**
     * Set once in initialize and used by buildFileName, so every default file name offered in one
     * visit carries the same timestamp.
     */
    private long createdTime = 0;
    /**
     * Read by onClick to drop taps that come less than 1000 ms after the previous one;
     * resetPlayback also stamps it, so a tap just after playback ends is ignored as well.
     */
    private long lastClickTime = 0;
    private ImageView backgroundImage;
    private ActionBar actionBar;
    private GlideView backgroundIcon;
    private TextView nameText;
    private TextView contentText;
    private ImageView recordButton;
    private TextView recordTimerText;
    private RoundProgressBar countDownProgress;
    private TextView pitchText;
    private ImageView pitchResetButton;
    private SeekBar pitchSeekBar;
    private TextView speedText;
    private ImageView speedResetButton;
    private SeekBar speedSeekBar;
    private ImageView playButton;
    private LinearLayout pitchLayout;
    private SeekBar progressSeekBar;
    private TextView startTimeText;
    private TextView endTimeText;
    private View topAdSeparator;
    private LinearLayout nativeAdContainer;
    private FrameLayout admobContainer;
    private LinearLayout mopubNativeView;
    private View bottomAdSeparator;
    private AppCompatButton okButton;
    private LinearLayout navigationBarLayout;
    private LinearLayout rootLayout;
    private LinearLayout adRootLayout;
    private LinearLayout adLayout;
    /**
     * Multipliers where 1.0 means 100%; they are set from the seek bars and passed to the player
     * when dragging stops, on reset and again just before saving.
     */
    private float pitchRatio = 1.0f;
    private float speedRatio = 1.0f;
    /**
     * True only after audioRecorder.startRecording reports success; it gates both startRecording
     * and stopRecording so neither runs twice.
     */
    private boolean isRecording = false;

    private boolean fromShortcut = false;
    private boolean fromMain = false;
    private AudioRecorder audioRecorder;
    /**
     * Voice preset read from the "FMOD_INFO" extra; bindViews and every playback path dereference
     * it, so the extra must be present. Its m_param must parse as a decimal integer, or
     * Integer.parseInt throws.
     */
    private FmodInfo voiceInfo;
    /**
     * Path from the "saved_path" extra; when it is non-empty, initialize processes that file right
     * away instead of waiting for a recording.
     */
    private String savedPath = "";
    /**
     * The WAV that preview and save both read; it is replaced step by step as the input is
     * converted (for example rec.pcm becomes rec.wav, and a native voice may turn it into
     * rec_t.wav).
     */
    private String currentPath;
    /**
     * Set when a recording is finished and cleared only in onResume; while it is true, taps on the
     * record button are ignored.
     */
    private boolean isProcessing = false;
    private ProgressDialog progressDialog = null;
    private boolean playing;
    /**
     * Starts at 1 and is refreshed from the player in onStart, so resetPlayback can label the
     * remaining time before any playback has run.
     */
    private int totalDuration = 1;
    private MultiLayerAdManager bannerAd = null;
    /**
     * Default name built when the OK button is tapped; kept so onPermissionGranted can reopen the
     * name dialog after the storage request (code 206) is granted.
     */
    private String outputName = "";
    /**
     * When true, playback setup skips the per-voice play analytics event.
     */
    private boolean isReplay = false;
    /**
     * Becomes true once a banner load starts; the subscription event then only re-shows the ad
     * layout instead of loading another banner.
     */
    private boolean adShown;
    /**
     * One random digit from 0 to 9 for every 4 pixels of screen width beyond 30; a 1080-pixel-wide
     * screen gives (1080 - 30) / 4 = 262 digits.
     */
    private static List<Integer> randomDigits = createRandomDigits();
    /**
     * Keeps the play button icon, the progress bar and the two time labels in step with the
     * player; the end label shows the remaining time with a leading minus.
     */
    private FmodAudioPlayer.PlaybackCallback playbackListener = new FmodAudioPlayer.PlaybackCallback() {
        @Override
        public void onStart() {
            playButton.setImageResource(R.drawable.ico_save_stop_normal);
            // Length and position are read from the native player here because onStart carries no
            // values; the bar maximum is set before the progress so the position is not clamped to
            // a stale maximum.
            totalDuration = getAudioPlayer().getNativeLength();
            long position = getAudioPlayer().getNativePosition();
            progressSeekBar.setMax((int) (totalDuration));
            startTimeText.setText(TimeUtils.formatDurationCentis(position));
            endTimeText.setText(String.format("-%s", TimeUtils.formatDurationCentis(totalDuration)));
            Logger.debug("RecordAndChangeActivity", "SeekBarRunnable progress:$postion,Duration:$duration");
            progressSeekBar.setProgress((int) position);
        }


        @Override
        public void onProgress(int curProgress, int duration) {
            // The maximum is reset on every tick in case the duration reported by the player
            // changes; with 3000 of 10000 played, the end label shows the formatted 7000.
            progressSeekBar.setMax(duration);
            startTimeText.setText(TimeUtils.formatDurationCentis(curProgress));
            endTimeText.setText(String.format("-%s", TimeUtils.formatDurationCentis(duration - curProgress)));
            Logger.debug("RecordAndChangeActivity", "SeekBarRunnable progress:$postion,Duration:$duration");
            progressSeekBar.setProgress(curProgress);
        }

        // Pausing leaves the bar and labels where they are, so the shown position stays valid for
        // a resume.
        @Override
        public void onPause() {

        }

        @Override
        public void onStop() {
            // A stop and a natural end both rewind the bar to 0 and show the play icon again.
            resetPlayback();
        }

        @Override
        public void onFinish() {
            resetPlayback();
        }
    };

    /**
     * Resets both bars and labels to 100% and wires their listeners; it runs each time the pitch
     * panel finishes sliding in. The pitch bar spans 0 to 300 with 100 as neutral, and the speed
     * bar spans 0 to 275 with 75 as neutral.
     */
    private void initPitchSpeed() {
        pitchText.setText("Pitch:100%");
        speedText.setText("Speed:100%");
        pitchSeekBar.setMax(300);
        speedSeekBar.setMax(275);
        pitchSeekBar.setProgress(100);
        speedSeekBar.setProgress(75);
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Each 200 steps add 1.0, so progress 0 gives 0.5, 100 gives 1.0 and 300 gives
                    // 2.0, shown as 50%, 100% and 200%.
                    pitchRatio = 1.0f + (progress - 100) / 200f;
                    pitchText.setText(String.format("Pitch:%.0f", pitchRatio * 100) + "%");
                }
            }


            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The new ratios go to the player only when the drag ends, not on every step; when
                // nothing is playing, applyOptions is called as well so the change is heard at
                // once.
                setPitchAndSpeed(pitchRatio, speedRatio);
                if (!isPlaying()) applyOptions(Integer.parseInt(voiceInfo.getM_param()), voiceInfo.getFmodOptions());
            }
        });
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {

                    // Each 100 steps add 1.0, so progress 0 gives 0.25, 75 gives 1.0 and 275 gives
                    // 3.0.
                    speedRatio = 1.0f + (progress - 75) / 100f;
                    speedText.setText(String.format("Speed:%.0f", speedRatio * 100) + "%");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setPitchAndSpeed(pitchRatio, speedRatio);
                if (!isPlaying())
                    applyOptions(Integer.parseInt(voiceInfo.getM_param()), voiceInfo.getFmodOptions());
            }
        });
        pitchResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped first with an empty callback; the ratio is then set back to
                // 1.0 and pushed to the player, while the other ratio is kept.
                stopPlayback(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return null;
                    }
                });
                pitchText.setText("Pitch:100%");
                pitchRatio = 1.0f;
                pitchSeekBar.setProgress(100);
                setPitchAndSpeed(pitchRatio, speedRatio);
            }
        });
        speedResetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopPlayback(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return null;
                    }
                });
                speedText.setText("Speed:100%");
                speedRatio = 1.0f;
                speedSeekBar.setProgress(75);
                setPitchAndSpeed(pitchRatio, speedRatio);
            }
        });

    }

    /**
     * The back arrow shares the hardware back path, so playback and recording are stopped before
     * leaving.
     */
    private void initToolbar() {
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        actionBar.setTitle(R.string.txt_record);
        playButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Builds the recorder whose time callback drives the timer text and the ring. The ring's
     * maximum is 120 * 1000, and its progress is the time left, so after 30000 recorded it shows
     * 90000.
     */
    private AudioRecorder createAudioRecorder() {
        return new AudioRecorder(this, new AudioRecorder.RecordListener() {
            @Override
            public void onLevelChanged(int amplitude) {
            }

            @Override
            public void onTimeChanged(long recordTime) {
                Logger.debug("RecordAndChangeActivity", "initAudioRecord recordProgress recordTime:$recordTime");
                recordTimerText.setText(TimeUtils.formatDurationCentis(recordTime));
                countDownProgress.setProgress((int) (120 * 1000 - recordTime));
                // Recording stops by itself at the two-minute limit
                if (recordTime >= 120 * 1000) {
                    // Reaching the limit goes through finishRecording, the same path as a user
                    // stop, so the recorded file is converted and previewed the same way.
                    TimeUtils.logRecordTime(recordTime);
                    finishRecording();
                }
            }
        });
    }

    /**
     * Marks the screen busy, stops the recorder and either reports a missing file or hands the
     * file on for conversion. In both cases isProcessing stays set, so the record button stays
     * inert until onResume clears it.
     */
    private void finishRecording() {
        isProcessing = true;
        if (TextUtils.isEmpty(audioRecorder.getRecordFilePath())) {
            ToastUtil.showRes(this, R.string.txt_file_null_error);
            stopRecording();
            updateRecordingUi();
            return;
        }
        stopRecording();
        updateRecordingUi();
        showProgressAndProcess();
    }

    /**
     * The progress dialog is kept in a field because the later conversion steps dismiss it when
     * they finish or fail.
     */
    private void showProgressAndProcess() {
        progressDialog = new ProgressDialog(this);
        progressDialog.show();
        processInputFile(audioRecorder.getRecordFilePath());
    }

    /**
     * Builds the default name before the permission check, so the name is ready when the grant
     * callback for request code 206 arrives.
     */
    private void checkPermissionAndSave() {
        outputName = buildFileName(voiceInfo);
        if (PermissionUtil.arePermissionsGranted(this, PermissionUtil.storagePermissions)) {
            showSaveNameDialog(voiceInfo, outputName);
        } else {
            requestPermissionsCompat(PermissionUtil.storagePermissions, 206);
        }
    }


    private void loadInterstitialAd() {
        InterstitialAdManager.loadAd(this, AdPosition.POSITION_INTERSTITIAL_AD_RESULT, false);
    }

    /**
     * Puts the recording widgets in line with isRecording. While recording, the ring starts full
     * at 120 * 1000; when idle, the timer is cleared and hidden and the idle record icon is
     * restored, which also covers a start that failed.
     */
    private void updateRecordingUi() {
        if (isRecording) {
            recordTimerText.setVisibility(View.VISIBLE);
            recordButton.setImageResource(R.drawable.recording_selector);
            countDownProgress.setProgress(120 * 1000);
        } else {
            recordTimerText.setText("00:00:00");
            recordTimerText.setVisibility(View.GONE);
            recordButton.setImageResource(R.drawable.ico_home_btn_selector);
        }
        countDownProgress.setVisibility(isRecording ? View.VISIBLE : View.GONE);
    }


    /**
     * Used when the file already had a usable WAV form. It loads currentPath, applies the voice,
     * then hides the prompt and record button, closes the progress dialog and slides in the pitch
     * panel.
     */
    private void playProcessedAudio() {
        prepareAudio(currentPath, playbackListener);
        applyOptions(Integer.parseInt(voiceInfo.getM_param()), voiceInfo.getFmodOptions());
        // The play event is logged with the voice id so plays can be counted per voice.
        if (!isReplay) FlurryAgent.logEvent("JVC3RecordChangeActivity--play_" + voiceInfo.getId());
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                contentText.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
                progressDialog.dismiss();
                animatePitchLayoutIn();
            }
        });
    }

    /**
     * Used after an MP3 or WAV input has been rendered to a temporary WAV. For a native voice the
     * file is rewritten at the voice's sample rate: rec.wav becomes rec.pcm and then rec_t.wav,
     * which becomes currentPath. The rest matches playProcessedAudio.
     */
    private void convertAndPlay() {
        if (voiceInfo.isNative()) {
            String renamedFile = currentPath;

            // lastIndexOf(".") assumes the path has an extension; without one, substring receives
            // -1 and throws.
            String pcmPath = renamedFile.substring(0, renamedFile.lastIndexOf(".")) + ".pcm";
            AudioFileUtils.wavToPcm(renamedFile, pcmPath);
            renamedFile = renamedFile.substring(0, renamedFile.lastIndexOf(".")) + "_t.wav";
            AudioFileUtils.pcmToWav(pcmPath, renamedFile, voiceInfo.getMSampleRateInHZ(),
                    AudioRecorder.RecordFormat.getBufferSize());
            currentPath = renamedFile;
        }
        prepareAudio(currentPath, playbackListener);
        applyOptions(Integer.parseInt(voiceInfo.getM_param()), voiceInfo.getFmodOptions());
        if (!isReplay) FlurryAgent.logEvent("JVC3RecordChangeActivity--play_" + voiceInfo.getId());
        TaskExecutor.post(new Runnable() {
            @Override
            public void run() {
                contentText.setVisibility(View.GONE);
                recordButton.setVisibility(View.GONE);
                progressDialog.dismiss();
                animatePitchLayoutIn();
            }
        });
    }

    /**
     * Rewinds the bar and labels, shows the play icon and clears the playing flag; the
     * remaining-time label shows the whole length again.
     */
    private void resetPlayback() {
        progressSeekBar.setProgress(0);
        playing = false;
        startTimeText.setText("00:00:00");
        endTimeText.setText("-" + TimeUtils.formatDurationCentis(totalDuration));
        playButton.setImageResource(R.drawable.ico_save_play_normal);
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Back always leads to another screen: the main screen when the visit began there, and the
     * selection screen otherwise. The interstitial position is passed on so the next screen can
     * show the ad.
     */
    private void goToNextScreen() {
        Intent intent = null;
        if (fromMain) intent = new Intent(this, JVC3MainActivity.class);
        else intent = new Intent(this, JStarsSelectActivity.class);
        intent.putExtra("interstitial_ad_position", AdPosition.POSITION_INTERSTITIAL_AD_RESULT);
        startActivity(intent);
        finish();
    }

    /**
     * Yields the voice name, an underscore and the creation time as 14 digits in yyyyMMddHHmmss
     * order under the device locale.
     */
    private String buildFileName(FmodInfo info) {
        return AudioConst.INSTANCE.getVoiceName(info) + "_" + TimeUtils.formatDate(createdTime, "yyyyMMddHHmmss", getResources().getConfiguration().locale);
    }

    /**
     * A blank or whitespace-only name does nothing, and the dialog cannot be cancelled, so the
     * user stays on it. A name that already exists goes to the overwrite prompt; any other name is
     * saved directly.
     */
    private void showSaveNameDialog(FmodInfo info, String defaultName) {
        EditFileNameDialog dialog = new EditFileNameDialog(this);
        dialog.setCancelable(false);
        dialog.showWithName(defaultName);
        dialog.setConfirmListener(new BaseDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                String name = dialog.getFileName();
                if (!TextUtils.isEmpty(name.trim())) {
                    if (AudioFileUtils.magicFileExists(name)) {
                        showOverwriteDialog(defaultName, info, name);
                    } else {
                        saveEffect(name, info);
                    }
                }

            }
        });
    }

    /**
     * Saving starts only once playback has stopped. Inside that callback the ratios are pushed
     * again so the saved file matches the preview, and currentPath is rendered with the voice
     * preset into the file path derived from the chosen name.
     */
    private void saveEffect(String outputPath, FmodInfo info) {
        stopPlayback(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                SavingDialog savingDialog = new SavingDialog(JVC3RecordChangeActivity.this);
                savingDialog.show();
                setPitchAndSpeed(pitchRatio, speedRatio);
                saveWithEffect(
                        currentPath,
                        AudioFileUtils.getMagicPath(outputPath),
                        voiceInfo.getM_param(),
                        voiceInfo.getFmodOptions(),
                        new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String savedFilePath) {
                                savingDialog.dismiss();
                                // The icon is recorded in the file preferences under the chosen
                                // name, so saved files can show their voice later. Online voices
                                // store the icon string under name + "_line", and local voices
                                // store the voice id under name + "_icon".
                                SharedPreferences.Editor editor = ApplicationEx.getInstance().getFilePrefs().edit();
                                if (info.isOnline()) {
                                    editor.putString(outputPath + "_line", info.getIcon());
                                }else {
                                    editor.putInt(outputPath + "_icon", info.getId());
                                }
                                editor.apply();
                                FlurryAgent.logEvent("JVC3RecordChangeActivity--save_" + info.getItem_content_res_id());
                                // The result screen opens only through the ad flow; a failed save
                                // shows a toast and leaves the user on this screen.
                                showResultAd(savedFilePath, info);
                                return null;
                            }
                        },
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                savingDialog.dismiss();
                                ToastUtil.show(JVC3RecordChangeActivity.this, getString(R.string.txt_save_fail));
                                return null;
                            }
                        }
                );
                return null;
            }
        });


    }

    /**
     * Confirming overwrites by saving under the same name. Cancelling reopens the name dialog,
     * which shows the original default name rather than the rejected one.
     */
    private void showOverwriteDialog(String defaultName, FmodInfo info, String name) {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.show();
        confirmDialog.setMessage(R.string.txt_file_exists_del);
        confirmDialog.setButtons(R.string.txt_ok, R.string.txt_cancel);
        confirmDialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                saveEffect(name, info);
            }
        });
        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void onCancel() {
                showSaveNameDialog(info, defaultName);
            }
        });
    }

    /**
     * Online voices take their name from the shared voice table, and local voices carry their own
     * name.
     */
    private String getVoiceDisplayName(FmodInfo info) {
        if (info.isOnline()) {
            return AudioConst.INSTANCE.getVoiceName(info);
        } else {
            return info.getLocalVoiceName();
        }
    }

    /**
     * Requests a banner for the record position attached to the window's decor view. The ad width
     * is the display width and the height is 56 dp converted to pixels; nativeBanner chooses
     * between the small and the big layout for one ad network.
     */
    private void loadBannerAd(View view) {
        bannerAd = BannerAdManager.loadMultiAd(
                BannerAdPosition.POSITION_AD_AUDIO_RECORD,
                view,
                true,
                new MultiLayerAd() {
                    @Override
                    public int getFacebookLayoutId() {
                        if (nativeBanner) {
                            return R.layout.layout_facebook_ad_banner;
                        } else {
                            return R.layout.layout_facebook_ad_big_result;
                        }
                    }

                    @Override
                    public int getAdmobLayoutId() {
                        return R.layout.layout_admob_unified_ad_banner;
                    }

                    @Override
                    public int getAdmobBannerWidth() {
                        return ScreenUtil.getDisplayWidth();
                    }

                    @Override
                    public int getAdmobBannerHeight() {
                        return DensityUtil.dpToPx(56);
                    }

                    @Override
                    public void onLoadStart() {
                        // The flag is set when loading starts, not when an ad arrives, so a later
                        // subscription change does not start a second load.
                        adShown = true;
                        adLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdLoaded(String name, String placementId) {
                        super.onAdLoaded(name, placementId);
                    }

                    @Override
                    public void onAdShown() {
                        super.onAdShown();
                    }
                }
        );
    }

    /**
     * Always finishes this screen. The result screen opens only with a non-empty path and a
     * preset; an online voice passes its icon string and a local voice its icon resource id.
     */
    private void openResult(String path, FmodInfo info) {
        if (!TextUtils.isEmpty(path) && info != null) {
            if (info.isOnline()) {
                ActivityLauncher.startSaveResultWithIcon(this, path, info.getId(), info.getIcon(), fromShortcut);
            } else {
                ActivityLauncher.startSaveResultActivity(this, path, info.getId(), info.getItem_icon_res_id(), fromShortcut);
            }
        }
        finish();
    }

    /**
     * Loading and failing both lead to openResult, so the user reaches the result screen whether
     * or not an ad appears. Closing the ad only stops any playback that is still running.
     */
    private void showResultAd(String path, FmodInfo info) {
        InterstitialAdManager.showAd(
                AdPosition.POSITION_INTERSTITIAL_AD_RESULT,
                new AdEventListener() {
                    @Override
                    public void onAdLoaded(int adSource, boolean shouldCache) {
                        openResult(path, info);
                    }

                    @Override
                    public void onAdError(int adSource, boolean shouldCache, String error) {
                        openResult(path, info);
                    }

                    @Override
                    public void onAdClosed(int adSource, boolean shouldCache) {
                        if (isPlaying()) {
                            stopPlayback(new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    return null;
                                }
                            });
                        }
                    }
                }
        );
    }

    /**
     * Turns any accepted input into a WAV in currentPath and then starts preview. The extension
     * checks are case-sensitive, so only all-lower or all-upper forms match; ".pcm" and ".PCM" are
     * wrapped or converted directly, ".mp3" and ".wav" are first rendered with a neutral preset,
     * and anything else shows a format error and closes the screen.
     */
    private void processInputFile(String inputPath) {
        if (!inputPath.endsWith(".pcm") && !inputPath.endsWith(".PCM")) {
            if (inputPath.endsWith(".mp3") || inputPath.endsWith(".MP3") || inputPath.endsWith(".wav") || inputPath.endsWith(".WAV")) {
                // Preset "0" with null options renders the file without a voice effect into a
                // temporary WAV; the voice is applied later, at preview time.
                reloadAudio(inputPath);
                String outputPath = AudioFileUtils.getWavTempPath("Before_temp_effect");
                saveWithEffect(
                        inputPath,
                        outputPath,
                        String.valueOf(0),
                        null,
                        new Function1<String, Unit>() {
                            @Override
                            public Unit invoke(String result) {
                                // The rendered path becomes the new input, and the native-voice
                                // resampling in convertAndPlay is passed to TaskExecutor.execute
                                // instead of running inside this callback.
                                currentPath = result;
                                TaskExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        convertAndPlay();
                                    }
                                });
                                return null;
                            }
                        },
                        new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                // A failed render closes the progress dialog and leaves the screen
                                // with no message.
                                progressDialog.dismiss();
                                finish();
                                return null;
                            }
                        }
                );
            } else {
                progressDialog.dismiss();
                ToastUtil.show(this, getResources().getString(R.string.txt_file_format_error));
                finish();
            }
        } else {
            // The WAV takes the PCM file's name with a .wav extension, for example rec.pcm becomes
            // rec.wav.
            String wavPath = inputPath.substring(0, inputPath.lastIndexOf(".")) + ".wav";
            currentPath = wavPath;
            if (voiceInfo.isNative()) {
                // Native voices write the WAV at the voice's sample rate; other voices only gain a
                // header, and a false result is reported as a format error that closes the screen.
                AudioFileUtils.pcmToWav(inputPath, wavPath, voiceInfo.getMSampleRateInHZ(), AudioRecorder.RecordFormat.getBufferSize());
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        playProcessedAudio();
                    }
                });
            } else {
                boolean converted = AudioFileUtils.addWavHeader(inputPath, wavPath, false);
                TaskExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (converted) {
                            playProcessedAudio();
                        } else {
                            ToastUtil.show(JVC3RecordChangeActivity.this, getResources().getString(R.string.txt_file_format_error));
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs once when the class loads and reads the screen width through the application instance,
     * so that instance must exist first.
     */
    private static List<Integer> createRandomDigits() {
        Random random = new Random();
        List<Integer> list = new ArrayList<>();
        int screenWidth = DragTouchListener.getScreenWidth(ApplicationEx.getInstance());
        for (int i = 0; i < (screenWidth - 30) / 4; i++) {
            list.add(random.nextInt(10));
        }
        return list;
    }

    /**
     * Runs only after the gender choice is settled. Its order matters: the extras are read before
     * bindViews, which dereferences voiceInfo, and the recorder exists before any tap can reach
     * toggleRecording. A non-empty saved_path skips recording and goes straight to conversion.
     */
    private void initialize() {
        loadInterstitialAd();
        audioRecorder = createAudioRecorder();
        // The extra spacer is shown only on devices that have an on-screen navigation bar.
        if (ScreenUtil.hasNavigationBar(this)) {
            navigationBarLayout = (LinearLayout) findViewById(R.id.layout_hasnavigationbar2);
            navigationBarLayout.setVisibility(View.VISIBLE);
        }
        fromShortcut = getIntent().getBooleanExtra("FROM_SHORTCUT", false);
        fromMain = getIntent().getBooleanExtra("FROM_MAIN", false);
        voiceInfo = (FmodInfo) getIntent().getSerializableExtra("FMOD_INFO");
        savedPath = getIntent().getStringExtra("saved_path");
        createdTime = System.currentTimeMillis();
        loadBannerAd(getWindow().getDecorView());
        bindViews();
        initToolbar();
        if (savedPath != null && !savedPath.isEmpty()) {
            progressDialog = new ProgressDialog(this);
            progressDialog.show();
            processInputFile(savedPath);
        }
    }

    /**
     * Looks up every widget, sets the countdown ring to a 120 * 1000 maximum that starts at 270
     * degrees and runs in orientation -1, and fills the header from voiceInfo. Online voices load
     * their icon by name and their blurred background from the shared map; local voices use
     * resource ids.
     */
    private void bindViews() {
        setFloatView(findViewById(R.id.layout_hasnavigationbar));
        backgroundImage = (ImageView) findViewById(R.id.bg);
        actionBar = (ActionBar) findViewById(R.id.action_bar);
        recordButton = (ImageView) findViewById(R.id.fab_record);
        backgroundIcon = (GlideView) findViewById(R.id.bg_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        contentText = (TextView) findViewById(R.id.content_text);
        playButton = (ImageView) findViewById(R.id.btn_play);
        progressSeekBar = (SeekBar) findViewById(R.id.seekbar);
        startTimeText = (TextView) findViewById(R.id.fristtime);
        endTimeText = (TextView) findViewById(R.id.lasttime);
        countDownProgress = (RoundProgressBar) findViewById(R.id.count_down_progress);
        recordTimerText = (TextView) findViewById(R.id.record_timer);
        pitchText = (TextView) findViewById(R.id.tvpitch);
        pitchResetButton = (ImageView) findViewById(R.id.rework_pitch);
        pitchSeekBar = (SeekBar) findViewById(R.id.sbPitch);
        speedText = (TextView) findViewById(R.id.tvspeed);
        speedResetButton = (ImageView) findViewById(R.id.rework_speed);
        speedSeekBar = (SeekBar) findViewById(R.id.sbSpeed);
        pitchLayout = (LinearLayout) findViewById(R.id.ll_pitch);
        topAdSeparator = findViewById(R.id.ad_separator_top);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        mopubNativeView = (LinearLayout) findViewById(R.id.layout_mopub_native_view);
        bottomAdSeparator = findViewById(R.id.ad_separator_bottom);
        adRootLayout = (LinearLayout) findViewById(R.id.layout_ad_root);
        adLayout = (LinearLayout) findViewById(R.id.llad);
        okButton = (AppCompatButton) findViewById(R.id.btn_ok);
        navigationBarLayout = (LinearLayout) findViewById(R.id.layout_hasnavigationbar2);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
        okButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        countDownProgress.setMax(120 * 1000);
        countDownProgress.setStartAngle(270);
        countDownProgress.setCricleProgressColor(getResources().getColor(R.color.color_transparent));
        countDownProgress.setProgressOrientation(-1);
        nameText.setText(getVoiceDisplayName(voiceInfo));
        if (voiceInfo.isOnline()) {
            backgroundIcon.setImageUrl("https://assets.example/vf/" + voiceInfo.getIcon());
            backgroundImage.setImageResource(AudioConst.INSTANCE.getBlurIconMap().get(voiceInfo.getId()));
            // The description text appears only in the Latin region; elsewhere it is hidden but
            // still takes up its space.
            if (AudioConst.INSTANCE.isLatinRegion()) {
                contentText.setText(AudioConst.INSTANCE.getVoiceContent(voiceInfo));
            } else contentText.setVisibility(View.INVISIBLE);
        } else {
            backgroundIcon.setImageRes(voiceInfo.getItem_icon_res_id());
            GlideRequestBuilder.with(this).loadResource(voiceInfo.getItem_icon_res_id()).into(backgroundImage);
            if (AudioConst.INSTANCE.isLatinRegion()) {
                // A content resource id of -1 means the preset has no description, so the text is
                // cleared.
                if (voiceInfo.getItem_content_res_id() != -1) {
                    contentText.setText(voiceInfo.getItem_content_res_id());
                }else contentText.setText("");
            } else contentText.setVisibility(View.INVISIBLE);
        }

        // Dragging the playback bar pauses audio at the touch and seeks and resumes on release;
        // while a drag is in progress nothing is sought.
        progressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }


            public void onStartTrackingTouch(SeekBar seekBar) {
                if (isPlaying()) {
                    pausePlayback();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying()) {
                    seekTo(seekBar.getProgress());
                    resumePlayback();
                }
            }
        });
    }

    /**
     * Slides the pitch panel up from one screen height below its place over 500 ms and keeps the
     * end position; the seek bars get their defaults and listeners only when the slide ends.
     */
    private void animatePitchLayoutIn() {
        pitchLayout.setVisibility(View.VISIBLE);
        int screenHeight = DragTouchListener.getScreenHeight(this);
        Animation animation = new TranslateAnimation(0, 0, screenHeight, 0);
        animation.setDuration(500);
        animation.setFillEnabled(true);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }


            public void onAnimationEnd(Animation animation) {
                initPitchSpeed();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pitchLayout.setAnimation(animation);
        animation.startNow();
    }

    /**
     * Request code 212 is the microphone request from the record button, and 206 is the storage
     * request from saving; each resumes the action that asked for it.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        if (requestCode == 212) {
            toggleRecording();
        } else if (requestCode == 206) {
            if (!outputName.isEmpty()) showSaveNameDialog(voiceInfo, outputName);
        }
    }

    /**
     * Delivered on the main thread. A subscription hides the ad row; losing one loads a banner if
     * none was ever started, and otherwise shows the row again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(SubscriptionEvent event) {
        if (event.getSubscribed()) {
            adLayout.setVisibility(View.GONE);
        } else {
            if (!adShown) loadBannerAd(getWindow().getDecorView());
            else adLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_record_change_vc3;
    }


    /**
     * On KitKat and later a view with the status bar's height is inserted at the top of the root
     * layout and the status bar is made translucent, so content starts below it.
     */
    @Override
    protected void initViews() {
        View view;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view = new View(this);
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            view.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            rootLayout = (LinearLayout) findViewById(R.id.layout_root);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rootLayout.addView(view, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
    }

    /**
     * Stops recording and updates its widgets, stops playback and then leaves through
     * goToNextScreen.
     */
    @Override
    public void onBackPressed() {
        stopAndReset();
        stopPlayback(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        });
        goToNextScreen();
    }

    /**
     * A record tap is dropped while a finished take is being processed, or in the first 1200 ms of
     * recording, so very short takes cannot be stopped. The OK button opens the save flow only
     * after playback has stopped. The play button stops when playing and otherwise applies the
     * voice preset.
     */
    @Override
    public void onClick(View v) {
        // Ignore taps that come within a second of the previous one
        if (System.currentTimeMillis() - lastClickTime < 1000) return;
        lastClickTime = System.currentTimeMillis();
        int id = v.getId();
        if (id == R.id.fab_record) {
            if (isProcessing) {
                return;
            }
            if (isRecording && audioRecorder.getElapsedMillis() < 1200) {
                return;
            }
            // Recording starts if either the whole audio permission set or RECORD_AUDIO alone is
            // granted; otherwise the grant callback for code 212 starts it.
            if (PermissionUtil.arePermissionsGranted(this, PermissionUtil.audioPermissions)||PermissionUtil.isPermissionGranted(this, Manifest.permission.RECORD_AUDIO)) {
                toggleRecording();
            } else {
                requestPermissionsCompat(PermissionUtil.audioPermissions, 212);
            }
        } else if (id == R.id.btn_ok) {
            stopPlayback(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    checkPermissionAndSave();
                    return null;
                }
            });
        } else if (id == R.id.btn_play) {
            if (isPlaying())
                stopPlayback(new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        return null;
                    }
                });
            else
                applyOptions(Integer.parseInt(voiceInfo.getM_param()), voiceInfo.getFmodOptions());
        }
    }


    /**
     * The subscriber is registered before any dialog appears. With no stored gender (value below
     * 0), the choice dialog is shown and initialize runs on dismissal however it is closed, so
     * views and extras are unbound until then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        SharedPreferences prefs = ApplicationEx.getInstance().getGenderPrefs();
        int gender = prefs.getInt("com.voicechanger.gender", -1);
        if (gender < 0) {
            GenderChoiceDialog dialog = new GenderChoiceDialog(this);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    initialize();
                }
            });
            dialog.show();
        } else {
            initialize();
        }
        FlurryAgent.logEvent("JVC3RecordChangeActivity--Main--onCreate");
    }

    /**
     * Playback stops and the event subscription ends before the base teardown; the banner is
     * released last.
     */
    protected void onDestroy() {
        stopPlayback(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        });
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        if (bannerAd != null) bannerAd.destroy();
    }

    /**
     * Leaving the screen mid-recording ends the take without converting it; the timer is then left
     * visible showing zero.
     */
    public void onPause() {
        if (audioRecorder != null && audioRecorder.isStarted()) {
            stopAndReset();
            recordTimerText.setText("00:00:00");
            recordTimerText.setVisibility(View.VISIBLE);
        }
        stopPlayback(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                return null;
            }
        });
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here is the only way the record button works again after
        // finishRecording has set it.
        isProcessing = false;
    }

    /**
     * The timer is hidden and the idle icon is shown even though the caller usually calls
     * updateRecordingUi next.
     */
    public void stopRecording() {
        if (!isRecording)
            return;
        recordTimerText.setVisibility(View.GONE);
        audioRecorder.stopRecording();
        recordTimerText.setText("00:00:0");
        recordButton.setImageResource(R.drawable.ico_home_btn_selector);
        isRecording = false;
        FlurryAgent.logEvent("JVC3RecordChangeActivity--record--stop");
    }

    /**
     * The recording icon is set before the result is known; toggleRecording then calls
     * updateRecordingUi, which restores the idle icon when the start failed and isRecording stayed
     * false.
     */
    public void startRecording() {
        if (isRecording)
            return;
        boolean success = audioRecorder.startRecording();
        if (!success)
            ToastUtil.show(this, getString(R.string.txt_record_fail));
        recordButton.setImageResource(R.drawable.recording_selector);
        isRecording = success;
        FlurryAgent.logEvent("JVC3RecordChangeActivity--record--start");
    }

    /**
     * A second tap while recording finishes the take and moves to conversion instead of only
     * stopping.
     */
    public void toggleRecording() {
        if (isRecording)
            finishRecording();
        else startRecording();
        updateRecordingUi();
    }

    /**
     * Stops without converting the take, for back navigation and for leaving the screen.
     */
    public void stopAndReset() {
        stopRecording();
        updateRecordingUi();
    }
}
