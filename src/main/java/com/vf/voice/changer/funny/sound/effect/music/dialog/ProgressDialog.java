/*
 * Progress dialog that the user cannot dismiss: outside touches are ignored and the back key is
 * swallowed, so the code that shows it must also dismiss it.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.vf.voice.changer.funny.sound.effect.music.R;

public class ProgressDialog extends BaseDialog {

    private ProgressBar progressBar;
    private Context context;

    public ProgressDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_decoding_dialog);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    }

    /**
     * 不能直接取消
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes only a tracked, uncanceled back release, which is the event Dialog would turn
        // into onBackPressed; every other key returns false unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking() && !event.isCanceled()) {
            return true;
        }
        return false;
    }

}
