/*
 * Holds one audio-effect setup as two flat arrays plus a background-track name and volume, and
 * publishes the integer indices and float presets that callers use to address those arrays. Each
 * instance starts from its own copies of DEFAULTKEYS (10 slots, all 0) and DEFAULTVALUES (40
 * slots, all -3154.0f), and callers read and write those arrays in place through getKeys and
 * getValues. The static block assigns the non-final index fields, builds the default arrays and
 * only then constructs the Companion instance. Companion repeats the same numbers as static fields
 * and getters for Kotlin callers.
 */
package com.vf.voice.changer.funny.sound.effect.music.audio;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

/**
 * Serializable writes only the instance state (keys, values, bgm, bgmvolume); none of the static
 * constants travel with a serialized object.
 */
public final class FmodOptions implements Serializable, Cloneable {

    /**
     * Single shared instance, assigned as the final statement of the static block.
     */
    public static final Companion Companion;
    /**
     * Non-final statics are filled in the static block, so a plain read of them before that block
     * has run would see 0.
     */
    private static int DSP_EFFECT_ON;
    /**
     * Stored as an int, but it is used only to fill the float defaults, where it widens exactly to
     * -3154.0f because its magnitude is far below 2^24.
     */
    private static int DISABLED_VALUE;
    private static int DSP_THREE_EQ_MIDGAIN;
    private static int DSP_THREE_EQ_HIGHGAIN;
    private static int DSP_PITCHSHIFT_PITCH;
    private static int DSP_ECHO_DELAY;
    private static int DSP_ECHO_FEEDBACK;
    private static int DSP_ECHO_DRYLEVEL;
    private static int DSP_TREMOLO_SKEW;
    private static int TREMOLO_FREQUENCY;
    private static int DSP_TREMOLO_DEPTH;
    private static int DSP_TREMOLO_DUTY;
    private static int DSP_TREMOLO_PHASE;
    private static int DSP_TREMOLO_SHAPE;
    private static int DSP_TREMOLO_SQUARE;
    private static int DSP_TREMOLO_SPREAD;
    private static int FLANGE_RATE;
    private static int FLANGE_DEPTH;
    private static int FREQUENCY;
    private static int REVERB;
    private static int VOLUMEPROP;
    private static int DSP_DISTORTION_LEVEL;
    private static int FLANGE_MIX;
    private static int FMOD_DSP_TYPE_DISTORTION;
    private static int FMOD_DSP_TYPE_ECHO;
    private static int FMOD_DSP_TYPE_FLANGE;
    private static int FMOD_DSP_TYPE_PITCHSHIFT;
    private static int FMOD_DSP_TYPE_TREMOLO;
    private static int FMOD_DSP_TYPE_CHORUS;
    /**
     * Float presets numbered 1.0 to 24.0 with no gaps or repeats once the six non-final ones (3,
     * 7, 10, 12, 13, 24) are counted alongside the final ones below.
     */
    private static float PADDEDCELL;
    private static float STONEROOM;
    private static float CAVE;
    private static float HANGAR;
    private static float CARPETTEDHALLWAY;
    private static float UNDERWATER;
    /**
     * These final presets are private and have no Companion mirror, so only code inside this class
     * can name them.
     */
    private static final float OFF = 1.0f;
    private static final float GENERIC = 2.0f;
    private static final float ROOM = 4.0f;
    private static final float BATHROOM = 5.0f;
    private static final float LIVINGROOM = 6.0f;
    private static final float AUDITORIUM = 8.0f;
    private static final float CONCERTHALL = 9.0f;
    private static final float ARENA = 11.0f;
    private static final float HALLWAY = 14.0f;
    private static final float STONECORRIDOR = 15.0f;
    private static final float ALLEY = 16.0f;
    private static final float FOREST = 17.0f;
    private static final float CITY = 18.0f;
    private static final float MOUNTAINS = 19.0f;
    private static final float QUARRY = 20.0f;
    private static final float PLAIN = 21.0f;
    private static final float PARKINGLOT = 22.0f;
    private static final float SEWERPIPE = 23.0f;

