package com.vf.voice.changer.funny.sound.effect.music.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * This is the first callback given to showSnackbar after a failed delete; it finishes the screen,
 * as the success path does.
 */
class JSaveResultActivity$2$1$5 implements Function0 {

    final JSaveResultActivity$2$1 outer;

    JSaveResultActivity$2$1$5(JSaveResultActivity$2$1 outer) {
        this.outer = outer;
    }

    @Override
    public Object invoke() {
        return invokeUnit();
    }

    public Unit invokeUnit() {
        outer.outer.activity.finish();
        return null;
    }
}
