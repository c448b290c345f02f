/*
 * Lists the app's sound clips, plays one from the assets when its row is tapped, and replays the
 * selected clip when the phone is shaken hard. A row's option icon opens a popup whose call,
 * message and notification entries each lead through a confirm dialog and a permission chain
 * before the clip is applied as ringtone. selectedSoundy and selectedRingType are shared state:
 * taps, shakes and popup choices write them, and onPermissionGranted reads them to resume the
 * right setter once a permission arrives. Volume keys are routed to the ring stream, and a
 * VolumeObserver rescales the music stream whenever the ring volume moves. onCreate must build the
 * adapter before bindViews, because bindViews attaches that adapter to the RecyclerView.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.InterstitialAdManager;
import com.vf.voice.changer.funny.sound.effect.music.adapter.SoundyVoiceAdapter;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.dialog.ConfirmDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.PermissionRequestDialog;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.j.EmptyVolumeListener;
import com.vf.voice.changer.funny.sound.effect.music.j.VolumeObserver;
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionChecker;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.RingtoneUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.VibratorUtils;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;
import com.vf.voice.changer.funny.sound.effect.music.view.DragTouchListener;

import java.util.ArrayList;

public class JSoundyListActivity extends BasePermissionActivity implements SensorEventListener, View.OnClickListener, SoundyVoiceAdapter.OnItemClickListener {

    private ActionBar actionBar;
    private LinearLayout topActionLayout;
    private RecyclerView voiceRecyclerView;
    private RelativeLayout topLayout;
    private android.view.View adSeparatorTop;
    private LinearLayout nativeAdContainer;
    private FrameLayout admobContainer;
    private LinearLayout mopubNativeContainer;
    private PopupWindow optionPopup;
    private EmptyVolumeListener volumeListener;
    private VolumeObserver volumeManager;

    /**
     * Filled from the "saved_path" intent extra each time loadSoundyList runs.
     */
    private String savedPath = "";
    private boolean initialized = false;

    private SoundyVoiceAdapter soundyAdapter;
    private MediaPlayer mediaPlayer = null;
    private SoundyInfo selectedSoundy = null;
    /**
     * Remembers which ringtone kind the user last confirmed, so onPermissionGranted can call the
     * matching setter after a storage grant; it starts as the call-ringtone key.
     */
    private String selectedRingType = "android_ring_soundy";

    private SensorManager sensorManager = null;
    private Sensor accelerometer = null;

    private Vibrator vibrator = null;

    /**
     * Row of the clip last started by a tap; -1 until the first tap, and passed to refreshItem to
     * redraw the previous row.
     */
    private int selectedPosition = -1;
    private boolean fromNotification = false;
    private android.view.View adSeparatorBottom;
    private LinearLayout adRootLayout;
    private CardView adCardView;
    private LinearLayout bottomLayout;
    private CoordinatorLayout rootLayout;
    private boolean isSoundLoaded = false;
    /**
     * True only between onPrepared and a stop, error or completion; onPlayClicked checks it
     * together with mediaPlayer.isPlaying() to decide whether a tap should stop playback.
     */
    private boolean isPlaying = false;

    /**
     * The same list instance is handed to the adapter in onCreate, so loadSoundyList refills it in
     * place and then asks the adapter to refresh rather than replacing it.
     */
    private ArrayList<SoundyInfo> soundyList = new ArrayList<>();

    @Override
    protected void initViews() {
        // On KitKat and later a spacer as tall as the status bar is inserted as the first child of
        // the top action layout, so the action bar is not drawn under the translucent status bar
        // set below.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //获取statusBar的高度
            android.view.View view = new android.view.View(this);
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusBarHeight));
            view.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));

            topActionLayout = findViewById(R.id.ll_top_action);
            topActionLayout.addView(view,0);

        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this,true);
        }
    }

    /**
     * Builds a new VolumeObserver and listener on each call; when reset is true the music volume
     * at that moment is also stored in preferences, and onCreate passes true.
     */
    private void initVolumeObserver(boolean reset){
        //监听音量大小变化

        volumeManager = new VolumeObserver(this);
        volumeListener = new EmptyVolumeListener() {

            @Override
            public void onRingVolumeChanged(int currentRingVolume) {
                super.onRingVolumeChanged(currentRingVolume);

                // Both maxima are read again on every change, so the ratio follows whatever the
                // device reports.
                int maxMusicVolume = volumeManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                int maxRingVolume = volumeManager.getStreamMaxVolume(AudioManager.STREAM_RING);

                //来电铃声声道音量与多媒体音乐声道音量相互影响
                volumeManager.setStreamVolume(AudioManager.STREAM_MUSIC, (currentRingVolume * maxMusicVolume / maxRingVolume));


                Logger.log("SoundyListActivity","onVolumeChanged()--->"
                        + "currentMusicVolume:" + volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                        + ",maxMusicVolume:" + maxMusicVolume
                        + ",currentRingVolume:" + currentRingVolume
                        + ",maxRingVolume:" + maxRingVolume
                );

            }
        };
        volumeManager.setListener(volumeListener);
        // From here ring-volume changes, including those from onKeyDown, reach the listener above
        // until onDestroy stops listening.
        volumeManager.startListening();

        if(reset){
            Logger.log("SoundyListActivity","initVolumeChangeObserver SaveMusicVolume:" + volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            //保存当前媒体音量
            PrefsHelper.putInt("PREF_CURRENT_MUSIC_VOLUME_WHEN_SET_CALL_FLASH",volumeManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
    }

    /**
     * The popup is built only once and reused for every row; later calls just show it at the new
     * anchor or close it if it is already open.
     */
    private void toggleOptionPopup(View parentLayout) {
        if (optionPopup==null){
            View optionView = LayoutInflater.from(this).inflate(R.layout.popwindow_soundy_option, null, false);
            // All three option rows use this activity as click listener, so their taps arrive in
            // onClick.
            optionView.findViewById(R.id.layout_soundy_option_call).setOnClickListener(this);
            optionView.findViewById(R.id.layout_soundy_option_message).setOnClickListener(this);
            optionView.findViewById(R.id.layout_soundy_option_notification).setOnClickListener(this);

            // Focusable is true so the popup takes key events, which lets the key listener below
            // catch the back key.
            optionPopup = new PopupWindow(parentLayout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,true);
            optionPopup.setContentView(optionView);
            //点击返回键关闭popwindow
            optionView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN ){
                        if(keyCode == KeyEvent.KEYCODE_BACK){
                            optionPopup.dismiss();
                        }
                    }
                    // Returning false leaves the back key event unconsumed even after the popup is
                    // closed.
                    return false;
                }
            });
            optionPopup.setOutsideTouchable(true);
            //添加pop窗口关闭事件
            optionPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                }
            });
        }

        // Acts as a toggle: tapping the same option icon while the popup is open closes it.
        if(optionPopup.isShowing()){
            optionPopup.dismiss();
        }else {
            showOptionPopupAt(parentLayout);
        }
    }

    /**
     * Places the popup at the anchor's screen position, moved up near the bottom edge and down
     * near the top edge so it stays on screen.
     */
    private void showOptionPopupAt(View parentLayout){
        int[] location = new int[2];
        parentLayout.getLocationOnScreen(location);
        int startY = location[1];
        int startX = location[0];
        int offset = 0;
        // Example at density 3 on a 2000 px tall screen: 150 dp is 450 px, so an anchor at y =
        // 1700 is at or past 1550 and the popup opens 360 px higher, at y = 1340.
        if(startY >= DragTouchListener.getScreenHeight(this) - DensityUtil.dpToPx(150)) {
            offset = DensityUtil.dpToPx(120);
        }else if(startY <= DensityUtil.dpToPx(50)){
            // A negative offset moves the popup down: an anchor at y = 100 px (50 dp is 150 px at
            // density 3) is shown at y = 250.
            offset = DensityUtil.dpToPx(-50);
        }

        // Only on API 25 is the popup height capped to the space between the anchor and the bottom
        // of the screen.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            int screenHeight = DragTouchListener.getScreenHeight(this);
            optionPopup.setHeight(screenHeight - startY);
        }
        optionPopup.showAtLocation(parentLayout, Gravity.NO_GRAVITY, startX, startY - offset);
    }

    /**
     * Looks up all views and wires the list; it reads soundyAdapter, so it must run after onCreate
     * has created the adapter, and onNewIntent runs it again.
     */
    private void bindViews() {
        actionBar = findViewById(R.id.action_bar);
        topActionLayout = findViewById(R.id.ll_top_action);
        voiceRecyclerView = findViewById(R.id.rv_magic_voice);
        topLayout = findViewById(R.id.rltop);
        adSeparatorTop = findViewById(R.id.ad_separator_top);
        nativeAdContainer = findViewById(R.id.nativeAdContainer);
        admobContainer = findViewById(R.id.layout_admob);
        mopubNativeContainer = findViewById(R.id.layout_mopub_native_view);
        adSeparatorBottom = findViewById(R.id.ad_separator_bottom);
        adRootLayout = findViewById(R.id.layout_ad_root);
        adCardView = findViewById(R.id.layout_ad_view);
        setFloatView(findViewById(R.id.layout_hasnavigationbar));
        bottomLayout = findViewById(R.id.llbottom);
        rootLayout = findViewById(R.id.layout_root);

    actionBar.setOnBackClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        // A fresh vertical LinearLayoutManager and the same adapter are set on every call, so
        // calling this again rebinds the list without creating a new adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(JSoundyListActivity.this, LinearLayoutManager.VERTICAL, false);
        voiceRecyclerView.setLayoutManager(layoutManager);
        soundyAdapter.setOnItemClickListener(this);
        voiceRecyclerView.setAdapter(soundyAdapter);
        }

    /**
     * sensorManager is null only if onCreate never got that far, so the check keeps onDestroy from
     * failing then.
     */
    private void unregisterSensor(){
        if(sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Preloads the interstitial for the result slot; onBackPressed passes the same AdPosition to
     * the main activity as an intent extra.
     */
    private void loadInterstitialAd() {
    InterstitialAdManager.loadAd(
        this,
        AdPosition.POSITION_INTERSTITIAL_AD_RESULT,
        false
    );
}

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_sleep;
    }

    /**
     * Reloads the clip list from AudioConst and preselects the first entry, so a shake or a
     * ringtone choice has a clip before any row is tapped; an empty list makes get(0) throw.
     */
    private void loadSoundyList(){

        savedPath = getIntent().getStringExtra("saved_path");
        soundyList.clear();
        soundyList.addAll(AudioConst.INSTANCE.getSoundList());
        soundyAdapter.refresh();
        selectedSoundy = soundyList.get(0);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Works through storage permission, then write-settings permission, then applies the clip as
     * notification sound; a missing storage grant returns later through onPermissionGranted with
     * code 206, which calls back here because selectedRingType holds the notification key.
     */
    private void setNotificationRingtone(){
        if(!PermissionUtil.isPermissionGranted(this,"android.permission-group.STORAGE")){
            requestPermissionsCompat(PermissionUtil.storagePermissions, 206);
        }else if(!PermissionChecker.hasWriteSettingsPermission(this)){
            handlePermissionByName("permission_write_setting");
        }else if(RingtoneUtil.saveSmallIconPref(selectedSoundy,"android_ring_notification_soundy") && RingtoneUtil.applyRingtone(this, selectedSoundy, RingtoneManager.TYPE_NOTIFICATION)) {
            ToastUtil.show(this, getString(R.string.ringtone_set_success_del));

            FlurryAgent.logEvent("SoundyListActivity--setNotificationRingtone--success");
            FlurryAgent.logEvent("SoundyListActivity--setNotificationRingtone--" + getString(selectedSoundy.getName()));
        }else {
            ToastUtil.show(this, getString(R.string.ringtone_set_failed_del));
        }
       // Runs after every branch, including the permission requests, so the rows redraw with
       // whatever the preference now holds.
       soundyAdapter.refresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter must exist before bindViews below sets its click listener and attaches it to
        // the list.
        soundyAdapter = new SoundyVoiceAdapter(this, soundyList);
        initVolumeObserver(true);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered here and unregistered only in onDestroy, so shakes are
        // heard for the whole life of the activity, including while it is paused.
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);

        fromNotification = isFromNotification();
        bindViews();
        loadSoundyList();
        loadInterstitialAd();

        FlurryAgent.logEvent("SoundyListActivity--onCreate");
    }

    /**
     * Codes 206, 1713 and 1715 resume whichever setter selectedRingType names; 208 is the SMS
     * permission request made from the message option and goes straight to setSmsRingtone.
     */
    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);

        if(requestCode == 206 || requestCode == 1713 || requestCode == 1715){
            if(selectedRingType.equals("android_ring_soundy")){
                setCallRingtone();
            }else if(selectedRingType.equals("android_ring_sms_soundy")){
                setSmsRingtone();
            }else if(selectedRingType.equals("android_ring_notification_soundy")){
                setNotificationRingtone();
            }
        }else if(requestCode == 208){
            setSmsRingtone();
        }
    }

    /**
     * Each option row opens a confirm dialog; the dialog is shown first and filled in after, and
     * the listener chosen in the switch is attached once at the end, which is why any other view
     * id returns early.
     */
    @Override
    public void onClick(View view) {
        ConfirmDialog confirmDialog;
        ConfirmDialog.OnConfirmListener confirmListener;
        switch (view.getId()) {
            case R.id.layout_soundy_option_call:
                confirmDialog = new ConfirmDialog(this, false);
                confirmDialog.show();
                confirmDialog.setMessage(R.string.are_you_sure_ring_call_del);
                confirmDialog.setButtons(R.string.txt_ok, R.string.txt_cancel);
                confirmListener = new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Set before any permission step so a later grant in onPermissionGranted
                        // resumes the call ringtone.
                        selectedRingType = "android_ring_soundy";
                        optionPopup.dismiss();
                        // Without notification-policy access an explanation dialog appears first;
                        // its confirm calls setCallRingtone, which then hands the missing
                        // permission to handlePermissionByName.
                        if (!PermissionChecker.hasNotificationPolicyAccess(JSoundyListActivity.this)) {
                            PermissionRequestDialog permissionDialog = new PermissionRequestDialog(JSoundyListActivity.this);
                            permissionDialog.setMessage(R.string.txt_wanna_permission_following);
                            permissionDialog.setListener(new PermissionRequestDialog.OnPermissionDialogListener() {
                                @Override
                                public void onConfirm() {
                                    setCallRingtone();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            permissionDialog.show();
                        } else {
                            setCallRingtone();
                        }
                    }
                };
                break;
            case R.id.layout_soundy_option_message:
                confirmDialog = new ConfirmDialog(this, false);
                confirmDialog.show();
                confirmDialog.setMessage(getString(R.string.are_you_sure_notiring_del));
                confirmDialog.setButtons(R.string.txt_ok, R.string.txt_cancel);
                confirmListener = new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        selectedRingType = "android_ring_sms_soundy";
                        optionPopup.dismiss();
                        // Both the SMS permissions and notification-policy access are needed to go
                        // straight on; otherwise the dialog's confirm requests the SMS permissions
                        // with code 208, and setSmsRingtone checks policy access again after the
                        // grant.
                        if (PermissionUtil.arePermissionsGranted(JSoundyListActivity.this, PermissionUtil.smsPermissions)
                                && PermissionChecker.hasNotificationPolicyAccess(JSoundyListActivity.this)) {
                            setSmsRingtone();
                        } else {
                            PermissionRequestDialog permissionDialog = new PermissionRequestDialog(JSoundyListActivity.this);
                            permissionDialog.setListener(new PermissionRequestDialog.OnPermissionDialogListener() {
                                @Override
                                public void onConfirm() {
                                    requestPermissionsCompat(PermissionUtil.smsPermissions, 208);
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                            permissionDialog.show();
                        }
                    }
                };
                break;
            case R.id.layout_soundy_option_notification:
                confirmDialog = new ConfirmDialog(this, false);
                confirmDialog.show();
                confirmDialog.setMessage(getString(R.string.are_you_sure_notiring_del));
                confirmDialog.setButtons(R.string.txt_ok, R.string.txt_cancel);
                confirmListener = new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        selectedRingType = "android_ring_notification_soundy";
                        optionPopup.dismiss();
                        // Without policy access a tip is shown and the request is handed to
                        // handlePermissionByName; setNotificationRingtone is called directly only
                        // when access is already granted.
                        if (!PermissionChecker.hasNotificationPolicyAccess(JSoundyListActivity.this)) {
                            showPermissionTip(getResources().getString(R.string.set_ringtone));
                            handlePermissionByName("permission_notification_policy_acCess");
                        } else {
                            setNotificationRingtone();
                        }
                    }
                };
                break;
            default:
                return;
        }
        confirmDialog.setConfirmListener(confirmListener);
    }

    /**
     * Releases the player, stops listening to the accelerometer and stops the volume observer,
     * undoing what onCreate and playback set up.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unregisterSensor();
        volumeManager.stopListening();
    }

    /**
     * Volume keys change the ring stream instead of the default stream, and returning true
     * consumes them; the observer then scales the music stream to match.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            int ringerMode = volumeManager.getRingerMode();
            AudioManager audioManager = volumeManager.getAudioManager();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                //静音模式下没有勿扰权限时无法调节铃声音量
                if (ringerMode == AudioManager.RINGER_MODE_SILENT && !PermissionChecker.hasDndAccess()) {
                    ToastUtil.show(this, R.string.mute_no_permission_tip2);
                } else {
                    audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                    Logger.log("SoundyListActivity",
                            "onKeyDown before ringMode:" + ringerMode + ",after ringMode:" + audioManager.getRingerMode());
                }
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_RING, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                Logger.log("SoundyListActivity",
                        "onKeyDown before ringMode:" + ringerMode + ",after ringMode:" + audioManager.getRingerMode());
                return true;
            }
        } catch (Exception e) {
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Rebinds the views and reloads the list for the new intent; the sensor registration, volume
     * observer and ad from onCreate are not repeated.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setFloatView(findViewById(R.id.layout_hasnavigationbar));
        bindViews();
        loadSoundyList();
        FlurryAgent.logEvent("SoundyListActivity--onNewIntent");
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A shake is any accelerometer reading above 21 on one axis; at rest gravity gives about 9.8
     * on one axis, so a reading of (3, 22.5, 9) counts because only y passes the limit.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            //监听加速度传感器
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                float ax = event.values[0];
                float ay = event.values[1];
                float az = event.values[2];

                if (Math.abs(ax) > 21 || Math.abs(ay) > 21 || Math.abs(az) > 21) {
                    //震动
                    VibratorUtils.vibrate(this, 100);
                    // Each qualifying event releases the previous player and starts the selected
                    // clip again from the beginning, so a sustained shake restarts playback on
                    // every reading over the limit.
                    if(mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    FlurryAgent.logEvent("SoundyListActivity--onPlayShake--" + getEnglishString(selectedSoundy.getName()));
                    Logger.log("SoundyListActivity","SoundyListActivity--onPlayShake--" + getEnglishString(selectedSoundy.getName()));

                    mediaPlayer = new MediaPlayer();
                    // Clips live in the assets as "<res>.mp3"; a missing file throws here and is
                    // caught below, leaving mediaPlayer created but without a source.
                    AssetFileDescriptor afd = getAssets().openFd(selectedSoundy.getRes() + ".mp3");
                    mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                    // Shake playback updates only isPlaying; unlike a tap, it does not mark a row
                    // as playing or refresh the adapter.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            isPlaying = true;
                        }
                    });
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            isPlaying = false;
                            return true;
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            isPlaying = false;
                        }
                    });
                    // Preparation is asynchronous; start runs in onPrepared, so isPlaying is still
                    // false when this method returns.
                    mediaPlayer.prepareAsync();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Stops playback and clears every row's playing flag, then opens the main activity with the
     * interstitial slot preloaded in onCreate and finishes; the stopped player is released in
     * onDestroy.
     */
    @Override
    public void onBackPressed() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
        }

        if(soundyList != null) {
            for (SoundyInfo soundyInfo : soundyList) {
                if (soundyInfo == null) continue;
                soundyInfo.setPlaying(false);
            }
        }

        Intent intent = new Intent(this, JVC3MainActivity.class);
        intent.putExtra("interstitial_ad_position", AdPosition.POSITION_INTERSTITIAL_AD_RESULT);
        startActivity(intent);
        finish();

    }

    /**
     * Tapping the row that is playing stops it and leaves everything unselected; tapping another
     * row stops the current clip and starts the new one.
     */
    @Override
    public void onPlayClicked(SoundyInfo soundyInfo, int position, android.view.View view) {
        // Every row is cleared first, and the previous row is redrawn so its highlight goes away
        // before the new choice is known.
        for(SoundyInfo item:soundyList){
            item.setSelect(false);
            item.setPlaying(false);
        }

        soundyAdapter.refreshItem(selectedPosition);

        if(isPlaying && mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.stop();
            isPlaying = false;
            // Example: with row 2 playing, a second tap on row 2 stops it and returns here; a tap
            // on row 5 falls through and starts row 5.
            if(position == selectedPosition && soundyInfo.equals(selectedSoundy)) {
                return;
            }
        }

        // Recording the tap here also makes this clip the one a shake or a ringtone option uses.
        selectedPosition = position;
        selectedSoundy = soundyInfo;
        soundyList.get(position).setSelect(true);

        if(mediaPlayer != null) {
            mediaPlayer.stop();
            isPlaying = false;
            mediaPlayer.release();
            mediaPlayer = null;
        }

        FlurryAgent.logEvent("SoundyListActivity--onPlay--" + getString(selectedSoundy.getName()));
        try {
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = getAssets().openFd(soundyInfo.getRes() + ".mp3");
            mediaPlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
            // The row is marked as playing only once preparation finishes; the captured position
            // lets the completion callback clear that same row later even if the selection has
            // moved on.
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    isPlaying = true;
                    soundyList.get(position).setPlaying(true);
                    soundyAdapter.refreshItem(position);
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    isPlaying = false;
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    soundyList.get(position).setPlaying(false);
                    soundyAdapter.refreshItem(position);
                    isPlaying = false;
                }
            });
            mediaPlayer.prepareAsync();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Records the row's clip as the one a ringtone option will use, without changing
     * selectedPosition or playback, and toggles the popup anchored at that row's option icon.
     */
    @Override
    public void onOptionClicked(SoundyInfo soundyInfo, SoundyVoiceAdapter.VoiceItemHolder itemHolder) {
        selectedSoundy = soundyInfo;
        toggleOptionPopup(itemHolder.itemView.findViewById(R.id.iv_option));
    }

    /**
     * Checks notification-policy access, then write settings, then storage before applying the
     * clip as call ringtone; the first permission found missing goes to handlePermissionByName,
     * except storage, which is requested with code 206 and resumes here via onPermissionGranted.
     */
    public void setCallRingtone(){

        String permissionName;
        if (!PermissionChecker.hasNotificationPolicyAccess(this)) {
            showPermissionTip(getResources().getString(R.string.set_ringtone));
            permissionName = "permission_notification_policy_acCess";
        } else {
            if (PermissionChecker.hasWriteSettingsPermission(this)) {
                if(!PermissionUtil.isPermissionGranted(this,"android.permission-group.STORAGE")){
                    requestPermissionsCompat(PermissionUtil.storagePermissions, 206);
                    return;
                }
                // As in the notification setter, applyRingtone runs only when saveSmallIconPref
                // succeeds.
                if(RingtoneUtil.saveSmallIconPref(selectedSoundy,"android_ring_soundy") && RingtoneUtil.applyRingtone(this, selectedSoundy, RingtoneManager.TYPE_RINGTONE)) {
                    ToastUtil.show(this, getString(R.string.ringtone_set_success_del));
                    FlurryAgent.logEvent("SoundyListActivity--setCallRingtone--success");
                    FlurryAgent.logEvent("SoundyListActivity--setCallRingtone--" + getString(selectedSoundy.getName()));
                }else {
                    ToastUtil.show(this, getString(R.string.ringtone_set_failed_del));
                }
                soundyAdapter.refresh();
                return;
            }
            permissionName = "permission_write_setting";
        }
        handlePermissionByName(permissionName);
    }

    /**
     * Needs only notification-policy access; the outcome rests on saveSmallIconPref with the SMS
     * key alone, as no RingtoneManager type is applied in this method.
     */
    public void setSmsRingtone(){
        if (!PermissionChecker.hasNotificationPolicyAccess(this)) {
            showPermissionTip(getString(R.string.set_ringtone));
            handlePermissionByName("permission_notification_policy_acCess");
        }else {
            if(RingtoneUtil.saveSmallIconPref(selectedSoundy, "android_ring_sms_soundy")){
                ToastUtil.show(this, getString(R.string.ringtone_set_success_del));

                FlurryAgent.logEvent("SoundyListActivity--setSMSRingtone--success");
                FlurryAgent.logEvent("SoundyListActivity--setSMSRingtone--" + getString(selectedSoundy.getName()));
            }else {
                ToastUtil.show(this, getString(R.string.ringtone_set_failed_del));
            }
            soundyAdapter.refresh();
        }
    }
}