    /**
     * DSP_EFFECT_OFF is 0 and is the value every keys slot starts with; DSP_EFFECT_ON is 1.
     */
    private static final int DSP_EFFECT_OFF = 0;
    /**
     * Together with the non-final parameter indices, these constants run from 0 to 39 and match
     * the 40 slots of the values array, so each one can index a slot directly; for example
     * FLANGE_MIX = 39 is the last slot.
     */
    private static final int DSP_THREE_EQ_LOWGAIN = 0;
    private static final int DSP_THREE_EQ_LOWCROSSOVER = 3;
    private static final int DSP_THREE_EQ_HIGHCROSSOVER = 4;
    private static final int DSP_THREE_EQ_CROSSOVERSLOPE = 5;
    private static final int DSP_PITCHSHIFT_OVERLAP = 7;
    private static final int DSP_PITCHSHIFT_FFTSIZE = 8;
    private static final int DSP_PITCHSHIFT_MAXCHANNELS = 9;
    private static final int DSP_ECHO_WETLEVEL = 12;
    private static final int ITECHO_LEFTDELAY = 24;
    private static final int ITECHO_RIGHTDELAY = 25;
    private static final int ITECHO_FEEDBACK = 26;
    private static final int DSP_CHORUS_RATE = 27;
    private static final int DSP_CHORUS_MIX = 28;
    private static final int DSP_CHORUS_DEPTH = 29;
    private static final int LOOPPOINTS_WITH_START = 31;
    private static final int LOOPPOINTS_WITH_END = 32;
    private static final int LOOP_COUNT = 33;
    private static final int LOOPABLE = 34;
    private static final int DSP_FADER_GAIN = 37;
    /**
     * The FMOD_DSP_TYPE_* and FMOD_DSP_THREE_EQ constants cover 0 to 9 exactly once each, the same
     * range as the 10 slots of the keys array.
     */
    private static final int FMOD_DSP_TYPE_NORMALIZE = 5;
    private static final int FMOD_DSP_TYPE_ITECHO = 7;
    private static final int FMOD_DSP_TYPE_FADER = 9;
    private static final int FMOD_DSP_THREE_EQ = 0;

    /**
     * Templates only: instances clone them, so these shared arrays are never handed out directly.
     */
    private static final int[] DEFAULTKEYS;
    private static final float[] DEFAULTVALUES;
    /**
     * A fresh copy per instance, so changing one object's keys leaves the template and every other
     * instance untouched.
     */
    private final int[] keys = DEFAULTKEYS.clone();
    /**
     * Per-instance copy of the 40 defaults; a slot still holding -3154.0f has not been given its
     * own value.
     */
    private final float[] values = DEFAULTVALUES.clone();
    /**
     * Null until setBgm is called.
     */
    private String bgm;
    /**
     * Starts at 1.0f; no setter in this class checks or clamps the value.
     */
    private float bgmvolume = 1.0f;

