/*
 * Turns playback and timer broadcasts into EventBus events. For each of six app-specific actions
 * it logs the action, posts the action string itself on the default bus, and returns. Subscribers
 * therefore receive a String event equal to the action name. Intents with any other action are
 * ignored, and the receiver keeps no state.
 */
package com.vf.voice.changer.funny.sound.effect.music.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.vf.voice.changer.funny.sound.effect.music.util.Logger;

import org.greenrobot.eventbus.EventBus;

/**
 * Media 广播receiver
 */

public final class MediaReceiver extends BroadcastReceiver {
    /**
     * A companion with no members; the marker-argument constructor only delegates to the private
     * one.
     */
    public static final Companion COMPANION = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Fails fast when the context or the intent is null, before any action is compared.
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        String tag = "MediaReceiver";
        // action is set to the same text as the literal it is compared with, so the posted event
        // equals the received action; each later check reassigns it before comparing.
        String action = "com.vf.voice.changer.funny.sound.effect.music.ACTION_PLAY";
        // areEqual is null-safe, so an intent without an action matches no branch and nothing is
        // posted.
        if (Intrinsics.areEqual(intent.getAction(), "com.vf.voice.changer.funny.sound.effect.music.ACTION_PLAY")) {
            Logger.debug(tag, "onReceive:ACTION_PLAY");
            EventBus.getDefault().post(action);
            return;
        }
        action = "com.vf.voice.changer.funny.sound.effect.music.ACTION_PAUSE";
        if (Intrinsics.areEqual(intent.getAction(), "com.vf.voice.changer.funny.sound.effect.music.ACTION_PAUSE")) {
            Logger.debug(tag, "onReceive:ACTION_PAUSE");
            EventBus.getDefault().post(action);
            return;
        }
        action = "com.vf.voice.changer.funny.sound.effect.music.ACTION_STOP";
        if (Intrinsics.areEqual(intent.getAction(), "com.vf.voice.changer.funny.sound.effect.music.ACTION_STOP")) {
            Logger.debug(tag, "onReceive:ACTION_STOP");
            EventBus.getDefault().post(action);
            return;
        }
        action = "com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_CANCEL";
        if (Intrinsics.areEqual(intent.getAction(), "com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_CANCEL")) {
            Logger.debug(tag, "onReceive:ACTION_TIMER_CANCEL");
            EventBus.getDefault().post(action);
            return;
        }
        action = "com.vf.voice.changer.funny.sound.effect.music.ACTION_NOTIFICATION_DELETED";
        if (Intrinsics.areEqual(intent.getAction(), "com.vf.voice.changer.funny.sound.effect.music.ACTION_NOTIFICATION_DELETED")) {
            Logger.debug(tag, "onReceive:ACTION_NOTIFICATION_DELETED");
            EventBus.getDefault().post(action);
            return;
        }
        action = "com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_START";
        // The last case needs no return because nothing follows it.
        if (Intrinsics.areEqual(intent.getAction(), "com.vf.voice.changer.funny.sound.effect.music.ACTION_TIMER_START")) {
            Logger.debug(tag, "onReceive:ACTION_TIMER_START");
            EventBus.getDefault().post(action);
        }
    }
}
