/*
 * Shows one relaxing sound passed in the intent as a SoundyInfo under "RELAX_INFO", with a
 * background image, a play/stop or download button, a volume control and a sleep timer, surrounded
 * by a banner and an interstitial ad. onCreate and onNewIntent both read the extra, then load the
 * banner, fill the views and bind listeners in that order, because the listeners and the
 * play-state check use views found in populateViews. Playback is not done here. The screen posts
 * SoundyInfo objects and action strings on the default EventBus and reads or writes public fields
 * on the LocalService singleton. It updates its own icons and timer text from action strings
 * received back on the bus. Online sounds are first fetched through FileDownloader and checked by
 * MD5 before the play button appears.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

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
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ConfirmDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.TimerDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.popup.VolumePopup;
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideRequestBuilder;
import com.vf.voice.changer.funny.sound.effect.music.service.LocalService;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.FileDownloader;
import com.vf.voice.changer.funny.sound.effect.music.util.FileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.NetworkUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.TimeUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;
import com.vf.voice.changer.funny.sound.effect.music.view.RoundProgressBar;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen for a single relax sound. It is its own click listener for the timer card, the timer
 * button and the volume button, and it is registered on EventBus for SubscriptionEvent and String
 * actions between onCreate and onDestroy.
 */
public class JRelaxMediaActivity extends BasePermissionActivity implements View.OnClickListener {


    private ImageView bgImage;
    private ImageView bgIcon;
    private RelativeLayout timerLayout;
    private CardView timerCard;
    private TextView timerText;
    private TextView downloadText;

    private ImageView btnBg;
    private ImageView playButton;

    private RoundProgressBar downloadProgress;
    private TextView downloadPercent;
    private RelativeLayout playContainer;
    private ImageView volumeIcon;
    private SeekBar volumeSeekBar;

    private RelativeLayout seekBarLayout;
    private View adSeparatorTop;
    private LinearLayout nativeAdContainer;
    private FrameLayout admobContainer;
    private LinearLayout mopubContainer;
    private View adSeparatorBottom;
    private LinearLayout adRootLayout;
    private LinearLayout adLayout;
    private LinearLayout navigationBarLayout;

    private LinearLayout rootLayout;
    private View timeSetButton;
    private View volumeButton;
    private TextView nameText;

    private AudioManager audioManager;
    /**
     * Index into timerOptions last picked in the timer dialog. The value -1 means nothing has been
     * picked, and it is reset to -1 each time the dialog opens.
     */
    private int timerIndex = -1;
    /**
     * Both volumes are in STREAM_MUSIC steps as reported by AudioManager. maxVolume becomes the
     * seek bar's max, so seek bar progress maps one to one onto the stream volume.
     */
    private int currentVolume = 0;
    private int maxVolume = 0;

    private SoundyInfo relaxInfo;

    /**
     * Kept so a later banner load or onDestroy can destroy the previous loader.
     */
    private MultiLayerAdManager adLoader = null;
    /**
     * Set to true once a banner load starts. The SubscriptionEvent handler uses it to choose
     * between reloading the banner and just showing adLayout again.
     */
    private boolean adShown;
    /**
     * Set only on the online path in populateViews, which is also the only path that can show the
     * download button and so reach startDownload.
     */
    private String downloadDir;
    private File audioFile;
    /**
     * Keeps startDownload from starting a second download at the same time. It is cleared only in
     * the download callback's completion or error handling.
     */
    private boolean downloading = false;


    private ActionBar actionBar;
    private ApplicationEx app = ApplicationEx.getInstance();

    /**
     * Timer lengths in milliseconds, indexed by the dialog's choice. Index 0 holds -1, which
     * cancels the timer, and the rest are 10, 30, 60 and 120 minutes; for example, index 2 is 30 *
     * 60 * 1000 = 1800000 ms.
     */
    long[] timerOptions = new long[]{-1, 10 * 60 * 1000, 30 * 60 * 1000, 60 * 60 * 1000, 2 * 60 * 60 * 1000};


