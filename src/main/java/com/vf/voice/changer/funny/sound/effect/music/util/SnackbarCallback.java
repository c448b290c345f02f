/*
 * Adapts Snackbar.Callback to two Kotlin function objects, running onShown once the snackbar
 * appears and onDismissed once it is dismissed, whatever the dismiss reason.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import com.google.android.material.snackbar.Snackbar;

import kotlin.jvm.functions.Function0;

public final class SnackbarCallback extends Snackbar.Callback {

    /**
     * Both functions are invoked without null checks, so callers must pass real ones.
     */
    SnackbarCallback(Function0 onShown, Function0 onDismissed) {
        super();
        this.onShown = onShown;
        this.onDismissed = onDismissed;
    }

    final Function0 onShown;
    final Function0 onDismissed;

    @Override
    public void onShown(Snackbar snackbar) {
        super.onShown(snackbar);
        this.onShown.invoke();
    }

    @Override
    public void onDismissed(Snackbar snackbar, int i) {
        super.onDismissed(snackbar, i);
        this.onDismissed.invoke();
    }
}
