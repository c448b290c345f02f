package com.vf.voice.changer.funny.sound.effect.music.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * This is the first callback given to showSnackbar after a successful delete; it finishes the
 * result screen.
 */
class JSaveResultActivity$2$1$2 implements Function0 {

    final JSaveResultActivity$2$1 outer;

    JSaveResultActivity$2$1$2(JSaveResultActivity$2$1 outer) {
        this.outer = outer;
    }

    @Override
    public Object invoke() {
        return invokeUnit();
    }

    /**
     * It returns null instead of Unit; the callers shown ignore the result.
     */
    public Unit invokeUnit() {
        outer.outer.activity.finish();
        return null;
    }
}