    static {
        // These assignments must come before the default arrays and the Companion instance are
        // built, because both read them.
        DSP_EFFECT_ON = 1;
        DISABLED_VALUE = -3154;
        DSP_THREE_EQ_MIDGAIN = 1;
        DSP_THREE_EQ_HIGHGAIN = 2;
        DSP_PITCHSHIFT_PITCH = 6;
        DSP_ECHO_DELAY = 10;
        DSP_ECHO_FEEDBACK = 11;
        DSP_ECHO_DRYLEVEL = 13;
        DSP_TREMOLO_SKEW = 14;
        TREMOLO_FREQUENCY = 15;
        DSP_TREMOLO_DEPTH = 16;
        DSP_TREMOLO_DUTY = 17;
        DSP_TREMOLO_PHASE = 18;
        DSP_TREMOLO_SHAPE = 19;
        DSP_TREMOLO_SQUARE = 20;
        DSP_TREMOLO_SPREAD = 21;
        FLANGE_RATE = 22;
        FLANGE_DEPTH = 23;
        FREQUENCY = 30;
        REVERB = 35;
        VOLUMEPROP = 36;
        DSP_DISTORTION_LEVEL = 38;
        FLANGE_MIX = 39;
        // Type indices, interleaved with the final ones (0, 5, 7, 9) so that the whole set covers
        // 0 to 9.
        FMOD_DSP_TYPE_DISTORTION = 1;
        FMOD_DSP_TYPE_ECHO = 2;
        FMOD_DSP_TYPE_FLANGE = 3;
        FMOD_DSP_TYPE_PITCHSHIFT = 4;
        FMOD_DSP_TYPE_TREMOLO = 6;
        FMOD_DSP_TYPE_CHORUS = 8;
        PADDEDCELL = 3.0f;
        STONEROOM = 7.0f;
        CAVE = 10.0f;
        HANGAR = 12.0f;
        CARPETTEDHALLWAY = 13.0f;
        UNDERWATER = 24.0f;
        // Ten copies of DSP_EFFECT_OFF, one per type index 0 to 9.
        DEFAULTKEYS = new int[]{DSP_EFFECT_OFF, DSP_EFFECT_OFF, DSP_EFFECT_OFF, DSP_EFFECT_OFF,
                DSP_EFFECT_OFF, DSP_EFFECT_OFF, DSP_EFFECT_OFF, DSP_EFFECT_OFF,
                DSP_EFFECT_OFF, DSP_EFFECT_OFF};
        // Forty copies of DISABLED_VALUE, one per parameter index 0 to 39; adding a parameter
        // index of 40 or above also needs a longer array here, or writes to that index throw
        // ArrayIndexOutOfBoundsException.
        DEFAULTVALUES = new float[]{DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE,
                DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE, DISABLED_VALUE};
        // Placed last so that Companion's static fields are read after every value above has been
        // assigned.
        Companion = new Companion(null);
    }

    /**
     * Object.clone is shallow here: the copy's keys and values fields point to the same arrays as
     * the original, so writing an element through either object changes both, while bgm and
     * bgmvolume are copied per object.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * May return null when no track has been set.
     */
    public final String getBgm() {
        return bgm;
    }

    public final float getBgmvolume() {
        return bgmvolume;
    }

    /**
     * Returns the live array, not a copy, so writes by the caller change this object's settings
     * directly.
     */
    public final int[] getKeys() {
        return keys;
    }

    /**
     * Also the live array; callers write effect parameters into it at the index constants, such as
     * values[FLANGE_RATE] at slot 22.
     */
    public final float[] getValues() {
        return values;
    }


    /**
     * Accepts null and stores it as given.
     */
    public final void setBgm(String bgm) {
        this.bgm = bgm;
    }

    /**
     * Any float is stored, including negative or NaN values.
     */
    public final void setBgmvolume(float bgmvolume) {
        this.bgmvolume = bgmvolume;
    }