    /**
     * Requests a multi-source banner for this screen inside the given root view. The anonymous
     * MultiLayerAd supplies layouts and sizes and reports the start of loading.
     */
    private void loadBannerAd(View rootView) {
        // A reused screen loads again; the earlier loader is released first.
        if (adLoader != null) {
            adLoader.destroy();
        }
        adLoader = BannerAdManager.loadMultiAd(BannerAdPosition.POSITION_AD_RELAX_MEDIA, rootView, true, new MultiLayerAd() {
            @Override
            public void onLoadStart() {
                // Marks the ad as started and reveals adLayout from onLoadStart, not from
                // onAdShown.
                adShown = true;
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdShown() {
                super.onAdShown();
            }

            @Override
            public int getFacebookLayoutId() {
                // The inherited nativeBanner flag selects the compact banner layout; otherwise the
                // larger result layout is used.
                return nativeBanner ? R.layout.layout_facebook_ad_banner : R.layout.layout_facebook_ad_big_result;
            }

            @Override
            public int getAdmobLayoutId() {
                return R.layout.layout_admob_unified_ad_banner;
            }

            @Override
            public int getAdmobBannerWidth() {
                // The banner spans the full screen width and is 56 dp tall, converted to pixels by
                // DensityUtil.
                return ScreenUtil.getScreenWidth();
            }

            @Override
            public int getAdmobBannerHeight() {
                return DensityUtil.dpToPx(56);
            }


            @Override
            public void onAdLoaded(String placement, String ad) {
                super.onAdLoaded(placement, ad);
            }

        });
    }

    /**
     * Looks up every view, fills in the name and background, and syncs the volume seek bar with
     * the music stream. It then picks the play state or the download state. relaxInfo must already
     * be set from the intent, or the name lookup fails.
     */
    private void populateViews() {

        bgImage = (ImageView) findViewById(R.id.bg);
        actionBar = findViewById(R.id.action_bar);
        bgIcon = (ImageView) findViewById(R.id.bg_icon);

        timerLayout = (RelativeLayout) findViewById(R.id.rl_set_timer);
        timerCard = (CardView) findViewById(R.id.cv_set_timer);

        timerText = (TextView) findViewById(R.id.relax_timer);
        downloadText = (TextView) findViewById(R.id.tv_download);

        btnBg = (ImageView) findViewById(R.id.btn_bg);
        playButton = (ImageView) findViewById(R.id.btn_play);
        downloadProgress = (RoundProgressBar) findViewById(R.id.dwonload_progress);
        downloadPercent = (TextView) findViewById(R.id.down_persent);

        playContainer = (RelativeLayout) findViewById(R.id.rlbtn);
        volumeIcon = (ImageView) findViewById(R.id.img_vol);
        volumeSeekBar = (SeekBar) findViewById(R.id.seekbar);
        seekBarLayout = (RelativeLayout) findViewById(R.id.rlseekbar);
        adSeparatorTop = findViewById(R.id.ad_separator_top);
        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        mopubContainer = (LinearLayout) findViewById(R.id.layout_mopub_native_view);

        adSeparatorBottom = findViewById(R.id.ad_separator_bottom);
        adRootLayout = (LinearLayout) findViewById(R.id.layout_ad_root);
        adLayout = (LinearLayout) findViewById(R.id.llad);
        navigationBarLayout = (LinearLayout) findViewById(R.id.layout_hasnavigationbar2);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);


        timeSetButton = findViewById(R.id.iv_relax_time_set);
        volumeButton = findViewById(R.id.iv_relax_volume);

        nameText = (TextView) findViewById(R.id.tv_relax_name);
        nameText.setText(relaxInfo.getName());

        GlideRequestBuilder.with(this).loadThumbnail(relaxInfo.getBgUrl(), relaxInfo.getBigbg()).into(bgImage);
        audioManager = (AudioManager) ApplicationEx.getInstance().getSystemService(Context.AUDIO_SERVICE);
        // The seek bar range comes from the stream's max volume and its position from the current
        // volume; for example, a stream with 15 steps at volume 7 gives a bar with max 15 at
        // progress 7.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);

        // Sounds that are not online are treated as ready to play at once. Online sounds need a
        // local .ogg file named after getRes().
        if (!relaxInfo.isOnline()) {
            showPlayButton();
        } else {
            downloadDir = AudioFileUtils.getRelaxDir().getPath();
            // The file name is getRes() plus ".ogg", the same name startDownload passes to the
            // downloader, so a finished download is found here on the next visit.
            audioFile = AudioFileUtils.getOggFile(relaxInfo.getRes() + ".ogg");
            // Reuse the local file only when its checksum matches the expected one
            if (audioFile.exists() && FileUtils.getMd5(audioFile).equals(relaxInfo.getFileMd5())) {
                showPlayButton();
            } else {
                showDownloadButton();
            }

            // Only online sounds log this analytics event, with the name passed through
            // getEnglishString.
            FlurryAgent.logEvent("RelaxMediaActivity--Relax--" + getEnglishString(relaxInfo.getName()));
        }
    }

