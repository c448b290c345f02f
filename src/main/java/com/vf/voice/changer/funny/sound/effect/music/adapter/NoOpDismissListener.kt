/*
 * A popup dismiss listener that ignores every dismissal and keeps no state.
 */
package com.vf.voice.changer.funny.sound.effect.music.adapter

import android.widget.PopupWindow

internal object NoOpDismissListener : PopupWindow.OnDismissListener {
    override fun onDismiss() {
        // No-op
    }
}
