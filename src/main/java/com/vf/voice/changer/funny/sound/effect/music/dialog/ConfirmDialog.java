/*
 * Loads the confirm layout and wires both buttons to one click handler that closes the dialog and
 * then calls the listener that matches the button. The views are bound in the constructor, which
 * is what lets text be set before show(). PermissionDialog and PermissionRequestDialog reuse it
 * and change only the message and the listeners.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.vf.voice.changer.funny.sound.effect.music.R;

/**
 * A message with a confirm and a cancel button. Either button dismisses the dialog first, then
 * calls its listener. Callers may set the texts before or after show().
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Protected so that subclasses can change the texts and buttons directly.
     */
    protected TextView messageView;
    protected Button okButton;
    protected Button cancelButton;

    public interface OnConfirmListener extends ConfirmListener {
    }

    public ConfirmDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_confirm);
        messageView = (TextView) findViewById(R.id.tv_des);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    /**
     * cancel decides whether the back key can close the dialog.
     */
    public ConfirmDialog(Context context, boolean cancel) {
        this(context);
        setCancelable(cancel);
    }

    public void setMessage(int messageId) {
        messageView.setText(messageId);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setButtons(int okTextId, int cancelTextId) {
        okButton.setText(okTextId);
        cancelButton.setText(cancelTextId);
    }

    public void setCancelListener(CancelListener cancelListener) {
        // The listener fields come from BaseDialog. RateDialog also assigns cancelListener
        // directly.
        this.cancelListener = cancelListener;
    }

    @Override
    public void onClick(View view) {
        // Closes the dialog whether or not a listener is set, and before any listener code runs.
        dismiss();
        // Any view other than btn_ok takes the cancel path.
        if (view.getId() == R.id.btn_ok) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        } else if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }
}