    /**
     * Preloads the interstitial that exitWithAd shows. It runs only from onCreate, not from
     * onNewIntent.
     */
    private void loadInterstitialAd() {
        InterstitialAdManager.loadAd(this, AdPosition.POSITION_INTERSTITIAL_AD_RESULT, false);
    }

    /**
     * Switches to the playable state: shows the volume and timer buttons, hides the download label
     * and makes the play container toggle playback.
     */
    private void showPlayButton() {
        volumeButton.setVisibility(View.VISIBLE);
        timeSetButton.setVisibility(View.VISIBLE);
        downloadText.setVisibility(View.INVISIBLE);
        playButton.setImageResource(R.drawable.ico_relax_play);
        playContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no LocalService yet, a tap only starts the service and changes no icon, so
                // a second tap is needed to play.
                if (LocalService.getInstance() != null) {
                    // The current sound counts as this one when its name equals relaxInfo's name
                    // under == comparison. In that case the tap posts the stop action; otherwise
                    // it posts relaxInfo itself on the bus to request playback and shows the stop
                    // icon.
                    if (LocalService.getInstance().isPlaying && LocalService.getInstance().currentSound != null &&
                            relaxInfo.getName() == LocalService.getInstance().currentSound.getName()) {
                        EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_STOP");
                        playButton.setImageResource(R.drawable.ico_relax_play);
                    } else {
                        EventBus.getDefault().post(relaxInfo);
                        playButton.setImageResource(R.drawable.ico_relax_stop);
                    }
                } else {
                    ApplicationEx.getInstance().startLocalService();
                }
            }
        });
    }

    /**
     * Switches to the download state: hides the volume and timer buttons, gives the progress ring
     * a range of 0 to 100 and makes the play container start a download.
     */
    private void showDownloadButton() {
        volumeButton.setVisibility(View.GONE);
        timeSetButton.setVisibility(View.GONE);
        downloadProgress.setMax(100);
        downloadProgress.setProgressOrientation(1);
        downloadProgress.setStartAngle(270);
        playButton.setImageResource(R.drawable.ico_download);
        playContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On Wi-Fi the download starts at once. On any other connection a ConfirmDialog
                // asks first, and with no connection only a toast is shown.
                if (NetworkUtil.isConnected(JRelaxMediaActivity.this)) {
                    if (NetworkUtil.isWifi(JRelaxMediaActivity.this)) {
                        startDownload();
                    } else {
                        ConfirmDialog confirmDialog = new ConfirmDialog(JRelaxMediaActivity.this);
                        confirmDialog.show();
                        confirmDialog.setMessage(R.string.txt_file_need_download_del);
                        confirmDialog.setButtons(R.string.txt_ok, R.string.txt_cancel);
                        confirmDialog.setConfirmListener(new ConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                startDownload();
                            }
                        });
                        // Cancelling leaves the screen in the download state with nothing else
                        // done.
                        confirmDialog.setCancelListener(new ConfirmDialog.CancelListener() {
                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                } else {
                    ToastUtil.show(JRelaxMediaActivity.this, R.string.txt_network_not_opimal);
                }
            }
        });

    }


    /**
     * Does nothing when the sound has no file URL or a download is already running. Otherwise it
     * marks a download as running, clears the button image so the progress ring shows, makes the
     * percent text visible and hands the work to FileDownloader with downloadListener.
     */
    private void startDownload() {
        if (relaxInfo.getFileUrl() != null && !downloading) {
            FlurryAgent.logEvent("RelaxMediaActivity--Download--" + relaxInfo.getName());
            downloading = true;
            playButton.setImageResource(R.drawable.background_trans);
            downloadPercent.setVisibility(View.VISIBLE);
            downloadFile(relaxInfo.getFileUrl(),
                    downloadDir,
                    relaxInfo.getRes() + ".ogg",
                    downloadListener);
        }
    }


    private void bindListeners() {

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so it also shows the exit
                // interstitial.
                onBackPressed();
            }
        });
        // Wires the three click targets and the seek bar, then sets the play icon to match what
        // LocalService is already playing.
        timerCard.setOnClickListener(this);
        timeSetButton.setOnClickListener(this);
        volumeButton.setOnClickListener(this);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byTouch) {
                // Only user drags change the stream volume. onKeyDown calls setProgress from code
                // with byTouch false, so its updates are not written back to AudioManager.
                if (byTouch) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Changes the icon only when the service exists, has a current sound and is playing;
        // otherwise the icon stays as populateViews set it.
        if (LocalService.getInstance() != null && LocalService.getInstance().currentSound != null && LocalService.getInstance().isPlaying) {
            if (relaxInfo.getName() == LocalService.getInstance().currentSound.getName()) {
                playButton.setImageResource(R.drawable.ico_relax_stop);
            } else {
                playButton.setImageResource(R.drawable.ico_relax_play);
            }
        }

    }

    public void bindLocalService() {

    }


    /**
     * Opens TimerDialog with an initial index and applies the option the user picks.
     */
    private void showTimerDialog() {
        int initialIndex = 0;
        // The initial index comes from the service's saved timerSelection only when the service's
        // current sound is this one and the saved index is not negative. If the service is missing
        // or holds another sound, the index stays 0 and the service is started.
        if (null != LocalService.getInstance() && (null != LocalService.getInstance().currentSound
                && relaxInfo.getName() == LocalService.getInstance().currentSound.getName())) {
            if (LocalService.getInstance().timerSelection >= 0) {
                initialIndex = LocalService.getInstance().timerSelection;
            }
        } else {
            ApplicationEx.getInstance().startLocalService();
        }
        timerIndex = -1;
        TimerDialog timerDialog = new TimerDialog(this, initialIndex);
        timerDialog.setListener(new TimerDialog.OnTimerSelectedListener() {
            @Override
            public void onTimerSelected(int index) {
                timerIndex = index;
                // For a real duration, the choice is written to the service's timerSelection and
                // timerDuration, then relaxInfo and ACTION_TIMER_START are posted in that order;
                // for example, index 1 stores 600000 ms. If the service is still missing, the
                // choice is dropped and the service is started instead.
                if (-1 != timerOptions[timerIndex] && -100 != timerOptions[timerIndex]) {
                    FlurryAgent.logEvent("RelaxMediaActivity--Timer--" + timerOptions[index]);
                    if (null != LocalService.getInstance()) {
                        LocalService.getInstance().timerSelection = index;
                        LocalService.getInstance().timerDuration = timerOptions[index];
                        playButton.setImageResource(R.drawable.ico_relax_stop);
                        EventBus.getDefault().post(relaxInfo);
                        EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_START");
                    } else {
                        ApplicationEx.getInstance().startLocalService();
                    }
                }
                // The -1 entry at index 0 posts ACTION_TIMER_CANCEL and writes nothing to the
                // service.
                if (-1 == timerOptions[timerIndex]) {
                    EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_CANCEL");
                }
                if (-100 == timerOptions[timerIndex]) {
                    // Opens a 24-hour TimePickerDialog starting at 0:00, whose hours and minutes
                    // are used as a duration rather than a clock time.
                    new TimePickerDialog(JRelaxMediaActivity.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            FlurryAgent.logEvent("RelaxMediaActivity--Timer--Custom");
                            if (null != LocalService.getInstance()) {
                                LocalService.getInstance().timerSelection = index;
                                // Converts the picked time to milliseconds; for example, 1 hour 30
                                // minutes gives 3600000 + 1800000 = 5400000 ms. The L suffixes
                                // keep the products in long.
                                LocalService.getInstance().timerDuration = hourOfDay * 60 * 60 * 1000L + minute * 60 * 1000L;
                                playButton.setImageResource(R.drawable.ico_relax_stop);
                                EventBus.getDefault().post(relaxInfo);
                                EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_START");
                            } else {
                                ApplicationEx.getInstance().startLocalService();
                            }

                        }
                    }, 0, 0, true).show();
                }
            }
        });
        timerDialog.show();
    }

    /**
     * Shows the result interstitial on the way out. The activity finishes from onAdLoaded or
     * onAdError, while onAdClosed only posts ACTION_PAUSE when the seek bar layout is visible.
     */
    private void exitWithAd() {
        InterstitialAdManager.showAd(AdPosition.POSITION_INTERSTITIAL_AD_RESULT, new AdEventListener() {
            @Override
            public void onAdLoaded(int adIndex, boolean adLoaded) {
                JRelaxMediaActivity.this.finish();
            }

            @Override
            public void onAdError(int adIndex, boolean adLoaded, String errorMessage) {
                JRelaxMediaActivity.this.finish();
            }

            @Override
            public void onAdClosed(int adIndex, boolean adLoaded) {
                if (seekBarLayout.getVisibility() == View.VISIBLE) {
                    EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_PAUSE");
                }
            }
        });
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        // Calls super first; request code 212 then leads to bindLocalService.
        super.onPermissionGranted(requestCode);
        if (requestCode == 212) {
            bindLocalService();
        }
    }


    @Override
    public void onClick(View v) {
        // Ignores clicks once the activity is finishing, so no popup or dialog opens on a closing
        // window.
        if (isFinishing()) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_relax_volume:
                VolumePopup popup = new VolumePopup(JRelaxMediaActivity.this, audioManager);
                popup.setOutsideTouchable(true);
                // Offsets the popup 8 dp left of and 214 dp above the volume button's drop-down
                // position.
                popup.showAsDropDown(v, -ScreenUtil.dp2px(8), -ScreenUtil.dp2px(214), Gravity.TOP | Gravity.LEFT);
                break;
            case R.id.iv_relax_time_set:
            case R.id.cv_set_timer:
                showTimerDialog();
                break;
        }
    }

    /**
     * Thin wrapper around the shared FileDownloader instance. onDestroy cancels that same
     * singleton.
     */
    public void downloadFile(String fileUrl, String downloadDir, String fileName, FileDownloader.DownloadCallback downloadListener) {

        FileDownloader.getInstance().download(fileUrl, downloadDir, fileName, downloadListener);
    }

    /**
     * Reloads the screen for a new sound when the activity receives another intent. It reads the
     * new RELAX_INFO, reloads the banner (destroying the old loader), then repopulates and rebinds
     * the views. The interstitial is not preloaded again here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        relaxInfo = (SoundyInfo) intent.getSerializableExtra("RELAX_INFO");
        loadBannerAd(getWindow().getDecorView());
        populateViews();
        bindListeners();

        // The "TIMER_SET" extra opens the timer dialog straight away by clicking the timer card,
        // which routes through onClick to showTimerDialog.
        if (intent.getBooleanExtra("TIMER_SET", false)) {
            timerCard.callOnClick();
        }

        FlurryAgent.logEvent("RelaxMediaActivity--Main--onNewIntent");
    }

    /**
     * Runs on the main thread. A subscribed user gets the ad area hidden. Otherwise the banner is
     * loaded if no load has started yet, or adLayout is shown again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(SubscriptionEvent event) {
        if (event.getSubscribed()) {
            adLayout.setVisibility(View.GONE);
        } else if (!adShown) {
            loadBannerAd(getWindow().getDecorView());
        } else {
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors playback state sent as action strings on the bus, also on the main thread. Strings
     * that match no branch are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveBus(String action) {
        if (action.equals("com.vf.voice.changer.funny.sound.effect.music.ACTION_NOTIFICATION_DELETED")) {
            playButton.setImageResource(R.drawable.ico_relax_play);
            timerText.setVisibility(View.INVISIBLE);
        } else if (action.equals("com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_UPDATE")) {
            // Timer text is updated only for this screen's sound, and only while the timer button
            // is visible, which is not the case in the download state.
            if (null != LocalService.getInstance() && (null != LocalService.getInstance().currentSound
                    && relaxInfo.getName() == LocalService.getInstance().currentSound.getName())) {
                if(timeSetButton.getVisibility() != View.VISIBLE) return;
                if (timerText.getVisibility() != View.VISIBLE) {
                    timerText.setVisibility(View.VISIBLE);
                }
                long time = LocalService.getInstance().remainingTime;

                // Under one hour the remaining time is shown as minutes and seconds, otherwise
                // with hours; for example, 1800000 ms uses the minute form and 5400000 ms the hour
                // form.
                if (time < 3600000) {
                    timerText.setText(TimeUtils.formatDurationMinSec(time));
                } else {
                    timerText.setText(TimeUtils.formatDurationHms(time));
                }
            }
        } else if (action.equals("com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_CANCEL")) {
            timerText.setVisibility(View.INVISIBLE);
        } else if (action.equals("com.vf.voice.changer.funny.sound.effect.music.ACTION_PAUSE")) {
            playButton.setImageResource(R.drawable.ico_relax_play);
        } else if (action.equals("com.vf.voice.changer.funny.sound.effect.music.ACTION_PLAY")) {
            playButton.setImageResource(R.drawable.ico_relax_stop);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_relax_media;
    }

    /**
     * On KitKat and later, a view as tall as the status bar is inserted at the top of the root
     * layout and the status bar is made translucent. This lets content start below the bar while
     * the window draws behind it. Lollipop and later also call SystemBarUtils.
     */
    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBarView = new View(this);
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            rootLayout = (LinearLayout) findViewById(R.id.layout_root);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rootLayout.addView(statusBarView, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }

    }

    /**
     * Back never finishes directly; exitWithAd finishes the activity from the interstitial
     * callbacks.
     */
    @Override
    public void onBackPressed() {
        exitWithAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The isRegistered check prevents a second registration, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Detect if bottom navigation bar exists
        if (ScreenUtil.hasNavigationBar(this)) {
            navigationBarLayout = (LinearLayout) findViewById(R.id.layout_hasnavigationbar2);
            navigationBarLayout.setVisibility(View.VISIBLE);
        }

        // Uses the same order as onNewIntent (read the extra, banner, views, listeners), then
        // preloads the interstitial, which happens only here.
        relaxInfo = (SoundyInfo) getIntent().getSerializableExtra("RELAX_INFO");
        loadBannerAd(getWindow().getDecorView());
        populateViews();
        bindListeners();
        loadInterstitialAd();
        if (getIntent().getBooleanExtra("TIMER_SET", false)) {
            timerCard.callOnClick();
        }

        FlurryAgent.logEvent("RelaxMediaActivity--Main--onCreate");
    }

    @Override
    protected void onDestroy() {
        // Cancels the shared downloader, releases the banner loader and unregisters from the bus,
        // so bus events stop reaching this screen after it is destroyed.
        super.onDestroy();

        FileDownloader.getInstance().cancel();

        if (adLoader != null) {
            adLoader.destroy();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Download callbacks. Every view change is wrapped in TaskExecutor.post or postDelayed rather
     * than made directly inside the callback.
     */
    FileDownloader.DownloadCallback downloadListener = new FileDownloader.DownloadCallback() {
        @Override
        public void onProgress(final int percent) {
            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    downloadProgress.setProgress(percent);
                    // Shows the percent as text, so 42 becomes "42%". The ring uses the same value
                    // against its max of 100.
                    downloadPercent.setText(String.format("%d%%", percent));
                }
            });


        }

        @Override
        public void onComplete(File file) {
            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    // On completion the percent text is reset to "0%" and faded out over 200 ms.
                    // When the fade ends the text is hidden and the ico_rignt image replaces the
                    // button image.
                    downloadPercent.setText("0%");
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(200L);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            downloadPercent.setVisibility(View.INVISIBLE);
                            playButton.setImageResource(R.drawable.ico_rignt);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    downloadPercent.setAnimation(alphaAnimation);

                }
            });

            // One second after completion the ring is cleared, the play state is restored and
            // downloading is cleared. The delay lets the 200 ms fade-out finish first.
            TaskExecutor.postDelayed(1000L, new Runnable() {
                @Override
                public void run() {
                    downloadProgress.setProgress(0);
                    showPlayButton();
                    downloading = false;
                }
            });

        }

        @Override
        public void onError(Exception e) {
            TaskExecutor.post(new Runnable() {
                @Override
                public void run() {
                    downloadPercent.setText("0%");
                    downloadPercent.setVisibility(View.INVISIBLE);
                    downloadProgress.setProgress(0);
                    downloading = false;
                    showDownloadButton();
                }
            });

        }
    };


    /**
     * Volume keys adjust the music stream rather than the default stream, showing the system
     * volume UI and playing a click sound. All other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                //我们按的是音量+，使用AudioManager里的常量ADJUST_RAISE，告诉系统声音增大一个单位
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                //我们按的是音量-，使用AudioManager里的常量ADJUST_LOWER，告诉系统声音降低一个单位
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // After either volume key the seek bar is resynced from the real stream volume, and true
        // is returned so the key counts as handled here.
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeSeekBar.setProgress(currentVolume);
        return true;
    }
}