    /**
     * Static accessors for the constants. Companion is created last in the static block, so its
     * static fields below do not freeze the non-final fields at their unassigned zero values.
     */
    public static final class Companion {
        // The same constants as static fields, for Kotlin's `import FmodOptions.Companion.X`.
        // They are read when this class initializes, which the static block above makes its last
        // step.
        public static final float CARPETTEDHALLWAY = FmodOptions.CARPETTEDHALLWAY;
        /**
         * Each mirror is a snapshot taken once when Companion initializes; later changes to the
         * outer non-final field would not reach it.
         */
        public static final float CAVE = FmodOptions.CAVE;
        public static final int DSP_DISTORTION_LEVEL = FmodOptions.DSP_DISTORTION_LEVEL;
        public static final int DSP_ECHO_DELAY = FmodOptions.DSP_ECHO_DELAY;
        public static final int DSP_ECHO_DRYLEVEL = FmodOptions.DSP_ECHO_DRYLEVEL;
        public static final int DSP_ECHO_FEEDBACK = FmodOptions.DSP_ECHO_FEEDBACK;
        public static final int DSP_EFFECT_ON = FmodOptions.DSP_EFFECT_ON;
        public static final int DSP_PITCHSHIFT_PITCH = FmodOptions.DSP_PITCHSHIFT_PITCH;
        public static final int DSP_THREE_EQ_HIGHGAIN = FmodOptions.DSP_THREE_EQ_HIGHGAIN;
        public static final int DSP_THREE_EQ_LOWGAIN = FmodOptions.DSP_THREE_EQ_LOWGAIN;
        public static final int DSP_THREE_EQ_MIDGAIN = FmodOptions.DSP_THREE_EQ_MIDGAIN;
        public static final int DSP_TREMOLO_DEPTH = FmodOptions.DSP_TREMOLO_DEPTH;
        public static final int DSP_TREMOLO_DUTY = FmodOptions.DSP_TREMOLO_DUTY;
        public static final int DSP_TREMOLO_PHASE = FmodOptions.DSP_TREMOLO_PHASE;
        public static final int DSP_TREMOLO_SHAPE = FmodOptions.DSP_TREMOLO_SHAPE;
        public static final int DSP_TREMOLO_SKEW = FmodOptions.DSP_TREMOLO_SKEW;
        public static final int DSP_TREMOLO_SPREAD = FmodOptions.DSP_TREMOLO_SPREAD;
        public static final int DSP_TREMOLO_SQUARE = FmodOptions.DSP_TREMOLO_SQUARE;
        public static final int FLANGE_DEPTH = FmodOptions.FLANGE_DEPTH;
        public static final int FLANGE_MIX = FmodOptions.FLANGE_MIX;
        public static final int FLANGE_RATE = FmodOptions.FLANGE_RATE;
        public static final int FMOD_DSP_THREE_EQ = FmodOptions.FMOD_DSP_THREE_EQ;
        public static final int FMOD_DSP_TYPE_CHORUS = FmodOptions.FMOD_DSP_TYPE_CHORUS;
        public static final int FMOD_DSP_TYPE_DISTORTION = FmodOptions.FMOD_DSP_TYPE_DISTORTION;
        public static final int FMOD_DSP_TYPE_ECHO = FmodOptions.FMOD_DSP_TYPE_ECHO;
        public static final int FMOD_DSP_TYPE_FLANGE = FmodOptions.FMOD_DSP_TYPE_FLANGE;
        public static final int FMOD_DSP_TYPE_PITCHSHIFT = FmodOptions.FMOD_DSP_TYPE_PITCHSHIFT;
        public static final int FMOD_DSP_TYPE_TREMOLO = FmodOptions.FMOD_DSP_TYPE_TREMOLO;
        public static final int FREQUENCY = FmodOptions.FREQUENCY;
        public static final float HANGAR = FmodOptions.HANGAR;
        public static final float PADDEDCELL = FmodOptions.PADDEDCELL;
        public static final int REVERB = FmodOptions.REVERB;
        public static final float STONEROOM = FmodOptions.STONEROOM;
        public static final int TREMOLO_FREQUENCY = FmodOptions.TREMOLO_FREQUENCY;
        public static final float UNDERWATER = FmodOptions.UNDERWATER;
        public static final int VOLUMEPROP = FmodOptions.VOLUMEPROP;

        /**
         * Only reachable through the marker constructor below.
         */
        private Companion() {
        }

        /**
         * The marker argument is ignored; the static block passes null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The unqualified name resolves to Companion's own snapshot field, not to the outer field
         * that the other getters read.
         */
        public final float getCARPETTEDHALLWAY() {
            return CARPETTEDHALLWAY;
        }

        /**
         * Like getCARPETTEDHALLWAY, this returns the Companion snapshot, so it stays 10.0f even if
         * the outer CAVE were reassigned.
         */
        public final float getCAVE() {
            return CAVE;
        }

        /**
         * From here on, each getter reads the outer FmodOptions field at call time rather than the
         * snapshot.
         */
        public final int getDSP_DISTORTION_LEVEL() {
            return FmodOptions.DSP_DISTORTION_LEVEL;
        }

        public final int getDSP_ECHO_DELAY() {
            return FmodOptions.DSP_ECHO_DELAY;
        }

        public final int getDSP_ECHO_DRYLEVEL() {
            return FmodOptions.DSP_ECHO_DRYLEVEL;
        }

        public final int getDSP_ECHO_FEEDBACK() {
            return FmodOptions.DSP_ECHO_FEEDBACK;
        }

