/*
 * Both calls return at once, so their order and repeats don't matter here.
 */
package org.fmod;

import android.content.Context;

/**
 * Stand-in for the Java side of the FMOD audio engine (org.fmod.FMOD from the FMOD Android jar,
 * which can't be had). The real one hands the Context to the native engine before use and lets it
 * go on close; the engine stand-in (stubs/native, loaded by FmodChangeUtils) needs neither.
 */
public class FMOD {
    public static void init(Context context) {
    }

    public static void close() {
    }
}
