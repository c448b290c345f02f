package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.view.View;

/**
 * This is the Close action on the "deleted" snackbar; it finishes the result screen.
 */
class JSaveResultActivity$2$1$1 implements View.OnClickListener {

    final JSaveResultActivity$2$1 outer;

    JSaveResultActivity$2$1$1(JSaveResultActivity$2$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(View view) {
        outer.outer.activity.finish();
    }
}
