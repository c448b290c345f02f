package com.vf.voice.changer.funny.sound.effect.music.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * This is the second callback for the failure snackbar. It has no effect and returns null.
 */
class JSaveResultActivity$2$1$6 implements Function0 {

    final JSaveResultActivity$2$1 outer;

    JSaveResultActivity$2$1$6(JSaveResultActivity$2$1 outer) {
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
