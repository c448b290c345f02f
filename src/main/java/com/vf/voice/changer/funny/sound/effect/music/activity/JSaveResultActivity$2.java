package com.vf.voice.changer.funny.sound.effect.music.activity;

import java.io.File;

/**
 * This is the delete task run on TaskExecutor's thread.
 */
class JSaveResultActivity$2 implements Runnable {
    final JSaveResultActivity activity;
    File savedFile;

    JSaveResultActivity$2(JSaveResultActivity activity) {
        this.activity = activity;
        // The path is read once, when the task is built. A later onNewIntent does not change which
        // file this task deletes.
        savedFile = new File(this.activity.savedPath);
    }

    @Override
    public void run() {
        // A missing file posts nothing back, so no snackbar appears and the screen stays open.
        if (savedFile != null && savedFile.exists()) {
            final boolean deleted = savedFile.delete();
            activity.runOnUiThread(new JSaveResultActivity$2$1(this, deleted));
        }
    }
}
