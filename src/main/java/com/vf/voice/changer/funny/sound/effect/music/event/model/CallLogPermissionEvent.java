package com.vf.voice.changer.funny.sound.effect.music.event.model;

/**
 * EventBus event posted by PermissionUtil when its permission dialog is dismissed.
 */
public class CallLogPermissionEvent {
}
