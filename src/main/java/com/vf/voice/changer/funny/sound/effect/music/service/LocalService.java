/*
 * Runs a long-lived service that plays one looping sound, counts down a stop timer, and manages
 * floating overlay windows that list saved recordings. Commands arrive as EventBus posts: a
 * SoundyInfo starts a new sound, String actions play, pause, stop or time it, and IntValueHolder
 * codes show, hide or refresh the overlays or stop the service. The player, currentSound, timer
 * and the public flags are shared between background-thread handlers and main-thread timer
 * callbacks, and the UI reads them. The overlays are built close bar first, then small, then
 * large, because each drag listener touches the others' views and params. onCreate registers
 * EventBus, receivers, an alarm and the foreground notification, and onDestroy undoes them.
 */
package com.vf.voice.changer.funny.sound.effect.music.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.JStarsSelectActivity;
import com.vf.voice.changer.funny.sound.effect.music.activity.JVC3MainActivity;
import com.vf.voice.changer.funny.sound.effect.music.adapter.SavedOverlayAdapter;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.BaseSdkManager;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigLoader;
import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder;
import com.vf.voice.changer.funny.sound.effect.music.bean.SavedVoiceInfo;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GuideDialog;
import com.vf.voice.changer.funny.sound.effect.music.badge.SwipeBadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.helper.ResidentNotificationHelper;
import com.vf.voice.changer.funny.sound.effect.music.receiver.CommonReceiver;
import com.vf.voice.changer.funny.sound.effect.music.receiver.HomeKeyReceiver;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;
import com.vf.voice.changer.funny.sound.effect.music.view.DragTouchListener;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LocalService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever the service
     * is not alive and callers must check for that.
     */
    private static LocalService instance;
    private static ExecutorService executorService = Executors.newFixedThreadPool(4);
    public static LocalService getInstance(){
        return instance;
    }
    private HomeKeyReceiver systemDialogReceiver;
    private CommonReceiver deviceEventReceiver;
    /**
     * Becomes true only once the asynchronous prepare has finished and start succeeded, so right
     * after preparePlayer returns it is still false.
     */
    public boolean isPlaying=false;
    private MediaPlayer mediaPlayer=null;
    public SoundyInfo currentSound=null;
    /**
     * Reset to -1 each time the stop or cancel action clears an existing timer; a new SoundyInfo
     * cancels the timer without resetting it.
     */
    public int timerSelection=-1;
    /**
     * Copied from timerDuration when a timer starts, updated on every tick, and set to 0 when the
     * timer finishes.
     */
    public long remainingTime=0L;
    /**
     * Read only when ACTION_TIMER_START is handled, so a caller must set it before posting that
     * action; for example, 300000 gives a five-minute countdown.
     */
    public long timerDuration=0L;
    public boolean isTimerRunning=false;
    CountDownTimer timer;

    /**
     * With BACKGROUND mode, EventBus runs this off the main thread, so file and asset opening in
     * preparePlayer does not block the UI.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onBackgroundEventBus(SoundyInfo soundyInfo){
        if(soundyInfo==null){
            return;
        }
        // Any running countdown belongs to the previous sound, so it is cancelled before the
        // switch; timerSelection keeps its value here.
        if(timer!=null){
            timer.cancel();
            timer=null;
            isTimerRunning=false;
        }
        stopPlayback();
        currentSound=soundyInfo;
        // Preparation is asynchronous, so the notification below is drawn with playing set to true
        // before isPlaying itself turns true.
        preparePlayer(soundyInfo);
        // The notification id comes from the ad preferences and falls back to 7808 when unset; the
        // old notification is removed before the new one is shown.
        int notifiId = ApplicationEx.getInstance().getAdPrefs().getInt("pref_notifi_running_id", 7808);
        ResidentNotificationHelper.INSTANCE.removeNotification(getApplicationContext(), notifiId);
        ResidentNotificationHelper.INSTANCE.showRelaxNotification(currentSound,this,true,false,0);
    }

    /**
     * Codes 0 to 3 are handled on the main thread because they add, remove or change overlay
     * windows; any other value is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEventBus(IntValueHolder integerContainer){
        switch (integerContainer.getValue()){
            case 0://show
                showOverlay();
                break;
            case 1://close
                hideOverlays();
                break;
            case 2: // refresh voices
                reloadSavedVoices();
                break;
            case 3: //exit
                // stopSelf leads to onDestroy, which removes all three overlay windows and
                // unregisters the receivers.
                stopSelf();
                break;
        }
    }
    /**
     * Every String posted on the default EventBus reaches this method, including the ones this
     * class posts itself, such as ACTION_STOP from a failed start and ACTION_NOTIFICATION_DELETED.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onReceiveBus(String action){
        int notifiId = ApplicationEx.getInstance().getAdPrefs().getInt("pref_notifi_running_id", 7808);
        switch (action){
            case "com.vf.voice.changer.funny.sound.effect.music.ACTION_PLAY":
                // Play is ignored without a chosen sound or while already playing; otherwise the
                // player is rebuilt, so playback restarts from the beginning instead of resuming
                // where pause left it.
                if(currentSound==null||isPlaying){
                    return;
                }
                preparePlayer(currentSound);
                ResidentNotificationHelper.INSTANCE.removeNotification(this,notifiId);
                ResidentNotificationHelper.INSTANCE.showRelaxNotification(currentSound,this,true,false,0);
                break;
            case "com.vf.voice.changer.funny.sound.effect.music.ACTION_PAUSE":

                if(currentSound==null||!isPlaying){
                    return;
                }
                pausePlayback();
                ResidentNotificationHelper.INSTANCE.removeNotification(this,notifiId);
                ResidentNotificationHelper.INSTANCE.showRelaxNotification(currentSound,this,false,false,0);
                break;
            case "com.vf.voice.changer.funny.sound.effect.music.ACTION_STOP":
                // The timer is cleared before the null check, so a stop with no current sound
                // still cancels a countdown and resets timerSelection.
                if(timer!=null){
                    timer.cancel();
                    timer=null;
                    isTimerRunning=false;
                    timerSelection=-1;
                }
                if(currentSound==null){
                    return;
                }
                stopPlayback();
                ResidentNotificationHelper.INSTANCE.removeNotification(this,notifiId);
                ResidentNotificationHelper.INSTANCE.startSilentForeground(this);
                currentSound=null;
                // Other subscribers are told the playback notification is gone; the case for this
                // string in this method does nothing, so the post does not loop.
                EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_NOTIFICATION_DELETED");
                break;
            case "com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_START":
                if(currentSound == null){
                    return;
                }
                // the timer has to be created on the main thread
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        if(timer!=null){
                            timer.cancel();
                            timer=null;
                            isTimerRunning=false;
                        }
                        // Any earlier timer has just been cancelled, so at most one CountDownTimer
                        // is live at a time.
                        isTimerRunning=true;
                        remainingTime=timerDuration;
                        // Ticks arrive about once a second; with remainingTime 300000 the
                        // notification countdown and the TIMER_UPDATE post fire roughly 300 times
                        // before onFinish.
                        timer = new CountDownTimer(remainingTime,1000) {
                            @Override
                            public void onFinish() {
                                // If the sound was already stopped, only the timer state is reset;
                                // otherwise finishing acts like ACTION_STOP, minus the
                                // timerSelection reset.
                                if(currentSound!=null){
                                    stopPlayback();
                                    ResidentNotificationHelper.INSTANCE.removeNotification(LocalService.this,notifiId);
                                    ResidentNotificationHelper.INSTANCE.startSilentForeground(LocalService.this);
                                    currentSound=null;
                                    EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_NOTIFICATION_DELETED");
                                }
                                remainingTime=0;
                                isTimerRunning=false;

                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                remainingTime=millisUntilFinished;
                                // The notification is redrawn on each tick with the timer flag on
                                // and the time left, and it passes the current isPlaying so a
                                // paused sound stays shown as paused.
                                ResidentNotificationHelper.INSTANCE.showRelaxNotification(currentSound, LocalService.this, isPlaying,true, millisUntilFinished);
                                EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_UPDATE");
                            }
                        };
                        timer.start();
                    }
                });

                break;
            case "com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_CANCEL":
                if(timer!=null){
                    timer.cancel();
                    timer=null;
                    timerSelection=-1;
                    isTimerRunning=false;
                }

                if (currentSound != null)
                    ResidentNotificationHelper.INSTANCE.showRelaxNotification(currentSound,LocalService.this, isPlaying, isTimerRunning, 0l);
                break;
            case "com.vf.voice.changer.funny.sound.effect.music.ACTION_SHOW_MAIN":
                // These two cases touch the notification only when nothing is playing, so a
                // playback notification is never replaced by them.
                if (currentSound == null)
                    ResidentNotificationHelper.INSTANCE.startSilentForeground(LocalService.this);
                break;
            case "com.vf.voice.changer.funny.sound.effect.music.ACTION_CANCEL_MAIN":
                if (currentSound == null)
                    ResidentNotificationHelper.INSTANCE.removeNotification(LocalService.this);
                break;
            case "com.vf.voice.changer.funny.sound.effect.music.ACTION_NOTIFICATION_DELETED":
                break;

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // commands and EventBus posts.
        return null;
    }

    @Override
    public void onCreate() {
        Logger.log("LocalService", "onCreate");
        Logger.log("RingtoneService", "onCreate");
        super.onCreate();
        instance=this;
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // onCreate from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        FlurryAgent.onStartSession(LocalService.this);
        // windowManager and inflater must exist before any overlay is shown, since showOverlay
        // uses them without checking.
        initWindowManager();
        registerReceivers();
        scheduleDailyCheck();
        // the fetch blocks, so it runs off the main thread
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ServerConfigLoader.load();
            }
        });
        // The badge refresh runs later on a delay, while the config fetch above is started right
        // away in the background.
        scheduleServerSync();
        ResidentNotificationHelper.INSTANCE.startSilentForeground(this);
        BaseSdkManager.onServiceCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("LocalService", "onDestroy");
        Logger.log("RingtoneService", "onDestroy");
        // Unregistering stops further event delivery to this destroyed instance, since EventBus
        // keeps a reference to every registered subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        FlurryAgent.onEndSession(LocalService.this);
        removeOverlays();
        instance = null;
        // Both receivers were registered on the application context, so they must be unregistered
        // on that same context; onDestroy depends on registerReceivers having run in onCreate.
        ApplicationEx.getInstance().unregisterReceiver(deviceEventReceiver);
        ApplicationEx.getInstance().unregisterReceiver(systemDialogReceiver);
    }
    private void registerReceivers() {

        IntentFilter screenIntent = new IntentFilter();
        screenIntent.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        systemDialogReceiver = new HomeKeyReceiver();
        // Listening for ACTION_CLOSE_SYSTEM_DIALOGS lets the receiver react when system dialogs
        // close, for instance when the home key is pressed.
        ApplicationEx.getInstance().registerReceiver(systemDialogReceiver, screenIntent);

        IntentFilter deviceStateFilter = new IntentFilter();
        // The two custom actions are included so that broadcasts from this service's own repeating
        // alarms, such as the one set in scheduleDailyCheck, reach the same receiver.
        deviceStateFilter.addAction("android.intent.action.RANDOM_CALLER_24");
        deviceStateFilter.addAction("android.intent.action.COMMON_CHECK_24");
        deviceStateFilter.addAction(Intent.ACTION_DREAMING_STARTED);
        deviceStateFilter.addAction(Intent.ACTION_DREAMING_STOPPED);
        deviceStateFilter.addAction(Intent.ACTION_USER_PRESENT);
        deviceStateFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        deviceEventReceiver = new CommonReceiver();
        ApplicationEx.getInstance().registerReceiver(deviceEventReceiver, deviceStateFilter);
    }

    /**
     * Any player left from before is stopped and released first, so only one MediaPlayer exists at
     * a time; any setup exception is logged and leaves isPlaying false.
     */
    private void preparePlayer(SoundyInfo soundy) {
        try {
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                isPlaying=false;
                mediaPlayer.release();
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            // An online sound is read from a downloaded .ogg file named after getRes, and any
            // other sound from the .ogg asset of the same name packed in the APK.
            if(soundy.isOnline()){
                String path = AudioFileUtils.getOggFile(soundy.getRes()+".ogg").getAbsolutePath();
                mediaPlayer.setDataSource(path);
            }
            else{
                AssetFileDescriptor afd;
                afd = getAssets().openFd(soundy.getRes()+".ogg");
                // The offset and length are needed because an asset shares one packed file with
                // others, so the player must read only that slice.
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        mediaPlayer.start();
                        isPlaying=true;
                    } catch (Exception e) {
                        isPlaying=false;
                        // A failed start is turned into an ACTION_STOP post, which onReceiveBus
                        // handles by stopping and clearing the current sound.
                        EventBus.getDefault().post("com.vf.voice.changer.funny.sound.effect.music.ACTION_STOP");
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    isPlaying=false;
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    isPlaying = false;
                }
            });
            mediaPlayer.setLooping(true);
            // prepareAsync returns at once; playback begins in the prepared listener above, not
            // here.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e);
        }
    }

    private void scheduleAlarm(String action, long firstTime, long interval, int requestCode) {
        AlarmManager am=(AlarmManager)getSystemService(ALARM_SERVICE);
        Intent intent=new Intent(action);
        // FLAG_UPDATE_CURRENT with the same action and request code gives the same PendingIntent,
        // so calling this again replaces the earlier alarm instead of adding a second one.
        PendingIntent sender= PendingIntent.getBroadcast(this,requestCode,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        // RTC_WAKEUP takes wall-clock milliseconds and can wake the device to send the broadcast.
        am.setRepeating(AlarmManager.RTC_WAKEUP,firstTime,interval,sender);
        Logger.log("LocalService", " startScheduledTask: " + action);
    }
    private void scheduleDailyCheck() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);

        // The first broadcast comes one minute from now and then repeats every 90 minutes, that is
        // 90 × 60 × 1000 = 5,400,000 ms, under request code 22.
        scheduleAlarm("android.intent.action.COMMON_CHECK_24", System.currentTimeMillis()+60*1000, 90* 60 * 1000L,22);


    }
    private void pausePlayback() {
        try{
            // The isPlaying check makes pause a no-op while the player is still preparing or
            // already paused, so only a sound that is really playing gets paused.
            if(mediaPlayer!=null&&mediaPlayer.isPlaying()){
                mediaPlayer.pause();
                isPlaying=false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Unlike pausePlayback this releases the player, so the next play has to go through
     * preparePlayer again.
     */
    private void stopPlayback(){
        try{
            if(mediaPlayer!=null){
                mediaPlayer.stop();
                isPlaying=false;
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * The overlay is made of three windows: a small floating button, a large panel with the
     * saved-voice list, and a full-width close bar at the bottom.
     */
    FrameLayout largeView, overlayView,closeView;
    WindowManager windowManager;
    LayoutParams smallParams, largeParams,closeParams;
    SavedOverlayAdapter adapter;
    LayoutInflater inflater;
    private void showOverlay() {
        // When all three windows exist and both the button and the panel are hidden, only the
        // button is revealed; if either is already visible, a toast says the overlay is already
        // shown.
        if (closeView!=null&&overlayView != null && largeView != null) {
            if (overlayView.getVisibility() != View.VISIBLE && largeView.getVisibility() != View.VISIBLE) {
                overlayView.setVisibility(View.VISIBLE);
                return;
            }
            ToastUtil.show(this, getString(R.string.voice_message_has_show),Toast.LENGTH_SHORT);
            return;
        }
        // The close bar has to exist before the other two windows, because both drag listeners are
        // built with closeView.
        if(closeView == null){
            addCloseWindow();
        }
        if (overlayView == null) {
            addSmallWindow();
            FlurryAgent.logEvent("Float Button----SHOW");
        } else {
            if (overlayView.isAttachedToWindow()) {
                if (overlayView.getVisibility() == View.GONE) {
                    showSmallWindow();
                }
            }
        }
        // The large window is added after the small one because each drag callback updates the
        // other's params, so both must exist before dragging starts.
        if (largeView == null) {
            addLargeWindow();
        }
    }

    private void initWindowManager() {
        windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
        inflater = LayoutInflater.from(getApplication());
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addSmallWindow() {
        // Inflating with a null parent is required here because the view becomes the root of its
        // own window, added to the WindowManager.
        overlayView = (FrameLayout) inflater.inflate(R.layout.view_window_overlay_small, null);

        // setting the layout parameters
        smallParams = createSmallLayoutParams();
        // add the small window
        windowManager.addView(overlayView, smallParams);

        final ImageView thumbView = overlayView.findViewById(R.id.iv_thumb);
        // drag the small window
        DragTouchListener listener = new DragTouchListener(this, smallParams, overlayView,
                closeView,new DragTouchListener.DragCallback() {

            @Override
            public void onClick() {
                // a click expands the large window
                showLargeWindow();

            }

            @Override
            public void onMove(int x, int y) {
                thumbView.setImageResource(R.drawable.ico_widget_small_pressed);
                largeParams.y = y;
                windowManager.updateViewLayout(largeView, largeParams);
                // While dragging, the width is set one pixel beyond the measured width; on release
                // it goes back to WRAP_CONTENT.
                smallParams.width = overlayView.getWidth() + 1;
                windowManager.updateViewLayout(overlayView, smallParams);
            }

            @Override
            public void onRelease() {
                thumbView.setImageResource(R.drawable.ico_widget_small_normal);

                // The side the button sits on picks the animation style: x of 0 or more, the right
                // half, uses Translucent_Reserve_Left, and a negative x uses Translucent_Reserve.
                int style = smallParams.x >= 0 ? R.style.Translucent_Reserve_Left : R.style.Translucent_Reserve;
                largeParams.windowAnimations = style;
                smallParams.windowAnimations = style;
                windowManager.updateViewLayout(largeView, largeParams);

                smallParams.width = LayoutParams.WRAP_CONTENT;
                // On release the button snaps to the screen edge on its side; for example,
                // released at x = -100 it moves to -space.
                smallParams.x = computeSmallWindowX();
                windowManager.updateViewLayout(overlayView, smallParams);
            }
        });
        overlayView.setOnTouchListener(listener);
    }
    /**
     * The panel starts hidden and appears only when the small button is clicked.
     */
    private void addLargeWindow() {
        largeView = (FrameLayout) inflater.inflate(R.layout.view_window_overlay_large, null);

        View zoomOutView = largeView.findViewById(R.id.iv_zoom_out);
        zoomOutView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showSmallWindow();
            }
        });
        largeView.setVisibility(View.GONE);

        RecyclerView myVoiceRV = largeView.findViewById(R.id.rv_audio);
        ImageView recordView = largeView.findViewById(R.id.iv_record);
        ImageView helpView = largeView.findViewById(R.id.iv_help);

        recordView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ScreenUtil.isActivityOnTop(getApplicationContext(), JStarsSelectActivity.class.getName())) {
                    Intent intent = new Intent(LocalService.this, JStarsSelectActivity.class);
                    // A service has no activity task of its own, so starting an activity from it
                    // needs FLAG_ACTIVITY_NEW_TASK; the launch is skipped if that activity is
                    // already on top.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                showSmallWindow();
            }
        });
        helpView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskExecutor.post(new Runnable() {
                    @Override
                    public void run() {
                        GuideDialog dialog = new GuideDialog(getApplicationContext());
                        // The dialog is built on the application context with no activity window,
                        // so it must use an overlay window type to show: TYPE_APPLICATION_OVERLAY
                        // from Android O on, TYPE_SYSTEM_ALERT before.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                        } else {
                            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                        }
                        dialog.show();

                    }
                });

            }
        });
        myVoiceRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter is given the savedVoices list itself, and reloadSavedVoices refills that
        // same list in place so the adapter sees the changes.
        adapter = new SavedOverlayAdapter(this, savedVoices);
        adapter.setOnPlayListener(new SavedOverlayAdapter.OnPlayListener() {
            @Override
            public void onPlay() {
                FlurryAgent.logEvent("Float Window----Play");
            }
        });
        myVoiceRV.setAdapter(adapter);
        reloadSavedVoices();

        // setting the layout parameters
        largeParams = createLargeLayoutParams();
        // add the large window
        windowManager.addView(largeView, largeParams);

        // drag the large window
        DragTouchListener listener = new DragTouchListener(this, largeParams, largeView,
                closeView,new DragTouchListener.EmptyDragCallback() {

            @Override
            public void onMove(int x, int y) {
                // The panel moves as usual and the small button follows it vertically, so the two
                // keep the same y.
                super.onMove(x, y);
                smallParams.y = y;
                windowManager.updateViewLayout(overlayView, smallParams);
            }
        });
        largeView.setOnTouchListener(listener);
    }


    private void addCloseWindow() {
        closeView = (FrameLayout) inflater.inflate(R.layout.view_window_overlay_close, null);
        // The close bar starts hidden; hideOverlays hides it again but keeps it attached for
        // reuse.
        closeView.setVisibility(View.GONE);
        closeParams = createCloseLayoutParams();
        windowManager.addView(closeView, closeParams);
    }
    private LayoutParams createSmallLayoutParams() {
        smallParams = new LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            smallParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            smallParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        // NOT_FOCUSABLE keeps key input going to the app underneath, and NOT_TOUCH_MODAL lets
        // touches outside this window pass through to other windows.
        smallParams.format = PixelFormat.TRANSPARENT;
        smallParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        smallParams.width = LayoutParams.WRAP_CONTENT;
        smallParams.height = LayoutParams.WRAP_CONTENT;
        // smallParams was just replaced by a new LayoutParams whose x is 0, so computeSmallWindowX
        // picks the positive direction and the button starts on the right edge.
        smallParams.x = computeSmallWindowX();
        smallParams.y = 0;
        smallParams.windowAnimations = R.style.Translucent_Reserve_Left;
        return smallParams;
    }

    private LayoutParams createLargeLayoutParams() {
        largeParams = new LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            largeParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            largeParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        largeParams.format = PixelFormat.TRANSPARENT;
        largeParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        largeParams.width = LayoutParams.WRAP_CONTENT;
        largeParams.height = LayoutParams.WRAP_CONTENT;
        largeParams.x = 0;
        largeParams.y = 0;
        largeParams.windowAnimations = R.style.Translucent_Reserve;
        return largeParams;
    }


    private LayoutParams createCloseLayoutParams() {
        closeParams = new LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            closeParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            closeParams.type = LayoutParams.TYPE_SYSTEM_ALERT;
        }
        closeParams.format = PixelFormat.TRANSPARENT;
        closeParams.flags = LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | LayoutParams.FLAG_NOT_FOCUSABLE
                | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        closeParams.width = LayoutParams.MATCH_PARENT;
        closeParams.height = LayoutParams.WRAP_CONTENT;
        closeParams.x = 0;
        closeParams.y = 0;
        // START with BOTTOM gravity, together with MATCH_PARENT width, puts the close bar across
        // the full bottom of the screen.
        closeParams.gravity = Gravity.START| Gravity.BOTTOM;
        closeParams.windowAnimations = R.style.Translucent_Close;
        return closeParams;
    }
    private ArrayList<SavedVoiceInfo> savedVoices = new ArrayList<>();

    private void reloadSavedVoices() {
        if (savedVoices == null) {
            savedVoices = new ArrayList<>();
        } else {
            savedVoices.clear();
        }
        // Each listed file becomes one entry; null or missing files are skipped, and the list
        // stays empty when nothing comes back.
        List<File> files = AudioFileUtils.listMagicFiles();
        if (files != null && files.size() > 0) {
            for (File f : files) {
                if (f != null) {
                    if (f.exists()) {
                        // files of 1 KB or less are treated as broken and removed
                        if (f.length() <= 1024) {
                            f.delete();
                            continue;
                        }
                        SavedVoiceInfo info = new SavedVoiceInfo();
                        info.file = f;
                        info.path = f.getAbsolutePath();
                        info.fileName = f.getName();
                        info.title = AudioFileUtils.removeExtension(f.getName());
                        info.isPlay = false;
                        savedVoices.add(info);
                    }
                }
            }
        }
        if (adapter != null) {
            // The adapter exists only after addLargeWindow, so a refresh posted before the panel
            // is built still updates the list, just without notifying a view.
            adapter.notifyDataSetChanged();
        }
    }

    private void showSmallWindow() {
        try {
            if (adapter != null) {
                // Any saved voice playing in the panel is stopped before the panel hides, so audio
                // does not go on behind the collapsed button.
                adapter.stopPlayback(true);
            }
            largeView.setVisibility(View.GONE);
            overlayView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e);
        }
    }

    private void showLargeWindow() {
        try {
            largeView.setVisibility(View.VISIBLE);
            overlayView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError(e);
        }
    }

    /**
     * @return The suitable x-position for the small window
     */
    private int computeSmallWindowX() {
        int result = 0;
        int screenWidth = DragTouchListener.getScreenWidth(this);
        int windowWidth = overlayView.getWidth();
        // No gravity is set on smallParams, so x is an offset from the screen centre and half the
        // free width puts the button flush with an edge; on a 1080-pixel screen with a 120-pixel
        // button, space is 480, giving x = 480 or -480.
        int space = (screenWidth - windowWidth) / 2;
        int direction = smallParams.x >= 0 ? 1 : -1;

        result = space * direction;

        return result;
    }
    /**
     * Removes the small and large windows from the WindowManager and drops their references. The
     * next showOverlay inflates and adds fresh ones, while closeView is kept and reused.
     */
    private void hideOverlays() {
        try {
            if (overlayView != null) {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
            if (largeView != null) {
                if (adapter != null) {
                    adapter.stopPlayback(true);
                }
                windowManager.removeView(largeView);
                largeView = null;
            }
            if (closeView != null) {
                closeView.setVisibility(View.GONE);

            }
            FlurryAgent.logEvent("Float Button----HIDE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Unlike hideOverlays, this also removes the close bar, so every overlay window is detached
     * when the service is destroyed.
     */
    private void removeOverlays() {
        try {
            if (overlayView != null) {
                windowManager.removeView(overlayView);
                overlayView = null;
            }
            if (largeView != null) {
                windowManager.removeView(largeView);
                largeView = null;
            }
            if (closeView != null) {
                windowManager.removeView(closeView);
                closeView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void scheduleServerSync(){
        // A stored first sync time of 0 or less, including the default for a missing key, counts
        // as a first install.
        boolean firstInstall = ApplicationEx.getInstance().getColorphonePrefs().getLong("key_cid_first_sync_server_time", 0) <= 0;
        // A first install waits 120 seconds before refreshing the badge; otherwise it waits 20
        // seconds.
        long delay = firstInstall ? 120000L : 20000L;
        TaskExecutor.schedule(delay, new Runnable() {
            @Override
            public void run() {
                SwipeBadgeManager.getInstance().refreshBadge();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("LocalService", "onStartCommand");
        Logger.log("RingtoneService", "onStartCommand");
        BaseSdkManager.onServiceStartCommand();
        // From Android O on it returns before building a notification here, leaving the foreground
        // state to the startSilentForeground call in onCreate.
        if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            return START_STICKY;
        }
        Logger.log("LocalService", "LocalService onStartCommand");
        Notification notification;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification();
            notification.icon = R.mipmap.ic_launcher;
            try {
                // setLatestEventInfo is looked up by reflection so the code compiles against SDKs
                // that no longer include it; if lookup or invocation fails, only a warning is
                // logged and the bare notification is still used.
                Method setLatestEventInfoMethod = notification.getClass().getMethod("setLatestEventInfo", Context.class, CharSequence.class, CharSequence.class, PendingIntent.class);
                setLatestEventInfoMethod.invoke(notification, this, "Foreground Service Started.", "Foreground service", null);
            } catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                Logger.logWarning("LocalService", "Local service onstart Method not found");
            }
        } else {
            // Tapping the notification opens JVC3MainActivity, and setAutoCancel removes the
            // notification once it is tapped.
            Notification.Builder builder = new Notification.Builder(this).setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, JVC3MainActivity.class), 0)).setSmallIcon(R.drawable.icon_small_launcher).setAutoCancel(true).setContentTitle(getString(R.string.app_name));
            notification = builder.build();
        }
        // A foreground notification id must not be 0; 8098 is the service's foreground id.
        startForeground(8098, notification);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and so all of its setup.
        return START_STICKY;
    }
}
