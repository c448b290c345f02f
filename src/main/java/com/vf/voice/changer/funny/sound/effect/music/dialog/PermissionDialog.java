/*
 * Shows a fixed settings message in a ConfirmDialog and adds a hook that runs whenever the dialog
 * closes.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;

import com.vf.voice.changer.funny.sound.effect.music.R;

/**
 * Asks the user to grant a denied permission in the app's settings. The confirm listener opens
 * the settings; the dismiss listener runs on every dismissal, whatever closed the dialog.
 */
public class PermissionDialog extends ConfirmDialog {

    public interface DismissListener {
        void onDismiss();
    }

    public PermissionDialog(Context context) {
        super(context);
        setMessage(R.string.permission_open_settings);
    }

    public void setDismissListener(final DismissListener dismissListener) {
        // Sets the dialog's only OnDismissListener and replaces any earlier one. It fires after
        // either button, the back key or a plain dismiss().
        setOnDismissListener(dialog -> dismissListener.onDismiss());
    }
}
