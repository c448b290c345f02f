/*
 * Base for the app's dialogs: each constructor removes the window title and makes the window
 * background transparent, so subclasses draw their own frame. It also holds the confirm and cancel
 * callbacks that subclasses invoke from their click handlers. It wraps show and dismiss so that
 * window exceptions never reach callers; show prints the stack trace and dismiss drops the
 * exception silently.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

@SuppressWarnings("WeakerAccess")
public class BaseDialog extends Dialog {

    protected ConfirmListener confirmListener;
    public CancelListener cancelListener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public interface CancelListener {
        void onCancel();
    }

    public BaseDialog(Context context) {
        super(context);
        // Runs in the constructor because a window feature must be requested before any content
        // view is set.
        requestNoTitle();
        setTransparentBackground();
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        requestNoTitle();
        setTransparentBackground();
    }

    private void requestNoTitle() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void setTransparentBackground() {
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {}
    }

    @Override
    public void show(){
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
