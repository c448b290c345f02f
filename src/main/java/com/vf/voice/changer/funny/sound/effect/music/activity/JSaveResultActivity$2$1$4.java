package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.view.View;

/**
 * This is the Close action on the "delete failed" snackbar; it also finishes the screen.
 */
class JSaveResultActivity$2$1$4 implements View.OnClickListener {

    final JSaveResultActivity$2$1 outer;

    JSaveResultActivity$2$1$4(JSaveResultActivity$2$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        outer.outer.activity.finish();
    }
}
