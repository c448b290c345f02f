/*
 * clear() empties the existing AudioConst lists in place rather than replacing them with new
 * objects.
 */
package com.vf.voice.changer.funny.sound.effect.music.audio

/**
 * The effect lists AudioConst builds once keep their names in the language of the moment.
 * reset() drops them so the next call builds them again in the new one (ApplicationEx calls it
 * when the locale changes).
 */
object AudioData {
    @JvmStatic
    fun reset() {
        AudioConst.presetList.clear()
        AudioConst.localEffects.clear()
    }
}
