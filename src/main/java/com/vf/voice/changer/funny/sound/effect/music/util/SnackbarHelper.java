/*
 * Shared single instance that builds a Snackbar from a string resource and attaches
 * SnackbarCallback for the show and dismiss hooks.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SnackbarHelper {
    public static final SnackbarHelper INSTANCE = new SnackbarHelper();

    private SnackbarHelper() {
    }

    public final Snackbar makeSnackbar(View view, int text, int length, Function0<Unit> onDismissed, Function0<Unit> onShown) {
        // LENGTH_LONG is only the initial value; setDuration below replaces it with the caller's
        // length.
        Snackbar make = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        make.addCallback(new SnackbarCallback(onShown, onDismissed));
        make.setDuration(length);
        return make;
    }
}
