/*
 * No-op VolumeListener: both the ring and the media volume callbacks ignore the reported volume.
 */
package com.vf.voice.changer.funny.sound.effect.music.j;

public class EmptyVolumeListener implements VolumeObserver.VolumeListener {
    @Override
    public void onRingVolumeChanged(int volume) {

    }

    @Override
    public void onMediaVolumeChanged(int volume) {

    }
}
