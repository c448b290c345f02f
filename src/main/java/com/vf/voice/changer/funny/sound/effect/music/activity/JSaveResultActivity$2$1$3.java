package com.vf.voice.changer.funny.sound.effect.music.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * This is the second callback for the success snackbar. It has no effect and returns null.
 */
class JSaveResultActivity$2$1$3 implements Function0 {

    final JSaveResultActivity$2$1 outer;

    JSaveResultActivity$2$1$3(JSaveResultActivity$2$1 outer) {
        this.outer = outer;
    }

    @Override
    public Object invoke() {
        return invokeUnit();
    }

    public Unit invokeUnit() {
        return null;
    }
}
