package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.content.SharedPreferences;

import com.google.android.material.snackbar.Snackbar;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder;
import com.vf.voice.changer.funny.sound.effect.music.util.SnackbarHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * This runs on the UI thread after the background delete. deleted is the result of File.delete().
 */
class JSaveResultActivity$2$1 implements Runnable {
    final boolean deleted;

    final JSaveResultActivity$2 outer;

    JSaveResultActivity$2$1(JSaveResultActivity$2 outer, boolean deleted) {
        this.outer = outer;
        this.deleted = deleted;
    }

    @Override
    public void run() {
        // On success, the file's entry is removed from the file prefs using the bare file name as
        // the key. A later file with the same name would share that key.
        if (deleted) {
            SharedPreferences.Editor editor = ApplicationEx.getInstance().getFilePrefs().edit();
            editor.remove(outer.savedFile.getName());
            editor.apply();
            Snackbar snackbar = SnackbarHelper.INSTANCE.showSnackbar(outer.activity.contentLayout, R.string.txt_success_delete, 1000, new JSaveResultActivity$2$1$2(this), new JSaveResultActivity$2$1$3(this));
            snackbar = snackbar.e(outer.activity.getResources().getColor(R.color.color_FC6748));
            JSaveResultActivity$2$1$1 closeListener = new JSaveResultActivity$2$1$1(this);
            snackbar = snackbar.setAction(R.string.close, closeListener);
            snackbar.show();
        } else {
            Snackbar snackbar1 = SnackbarHelper.INSTANCE.showSnackbar(outer.activity.contentLayout, R.string.txt_fail_delete, 1000, new JSaveResultActivity$2$1$5(this), new JSaveResultActivity$2$1$6(this));
            snackbar1 = snackbar1.e(outer.activity.getResources().getColor(R.color.color_FC6748));
            JSaveResultActivity$2$1$4 closeListener = new JSaveResultActivity$2$1$4(this);
            snackbar1 = snackbar1.setAction(R.string.close, closeListener);
            snackbar1.show();
        }
        // The update is posted after both outcomes, so listeners hear about a failed delete too.
        EventBus.getDefault().post(new IntValueHolder(2));
    }
}