        public final int getDSP_EFFECT_ON() {
            return FmodOptions.DSP_EFFECT_ON;
        }

        public final int getDSP_PITCHSHIFT_PITCH() {
            return FmodOptions.DSP_PITCHSHIFT_PITCH;
        }

        public final int getDSP_THREE_EQ_HIGHGAIN() {
            return FmodOptions.DSP_THREE_EQ_HIGHGAIN;
        }

        public final int getDSP_THREE_EQ_LOWGAIN() {
            return FmodOptions.DSP_THREE_EQ_LOWGAIN;
        }

        public final int getDSP_THREE_EQ_MIDGAIN() {
            return FmodOptions.DSP_THREE_EQ_MIDGAIN;
        }

        public final int getDSP_TREMOLO_DEPTH() {
            return FmodOptions.DSP_TREMOLO_DEPTH;
        }

        public final int getDSP_TREMOLO_DUTY() {
            return FmodOptions.DSP_TREMOLO_DUTY;
        }

        public final int getDSP_TREMOLO_PHASE() {
            return FmodOptions.DSP_TREMOLO_PHASE;
        }

        public final int getDSP_TREMOLO_SHAPE() {
            return FmodOptions.DSP_TREMOLO_SHAPE;
        }

        public final int getDSP_TREMOLO_SKEW() {
            return FmodOptions.DSP_TREMOLO_SKEW;
        }

        public final int getDSP_TREMOLO_SPREAD() {
            return FmodOptions.DSP_TREMOLO_SPREAD;
        }

        public final int getDSP_TREMOLO_SQUARE() {
            return FmodOptions.DSP_TREMOLO_SQUARE;
        }

        public final int getFLANGE_DEPTH() {
            return FmodOptions.FLANGE_DEPTH;
        }

        public final int getFLANGE_MIX() {
            return FmodOptions.FLANGE_MIX;
        }

        public final int getFLANGE_RATE() {
            return FmodOptions.FLANGE_RATE;
        }

        public final int getFMOD_DSP_THREE_EQ() {
            return FmodOptions.FMOD_DSP_THREE_EQ;
        }

        public final int getFMOD_DSP_TYPE_CHORUS() {
            return FmodOptions.FMOD_DSP_TYPE_CHORUS;
        }

        public final int getFMOD_DSP_TYPE_DISTORTION() {
            return FmodOptions.FMOD_DSP_TYPE_DISTORTION;
        }

        public final int getFMOD_DSP_TYPE_ECHO() {
            return FmodOptions.FMOD_DSP_TYPE_ECHO;
        }

        public final int getFMOD_DSP_TYPE_FLANGE() {
            return FmodOptions.FMOD_DSP_TYPE_FLANGE;
        }

        public final int getFMOD_DSP_TYPE_PITCHSHIFT() {
            return FmodOptions.FMOD_DSP_TYPE_PITCHSHIFT;
        }

        public final int getFMOD_DSP_TYPE_TREMOLO() {
            return FmodOptions.FMOD_DSP_TYPE_TREMOLO;
        }

        /**
         * Returns 30, an index into the values array, not a rate in hertz.
         */
        public final int getFREQUENCY() {
            return FmodOptions.FREQUENCY;
        }

        public final float getHANGAR() {
            return FmodOptions.HANGAR;
        }

        public final float getPADDEDCELL() {
            return FmodOptions.PADDEDCELL;
        }

        /**
         * Returns 35, the values slot where a reverb preset number such as CAVE (10.0f) can be
         * stored.
         */
        public final int getREVERB() {
            return FmodOptions.REVERB;
        }

        public final float getSTONEROOM() {
            return FmodOptions.STONEROOM;
        }

        public final int getTREMOLO_FREQUENCY() {
            return FmodOptions.TREMOLO_FREQUENCY;
        }

        public final float getUNDERWATER() {
            return FmodOptions.UNDERWATER;
        }

        /**
         * Returns 36, the last value-index getter; DSP_FADER_GAIN (37) sits between it and
         * DSP_DISTORTION_LEVEL (38) but has no getter.
         */
        public final int getVOLUMEPROP() {
            return FmodOptions.VOLUMEPROP;
        }
    }
}
