/*
 * Shows a modal "saving" dialog that ignores outside taps and the back key. Its text view is set
 * after the dialog has been shown.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import com.vf.voice.changer.funny.sound.effect.music.R;

public class SavingDialog extends BaseDialog {

    private int                      mTextResId = R.string.txt_saving;
    private TextView                 mTvText;
    private Context context;

    public SavingDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_saving_dialog);
        mTvText = findViewById(R.id.tv_text);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed here without calling onBackPressed, so it never closes the
        // dialog; other keys return false.
        return keyCode == KeyEvent.KEYCODE_BACK && event.isTracking() && !event.isCanceled();
    }

    @Override
    public void show() {
        super.show();
        // Dialog.onCreate runs inside the first super.show(), so mTvText is only found after that
        // call and must not be read earlier.
        mTvText.setText(mTextResId);
    }

}
