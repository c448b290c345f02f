/*
 * Adapts a single two-method listener to ConfirmDialog's separate confirm and cancel listeners.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;

/**
 * Tells why a permission is wanted before the app asks for it. OK calls onConfirm, cancel calls
 * onCancel.
 */
public class PermissionRequestDialog extends ConfirmDialog {

    public interface OnPermissionDialogListener {
        void onConfirm();

        void onCancel();
    }

    public PermissionRequestDialog(Context context) {
        super(context);
    }

    public void setListener(final OnPermissionDialogListener listener) {
        // The method references bind listener at this point. A null listener throws
        // NullPointerException here, not on a later click.
        setConfirmListener(listener::onConfirm);
        setCancelListener(listener::onCancel);
    }
}
