/*
 * Wraps the system AudioManager to read and set stream volumes, and reports ring and media volume
 * changes to a single listener. startListening registers a broadcast receiver for the
 * volume-changed action on the stored context. Each broadcast reads the stream type from the
 * intent, asks this observer for that stream's current volume, and calls the matching listener
 * method. The receiver holds the observer only weakly, so it forwards nothing once the observer is
 * gone. stopListening unregisters the receiver and clears the listener, so a listener has to be
 * set again before listening restarts.
 */
package com.vf.voice.changer.funny.sound.effect.music.j;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import java.lang.ref.WeakReference;

public class VolumeObserver {
    private AudioManager audioManager;
    private Context context;
    private VolumeChangeReceiver receiver;
    private VolumeListener listener;
    /**
     * Keeps startListening from registering twice and keeps stopListening from unregistering a
     * receiver that was never registered.
     */
    private boolean isRegistered = false;

    public VolumeObserver(Context context) {
        this.context = context;
        // Looked up once here; getAudioManager repeats the lookup only if this came back null.
        audioManager =
                (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public int getRingerMode() {
        if (audioManager != null) {
            return audioManager.getRingerMode();
        }
        // Without an AudioManager the ringer is reported as normal.
        return AudioManager.RINGER_MODE_NORMAL;
    }

    public int getStreamVolume(int stream) {
        if (audioManager != null) {
            return audioManager.getStreamVolume(stream);
        }
        // A value of -1 means there is no AudioManager; the receiver skips listener calls for
        // negative volumes.
        return -1;
    }

    public void setStreamVolume(int stream,int index) {
        if (audioManager != null) {
               // With flags of 0 the volume changes without showing the system volume UI or
               // playing a sound.
               audioManager.setStreamVolume(stream,index,0);
        }
    }

    public void setListener(VolumeListener listener){
        this.listener=listener;
    }

    public int getStreamMaxVolume(int streamType) {
        if (audioManager != null) {
            return audioManager.getStreamMaxVolume(streamType);
        } else {
            // Fixed fallback of 15 when no AudioManager is available.
            return 15;
        }
    }

    public AudioManager getAudioManager() {
        if (audioManager == null) {
            audioManager =
                    (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        }
        return audioManager;
    }

    public interface VolumeListener {

        void onRingVolumeChanged(int volume);

        void onMediaVolumeChanged(int volume);
    }

    public VolumeListener getListener(){
        return listener;
    }

    /**
     * Registers the receiver once; a call while it is registered does nothing, so one
     * stopListening ends it.
     */
    public void startListening(){
        if(isRegistered){
            return;
        }
        receiver = new VolumeChangeReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        context.registerReceiver(receiver, filter);
        isRegistered=true;
    }

    public void stopListening(){
        if(isRegistered){
            try {
                context.unregisterReceiver(receiver);
                // The listener is dropped together with the receiver; if unregistering throws, the
                // observer stays marked as registered and keeps its listener.
                listener=null;
                isRegistered=false;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Static, and holding the observer through a weak reference, so a registered receiver does not
     * keep the observer reachable.
     */
    private static class VolumeChangeReceiver extends BroadcastReceiver {
        private WeakReference<VolumeObserver> observer;

        public VolumeChangeReceiver(VolumeObserver observer) {
            this.observer =new WeakReference<>(observer);
        }

        @Override public void onReceive(Context context, Intent intent) {
            if ("android.media.VOLUME_CHANGED_ACTION".equals(intent.getAction())) {
                VolumeObserver volumeObserver=observer.get();
                if(volumeObserver==null){
                    return;
                }
                VolumeObserver.VolumeListener listener =volumeObserver.getListener();
                // The stream type defaults to -1 when the extra is missing, which matches neither
                // case, so no listener method is called.
                int type = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                int volume = volumeObserver.getStreamVolume(type);
                switch (type) {
                    case AudioManager.STREAM_RING:
                        if (listener != null && volume >= 0) {
                            listener.onRingVolumeChanged(volume);
                        }
                        break;
                    case AudioManager.STREAM_MUSIC:
                        if (listener != null && volume >= 0) {
                            listener.onMediaVolumeChanged(volume);
                        }
                        break;
                }
            }
        }
    }
}
