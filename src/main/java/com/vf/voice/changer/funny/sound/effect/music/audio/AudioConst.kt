/*
 * Central catalogue for the voice changer's audio data: it maps PCM sample sizes and channel
 * counts to Android AudioFormat constants, picks localized effect names and descriptions, and
 * builds in-memory lists of sound clips, ambient tracks and voice effects on first use. Each
 * effect is an FmodInfo whose fmodOptions hold DSP switches in keys and parameters in values. The
 * list getters fill a private ArrayList the first time they run; later calls only reset play flags
 * and reapply lock state, so the same objects are shared for the life of the process. Lock state
 * comes from loadChangeList, which reads the "changelist" preference or falls back to the bundled
 * def.json asset, and from isPremiumLocked, which combines subscription state with connectivity
 * and whether that fallback was used. Every effect whose lock or icon is updated is matched by id,
 * and that id must appear in both icon maps or an IllegalStateException is thrown.
 */
package com.vf.voice.changer.funny.sound.effect.music.audio

import android.media.AudioFormat
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx
import com.vf.voice.changer.funny.sound.effect.music.R
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.CARPETTEDHALLWAY
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.CAVE
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_DISTORTION_LEVEL
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_ECHO_DELAY
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_ECHO_DRYLEVEL
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_ECHO_FEEDBACK
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_EFFECT_ON
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_PITCHSHIFT_PITCH
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_THREE_EQ_HIGHGAIN
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_THREE_EQ_LOWGAIN
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_THREE_EQ_MIDGAIN
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_TREMOLO_DEPTH
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_TREMOLO_DUTY
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_TREMOLO_PHASE
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_TREMOLO_SHAPE
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_TREMOLO_SKEW
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_TREMOLO_SPREAD
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.DSP_TREMOLO_SQUARE
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FLANGE_DEPTH
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FLANGE_MIX
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FLANGE_RATE
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FMOD_DSP_THREE_EQ
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FMOD_DSP_TYPE_CHORUS
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FMOD_DSP_TYPE_DISTORTION
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FMOD_DSP_TYPE_ECHO
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FMOD_DSP_TYPE_FLANGE
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FMOD_DSP_TYPE_PITCHSHIFT
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FMOD_DSP_TYPE_TREMOLO
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.FREQUENCY
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.HANGAR
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.PADDEDCELL
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.REVERB
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.STONEROOM
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.TREMOLO_FREQUENCY
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.UNDERWATER
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodOptions.Companion.VOLUMEPROP
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager
import com.vf.voice.changer.funny.sound.effect.music.util.AppUtils
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil
import com.vf.voice.changer.funny.sound.effect.music.util.Logger
import com.vf.voice.changer.funny.sound.effect.music.util.NetworkUtil
import java.util.Locale

/**
 * Singleton holder, so every list built here is process-wide state: whatever one screen mutates on
 * an FmodInfo (play, isLocked, item_icon_res_id, isNew) is seen by every other caller of the same
 * getter.
 */
object AudioConst {
    private var TAG = "AudioConst"
    private const val delayMillis = 1000
    private const val maxCount = 100
    /**
     * Set only inside loadChangeList when the "changelist" preference is missing or empty. Nothing
     * in this object ever resets it, so after the first asset fallback it stays true until the
     * process restarts and keeps feeding the offline branch of isPremiumLocked.
     */
    private var usingAssetFallback = false
    /**
     * Normal icon for each effect id, used when an effect is shown unlocked. Its key set must
     * match blurIconMap exactly, because both refresh paths look an id up in one map or the other
     * and throw when the id is absent. Ids 2, 24, 25 and 26 have no entry, so no effect may be
     * given those ids unless icons are added here and in blurIconMap.
     */
    val voiceIconMap: Map<Int, Int> = mapOf(
        1 to R.drawable.ico_vader,
        3 to R.drawable.ico_transfprmer,
        4 to R.drawable.ico_slow,
        5 to R.drawable.ico_minions,
        6 to R.drawable.ico_man,
        7 to R.drawable.ico_woman,
        8 to R.drawable.ico_fast,
        9 to R.drawable.ico_echo,
        10 to R.drawable.ico_chorus,
        11 to R.drawable.ico_windy,
        12 to R.drawable.ico_magic_rain,
        13 to R.drawable.ico_sea,
        14 to R.drawable.ico_market,
        15 to R.drawable.ico_allen,
        16 to R.drawable.ico_whiper,
        17 to R.drawable.ico_magic_cave,
        18 to R.drawable.ico_ghost,
        19 to R.drawable.ico_ironman,
        20 to R.drawable.ico_joker,
        21 to R.drawable.ico_hulk,
        22 to R.drawable.ico_walkingdead,
        23 to R.drawable.ico_thanos,
        28 to R.drawable.ico_batman,
        29 to R.drawable.ico_captain,
        30 to R.drawable.ico_groot,
        27 to R.drawable.ico_pikachu
    )
    private var playMode = 1
    /**
     * Blurred counterpart of voiceIconMap, keyed by the same effect ids. It is applied when
     * isPremiumLocked says premium content is unavailable. Adding an effect id to one map but not
     * the other makes the lock refresh throw IllegalStateException("out of index") for that id.
     */
    val blurIconMap: Map<Int, Int> = mapOf(
        1 to R.drawable.ico_vader_blur,
        3 to R.drawable.ico_transfprmer_blur,
        4 to R.drawable.ico_slow_blur,
        5 to R.drawable.ico_minions_blur,
        6 to R.drawable.ico_man_blur,
        7 to R.drawable.ico_woman_blur,
        8 to R.drawable.ico_fast_blur,
        9 to R.drawable.ico_echo_blur,
        10 to R.drawable.ico_chorus_blur,
        11 to R.drawable.ico_windy_blur,
        12 to R.drawable.ico_magic_rain_blur,
        13 to R.drawable.ico_sea_blur,
        14 to R.drawable.ico_market_blur,
        15 to R.drawable.ico_allen_blur,
        16 to R.drawable.ico_whiper_blur,
        17 to R.drawable.ico_magic_cave_blur,
        18 to R.drawable.ico_ghost_blur,
        19 to R.drawable.ico_ironman_blur,
        20 to R.drawable.ico_joker_blur,
        21 to R.drawable.ico_hulk_blur,
        22 to R.drawable.ico_walkingdead_blur,
        23 to R.drawable.ico_thanos_blur,
        28 to R.drawable.ico_batman_blur,
        29 to R.drawable.ico_captain_blur,
        30 to R.drawable.ico_groot_blur,
        27 to R.drawable.ico_pikachu_blur
    )
    private var channelCount = 2
    private var sampleRate = 48000

    /**
     * Maps a PCM sample width in bytes to an AudioFormat encoding. Only 1 gives 8-bit; every other
     * value, including 0, 3 or 4, falls through to 16-bit. For example, getEncoding(2) and
     * getEncoding(4) both return ENCODING_PCM_16BIT.
     */
    fun getEncoding(bytesPerSample: Int) =
        when (bytesPerSample) {
            1 -> AudioFormat.ENCODING_PCM_8BIT
            else -> {
                AudioFormat.ENCODING_PCM_16BIT
            }
        }

    /**
     * Maps a channel count to a recording channel mask (CHANNEL_IN_*, not the CHANNEL_OUT_* masks
     * used for playback). Only exactly 2 gives stereo; 1, 0 and counts above 2 such as 6 all
     * return CHANNEL_IN_MONO.
     */
    fun getChannelConfig(channelCount: Int) =
        when (channelCount) {
            2 -> AudioFormat.CHANNEL_IN_STEREO
            else -> {
                AudioFormat.CHANNEL_IN_MONO
            }
        }

    /**
     * Returns the display name for an effect. Online effects pick from the localVoiceNames map by
     * locale; offline effects return localVoiceName directly. An online effect whose map is null
     * yields the empty string.
     */
    fun getVoiceName(info: FmodInfo): String {
        var string: String = "";
        if (info.isOnline) {
            info.apply {
                val names = localVoiceNames
                if (names != null) {
                    // Language and country are both lowercased with the default locale so they
                    // match lowercase map keys. For example, a de-AT device gives languageCode
                    // "de" and countryCode "at".
                    val language: String = Locale.getDefault().getLanguage()
                    val languageCode: String = language.lowercase(Locale.getDefault())
                    val country: String = Locale.getDefault().getCountry()
                    val countryCode: String = country.lowercase(Locale.getDefault())
                    Logger.d(
                        TAG,
                        "onBindViewHolder setTitle language:$languageCode,country:$countryCode"
                    )
                    // Taiwan is special-cased: with countryCode "tw" the English name is used even
                    // when the map has a "zh" entry. Every other country looks the name up by
                    // language code only, so en-US and en-GB both read the "en" key.
                    if ("tw" == countryCode) {
                        string = names["en"] ?: "";
                    } else {
                        string = names[languageCode] ?: "";
                    }
                    // Second fallback: a missing key or a stored empty string both leave string
                    // empty, so the English entry is tried. For example, a fr-FR device with names
                    // = {"en": "Echo"} returns "Echo". If "en" is missing too, the result is "".
                    if (TextUtils.isEmpty(string)) {
                        string = names["en"] ?: "";
                    }
                }
            }
        } else {
            // Offline effects are not localized here; localVoiceName was already resolved from
            // string resources when the effect was built in refreshLocalEffects or
            // getPresetEffects.
            string = info.localVoiceName
        }
        return string;
    }
    /**
     * Same locale selection as getVoiceName, applied to the onlineContents map. For offline
     * effects it returns localVoiceName, the name, and not any content text, so callers get the
     * title for built-in effects.
     */
    fun getVoiceContent(info: FmodInfo): String {
        var string: String = "";
        if (info.isOnline) {
            info.apply {
                val contents = onlineContents
                // A null onlineContents map leaves the result as the empty string, even when the
                // effect is online.
                if (contents != null) {
                    val language: String = Locale.getDefault().getLanguage()
                    val languageCode: String = language.lowercase(Locale.getDefault())
                    val country: String = Locale.getDefault().getCountry()
                    val countryCode: String = country.lowercase(Locale.getDefault())
                    Logger.d(
                        TAG,
                        "onBindViewHolder setTitle language:$languageCode,country:$countryCode"
                    )
                    // As in getVoiceName, Taiwan always takes the English entry. Other regions use
                    // the language code as the key.
                    if ("tw" == countryCode) {
                        string = contents["en"] ?: "";
                    } else {
                        string = contents[languageCode] ?: "";
                    }
                    // Falls back to English when the locale key is missing or maps to an empty
                    // string. A locale whose language is not in the map and with no "en" entry
                    // returns "".
                    if (TextUtils.isEmpty(string)) {
                        string = contents["en"] ?: "";
                    }
                }
            }
        } else {
            // Offline path: returns the same name string getVoiceName would return for this
            // effect.
            string = info.localVoiceName
        }
        return string;
    }
    /**
     * Recomputed on every read from the current default locale, so it follows a locale change
     * without needing a restart.
     */
    val isLatinRegion: Boolean
        get() {
            val country: String = Locale.getDefault().getCountry()
            val countryCode: String = country.lowercase(Locale.getDefault())
            // Only the country code is compared, never the language. A device set to es-MX gives
            // "mx" and returns false, while en-US returns true through "us".
            return "us" == countryCode || "en" == countryCode || "cn" == countryCode || "es" == countryCode || "pt" == countryCode
        }
    /**
     * Backing list for soundList, filled once on first access and then returned as the same
     * instance.
     */
    private val funnySounds = ArrayList<SoundyInfo>()
    /**
     * Declared but not filled or read anywhere in this object.
     */
    private val soundyCache = ArrayList<SoundyInfo>()
    /**
     * Backing list for relaxioList. Which entries it holds is decided once, on the first access in
     * a process.
     */
    private val relaxSoundList = ArrayList<SoundyInfo>()
    /**
     * Backing list for getPresetEffects. It is internal, so other code in the module can read or
     * change the same instances that the lock refresh later updates.
     */
    internal val presetList = ArrayList<FmodInfo>()
    /**
     * Backing list for refreshLocalEffects, shared in the same way as presetList.
     */
    internal val localEffects = ArrayList<FmodInfo>()
    /**
     * True in two cases: a subscription exists but is no longer valid, or the device is offline
     * and the lock data came from the bundled asset. Because && binds tighter than ||, this is
     * (subscribed && !valid) || (!connected && usingAssetFallback). For example, no subscription
     * while online gives false; no subscription while offline after a fallback gives true.
     */
    fun isPremiumLocked(): Boolean {
        // Connectivity is checked on every call, so the same effect can switch between blurred and
        // normal icons when the network drops or returns between refreshes.
        return BillingManager.isSubscribed() && !BillingManager.isSubscriptionValid() ||
                (!NetworkUtil.isConnected(ApplicationEx.getInstance()) && usingAssetFallback)
    }

    /**
     * Fixed list of one-shot funny sounds. The first SoundyInfo argument runs from 0 to 11 in list
     * order, so it equals each item's index. Entries pair a drawable, a title string and an
     * asset-style file name, with 0 as the last argument.
     */
    val soundList: List<SoundyInfo>
        get() {
            // Lazy fill: the twelve entries are added only while the list is empty. Later reads
            // return the same ArrayList without copying it, so changes a caller makes to an item
            // persist.
            if (funnySounds.isEmpty()) {
                funnySounds.add(
                    SoundyInfo(
                        0,
                        R.drawable.alarm,
                        R.string.funny_alarm,
                        "alarm",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        1,
                        R.drawable.cep_telefonu,
                        R.string.funny_call_phone,
                        "cep_telefonu",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        2,
                        R.drawable.ev_telefonu,
                        R.string.funny_telephone_call,
                        "ev_telefonu",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        3,
                        R.drawable.kirbac,
                        R.string.funny_whip,
                        "kirbac",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        4,
                        R.drawable.kahkaha,
                        R.string.funny_laughing,
                        "kahkaha",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        5,
                        R.drawable.sneeze1,
                        R.string.funny_cough,
                        "sneeze1",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        6,
                        R.drawable.makineli_silah,
                        R.string.funny_tommy,
                        "makineli_silah",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        7,
                        R.drawable.fart,
                        R.string.funny_breaks_wind,
                        "fart",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        8,
                        R.drawable.pistol,
                        R.string.funny_shoot,
                        "pistol",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        9,
                        R.drawable.thunder,
                        R.string.funny_thunder,
                        "thunder",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        10,
                        R.drawable.bell1,
                        R.string.funny_ring,
                        "bell1",
                        0
                    )
                )
                funnySounds.add(
                    SoundyInfo(
                        11,
                        R.drawable.telsiz,
                        R.string.funny_interphone,
                        "telsiz",
                        0
                    )
                )
            }
            // Returned as a read-only List view of the mutable backing list, not a copy.
            return funnySounds
        }

    /**
     * Ambient relax tracks, built once. The arguments are icon, background drawable, title string,
     * sound name, 0, false, background drawable again, a flag, a remote background image address
     * and, when the flag is true, a remote audio address and one more string. The flag is false
     * exactly for the entries that carry only the image address.
     */
    val relaxioList: List<SoundyInfo>
        get() {
            // Only the first call in a process builds the list, so the branch taken below is fixed
            // until restart even if the version checks would later answer differently.
            if (relaxSoundList.isEmpty()) {
                // Read only to choose the branch below. The list contents do not depend on it
                // otherwise.
                var version = AppUtils.getVersionCode(ApplicationEx.getInstance())
                // Both conditions must hold: a version change reported by AppUtils and a version
                // code of exactly 4. In that case this branch gives ten entries with rain, rain in
                // forest and lake first and flag false. Any other combination, for example version
                // 5 with a change, takes the else branch.
                if (AppUtils.isVersionChanged() && version == 4) {
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_rain,
                            R.drawable.bg_rain1,
                            R.string.relax_rain_main,
                            "rain_main",
                            0,
                            false,
                            R.drawable.bg_rain1,
                            false,
                            "https://media.relaxsounds.example/vf/relax/bg_rain1.png"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_raininf,
                            R.drawable.bg_rif,
                            R.string.relax_rain_in_forest_main,
                            "rain_in_forest_main",
                            0,
                            false,
                            R.drawable.bg_rif,
                            false,
                            "https://media.relaxsounds.example/vf/relax/bg_rif.png"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_lake,
                            R.drawable.bg_lake,
                            R.string.relax_lake,
                            "lake",
                            0,
                            false,
                            R.drawable.bg_lake,
                            false,
                            "https://media.relaxsounds.example/vf/relax/bg_lake.png"
                        )
                    )
                    // From here on, entries in this branch pass true and the two extra trailing
                    // strings. The ocean entry is identical in both branches.
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_ocean,
                            R.drawable.bg_ocean,
                            R.string.relax_ocean_main,
                            "ocean_main",
                            0,
                            false,
                            R.drawable.bg_ocean,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_ocean.png",
                            "https://media.relaxsounds.example/vf/relax/ocean_main.ogg",
                            "609a33ba086c4487c9c234504a2a37fc"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_desert,
                            R.drawable.bg_desert,
                            R.string.relax_desert,
                            "desert",
                            0,
                            false,
                            R.drawable.bg_desert,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_desert.png",
                            "https://media.relaxsounds.example/vf/relax/desert.ogg",
                            "1f077f4582c8a3ddc465e0f841d4ac13"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_cave,
                            R.drawable.bg_cave,
                            R.string.relax_cave_main,
                            "cave_main",
                            0,
                            false,
                            R.drawable.bg_cave,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_cave.png",
                            "https://media.relaxsounds.example/vf/relax/cave_main.ogg",
                            "dd1fa07feab27b912e59fd37a3e2e4ea"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_wc,
                            R.drawable.bg_wc,
                            R.string.relax_winter_main,
                            "winter_main",
                            0,
                            false,
                            R.drawable.bg_wc,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_wc.png",
                            "https://media.relaxsounds.example/vf/relax/winter_main.ogg",
                            "1a57466c0b4b078a08a2e87eb2fb1d63"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_aw,
                            R.drawable.bg_aw,
                            R.string.relax_autumn_forest_main,
                            "autumn_forest_main",
                            0,
                            false,
                            R.drawable.bg_aw,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_aw.png",
                            "https://media.relaxsounds.example/vf/relax/autumn_forest_main.ogg",
                            "7ff0f01ad0e45474549d6ec98aac0134"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_vcreek,
                            R.drawable.bg_vc,
                            R.string.relax_creek,
                            "creek",
                            0,
                            false,
                            R.drawable.bg_vc,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_vc.png",
                            "https://media.relaxsounds.example/vf/relax/creek.ogg",
                            "32a9682978effa37e85c6fc5ba1d54b9"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_night,
                            R.drawable.bg_night1,
                            R.string.relax_night_main,
                            "night_main",
                            0,
                            false,
                            R.drawable.bg_night1,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_night1.png",
                            "https://media.relaxsounds.example/vf/relax/night_main.ogg",
                            "2c04e80fbe42c4687f6605527a8ff29b"
                        )
                    )
                } else {
                    // Default branch: also ten entries, but rain, desert and cave come first with
                    // flag false and no audio address, while rain in forest and lake move behind
                    // them with flag true. Only the position and the flag of these five entries
                    // differ from the first branch.
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_rain,
                            R.drawable.bg_rain1,
                            R.string.relax_rain_main,
                            "rain_main",
                            0,
                            false,
                            R.drawable.bg_rain1,
                            false,
                            "https://media.relaxsounds.example/vf/relax/bg_rain1.png"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_desert,
                            R.drawable.bg_desert,
                            R.string.relax_desert,
                            "desert",
                            0,
                            false,
                            R.drawable.bg_desert,
                            false,
                            "https://media.relaxsounds.example/vf/relax/bg_desert.png"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_cave,
                            R.drawable.bg_cave,
                            R.string.relax_cave_main,
                            "cave_main",
                            0,
                            false,
                            R.drawable.bg_cave,
                            false,
                            "https://media.relaxsounds.example/vf/relax/bg_cave.png"
                        )
                    )
                    // Same sound as in the first branch, but here it carries the audio address and
                    // the extra string, which the first branch does not give it.
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_raininf,
                            R.drawable.bg_rif,
                            R.string.relax_rain_in_forest_main,
                            "rain_in_forest_main",
                            0,
                            false,
                            R.drawable.bg_rif,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_rif.png",
                            "https://media.relaxsounds.example/vf/relax/rain_in_forest_main.ogg",
                            "3546e4d13367f1bfe15a6cb5b502a02"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_lake,
                            R.drawable.bg_lake,
                            R.string.relax_lake,
                            "lake",
                            0,
                            false,
                            R.drawable.bg_lake,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_lake.png",
                            "https://media.relaxsounds.example/vf/relax/lake.ogg",
                            "fa4d3512c9e8230b752aa16f3eedb9a5"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_ocean,
                            R.drawable.bg_ocean,
                            R.string.relax_ocean_main,
                            "ocean_main",
                            0,
                            false,
                            R.drawable.bg_ocean,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_ocean.png",
                            "https://media.relaxsounds.example/vf/relax/ocean_main.ogg",
                            "609a33ba086c4487c9c234504a2a37fc"
                        )
                    )

                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_wc,
                            R.drawable.bg_wc,
                            R.string.relax_winter_main,
                            "winter_main",
                            0,
                            false,
                            R.drawable.bg_wc,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_wc.png",
                            "https://media.relaxsounds.example/vf/relax/winter_main.ogg",
                            "1a57466c0b4b078a08a2e87eb2fb1d63"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_aw,
                            R.drawable.bg_aw,
                            R.string.relax_autumn_forest_main,
                            "autumn_forest_main",
                            0,
                            false,
                            R.drawable.bg_aw,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_aw.png",
                            "https://media.relaxsounds.example/vf/relax/autumn_forest_main.ogg",
                            "7ff0f01ad0e45474549d6ec98aac0134"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_vcreek,
                            R.drawable.bg_vc,
                            R.string.relax_creek,
                            "creek",
                            0,
                            false,
                            R.drawable.bg_vc,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_vc.png",
                            "https://media.relaxsounds.example/vf/relax/creek.ogg",
                            "32a9682978effa37e85c6fc5ba1d54b9"
                        )
                    )
                    relaxSoundList.add(
                        SoundyInfo(
                            R.drawable.ico_night,
                            R.drawable.bg_night1,
                            R.string.relax_night_main,
                            "night_main",
                            0,
                            false,
                            R.drawable.bg_night1,
                            true,
                            "https://media.relaxsounds.example/vf/relax/bg_night1.png",
                            "https://media.relaxsounds.example/vf/relax/night_main.ogg",
                            "2c04e80fbe42c4687f6605527a8ff29b"
                        )
                    )
                }
            }
            // Returns the cached list. Items are shared, so per-item changes made by callers stay
            // visible to later readers.
            return relaxSoundList
        }

    /**
     * True as soon as the "dataList" key exists in voicePrefs, even if its value is an empty
     * string. Its content is never parsed here.
     */
    val hasSavedDataList: Boolean
        get() = ApplicationEx.getInstance().voicePrefs.getString(
            "dataList", null
        ) != null
    /**
     * Backing list for fmodInfoList, filled only by loadDefaultFmodList.
     */
    private val fmodInfos = ArrayList<FmodInfo>()

    /**
     * Returns the cached effect list with every play flag cleared, so no item appears to be
     * playing when a screen shows it again. While the list is empty, each read calls
     * loadDefaultFmodList again.
     */
    val fmodInfoList: List<FmodInfo>
        get() {
            if (fmodInfos.isNotEmpty()) {
                // Resetting play keeps at most zero items marked as playing after a reload,
                // because the objects are the same ones a previous screen may have left playing.
                for (fmodInfo in fmodInfos) {
                    fmodInfo.play = false
                }
            } else {
                // With the built-in text below, this call leaves fmodInfos empty, so every read of
                // fmodInfoList while it stays empty reparses the same text.
                loadDefaultFmodList()
            }
            return fmodInfos
        }

    /**
     * Rebuilds fmodInfos from an embedded JSON array, keeping only entries whose isShow is true.
     * It clears the list only after parsing succeeds; a Gson parse exception would propagate to
     * the caller, since nothing here catches it.
     */
    fun loadDefaultFmodList() {
        //add from local
        // the stored list is not read; the built-in default below is parsed
        ApplicationEx.getInstance().voicePrefs
        // Three entries with ids 5, 6 and 7. Each has isShow false and isLocked true, so the
        // filter below keeps none of them.
        val json: String =
            "[{\"id\":5,\"onlineContents\":[],\"localVoiceNames\":\"\",\"icon\":\"\",\"localVoiceName\":\"\",\"item_icon_res_id\":0,\"item_content_res_id\":0,\"onlineContent\":\"\",\"isOnline\":false,\"m_param\":0,\"isShow\":false,\"fmodOptions\":\"\",\"isNative\":false,\"mSampleRateInHZ\":100,\"isLocked\":true},{\"id\":6,\"onlineContents\":[],\"localVoiceNames\":\"\",\"icon\":\"\",\"localVoiceName\":\"\",\"item_icon_res_id\":0,\"item_content_res_id\":0,\"onlineContent\":\"\",\"isOnline\":false,\"m_param\":0,\"isShow\":false,\"fmodOptions\":\"\",\"isNative\":false,\"mSampleRateInHZ\":100,\"isLocked\":true},{\"id\":7,\"onlineContents\":[],\"localVoiceNames\":\"\",\"icon\":\"\",\"localVoiceName\":\"\",\"item_icon_res_id\":0,\"item_content_res_id\":0,\"onlineContent\":\"\",\"isOnline\":false,\"m_param\":0,\"isShow\":false,\"fmodOptions\":\"\",\"isNative\":false,\"mSampleRateInHZ\":100,\"isLocked\":true}]"
        // Always true for this constant; the check would only matter if the text came from a
        // variable source.
        if (!json.isEmpty()) {
            val infos: List<FmodInfo> =
                GsonBuilder().create().fromJson(
                    json,
                    object : TypeToken<List<FmodInfo>>() {}.type
                )
            fmodInfos.clear()
            // Entries are kept in their JSON order. An empty array simply leaves fmodInfos
            // cleared.
            if (infos.isNotEmpty()) {
                for (info in infos) {
                    // Only visible entries survive. For example, an array whose ids 5 and 7 have
                    // isShow true and id 6 has false yields [5, 7].
                    if (info.isShow) {
                        fmodInfos.add(info)
                    }
                }
            }
        }
    }

    /**
     * Produces a fresh list of visible FmodInfo records used only to copy lock state onto the
     * built-in effects by id. The preference "changelist" is preferred; the asset is the fallback.
     * Every call reparses, so each refresh sees the latest stored value.
     */
    fun loadChangeList(): ArrayList<FmodInfo> {
        //add from local
        var json: String? =
            ApplicationEx.getInstance().voicePrefs.getString(
                "changelist",
                null
            )
        val localList: ArrayList<FmodInfo> = ArrayList<FmodInfo>()
        // A missing key and a stored empty string are treated alike and both trigger the asset
        // fallback.
        if (json == null || json.isEmpty()) {
            // Set before the asset is read, so even if reading or parsing then fails,
            // isPremiumLocked treats the data as coming from the fallback.
            usingAssetFallback = true
            // After this the text comes from def.json shipped with the app, so lock state can be
            // computed without any stored preference.
            json = DensityUtil.readAsset("def.json", ApplicationEx.getInstance())
        }
        // Any exception while parsing or filtering is swallowed, so callers get an empty list and
        // no effect is matched. The refresh loops then leave isLocked and icons as they were.
        try {
            val localList1: List<FmodInfo> =
                Gson().fromJson(json, object : TypeToken<List<FmodInfo>>() {}.type)
            localList.clear()
            val items = localList1
            var index = 0
            val count = localList1.size
            // Index loop over the parsed list, filtering in source order. Duplicate ids are kept,
            // and a later duplicate will override an earlier one during matching because each
            // match writes the same fields.
            while (index < count) {
                val fmodInfo = items[index]
                // Hidden records are dropped, so an effect whose record has isShow false is left
                // untouched by the lock refresh, exactly as if it were absent.
                if (fmodInfo.isShow) {
                    localList.add(fmodInfo)
                }
                ++index
            }
        } catch (ignored: Exception) {
        }
        // Always a new ArrayList, never the cached lists above, so callers may modify it freely.
        return localList
    }

    /**
     * Returns the eight built-in background and filter effects (ids 9 to 14, 16 and 17). The first
     * call builds them and applies lock state; later calls clear play and reapply lock state to
     * the same objects. Every id here has entries in both icon maps, so the throws below fire only
     * if an id without icons is added.
     */
    fun refreshLocalEffects(): List<FmodInfo> {
        // Refresh path: runs on every call after the list exists, so the current subscription and
        // network state are reapplied each time the screen asks for the list.
        if (localEffects.isNotEmpty()) {
            for (fmodInfo in localEffects) {
                fmodInfo.play = false
            }
            // Loaded once per refresh and reused for every effect below, instead of rereading
            // preferences inside the loop.
            val changeList = loadChangeList()
            for (fmodInfo in localEffects) {
                // Nested scan over all records. If two records share an id, the last one processed
                // decides the effect's lock.
                changeList.forEach {
                    if (it.id == fmodInfo.id) {
                        // Only locks when premium is unavailable and no version change is
                        // reported. For example, an expired subscription right after an app update
                        // still leaves the effect unlocked with its normal icon.
                        if (isPremiumLocked() && !AppUtils.isVersionChanged()) {
                            fmodInfo.item_icon_res_id = blurIconMap[fmodInfo.id]
                                ?: throw IllegalStateException("out of index")
                            // The lock value comes from the stored or asset record, so a record
                            // with isLocked false keeps that effect usable even while premium is
                            // unavailable.
                            fmodInfo.isLocked = it.isLocked
                        } else {
                            // Restores the normal icon. This matters because an earlier refresh
                            // may have swapped in the blurred one, and the same object is reused.
                            fmodInfo.item_icon_res_id = voiceIconMap[fmodInfo.id]
                                ?: throw IllegalStateException("out of index")
                            fmodInfo.isLocked = false
                        }
                    }
                }
            }
        } else {
            // First build. Each entry is a new FmodInfo configured with apply, and only its name,
            // icon, m_param and options are set here.
            localEffects.add(FmodInfo().apply {
                isOnline = false
                id = 9
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_echo
                )
                item_icon_res_id = R.drawable.ico_echo
                m_param = 5.toString()
            })
            localEffects.add(FmodInfo().apply {
                isOnline = false
                id = 10
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_chorus
                )
                item_icon_res_id = R.drawable.ico_chorus
                m_param = 6.toString()
            })
            localEffects.add(FmodInfo().apply {
                isOnline = false
                id = 11
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_windy
                )
                item_icon_res_id = R.drawable.ico_windy
                // Entries 11 to 14 use m_param -2 and only set a background track with its own
                // volume (0.1 to 0.3); the DSP-based entries below use -1, while echo and chorus
                // use 5 and 6.
                m_param = (-2).toString()
                fmodOptions.bgm = "file:///android_asset/wind_02.mp3"
                fmodOptions.bgmvolume = 0.3f
            })
            localEffects.add(FmodInfo().apply {
                isOnline = false
                id = 12
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_rain
                )
                item_icon_res_id = R.drawable.ico_magic_rain
                m_param = (-2).toString()
                fmodOptions.bgm = "file:///android_asset/rain_01.mp3"
                fmodOptions.bgmvolume = 0.1f
            })
            localEffects.add(FmodInfo().apply {
                isOnline = false
                id = 13
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_seaside
                )
                item_icon_res_id = R.drawable.ico_sea
                m_param = (-2).toString()
                fmodOptions.bgm = "file:///android_asset/sea_01.mp3"
                fmodOptions.bgmvolume = 0.3f
            })
            localEffects.add(FmodInfo().apply {
                isOnline = false
                id = 14
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_market
                )
                item_icon_res_id = R.drawable.ico_market
                m_param = (-2).toString()
                fmodOptions.bgm = "file:///android_asset/market_01.mp3"
                fmodOptions.bgmvolume = 0.2f
            })
            localEffects.add(FmodInfo().apply {
                isOnline = false
                id = 16
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_whisper
                )
                item_icon_res_id = R.drawable.ico_whiper
                m_param = (-1).toString()
                // Options work as two maps: keys turns a DSP unit on with DSP_EFFECT_ON, and
                // values supplies its parameters plus the global FREQUENCY and REVERB settings. A
                // parameter written to values without its unit switched on in keys has no switch
                // entry here.
                fmodOptions.apply {
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    values[DSP_THREE_EQ_HIGHGAIN] = -45f
                    values[DSP_THREE_EQ_MIDGAIN] = -15f
                    values[DSP_THREE_EQ_LOWGAIN] = 5f
                    values[DSP_PITCHSHIFT_PITCH] = 1.11f
                    values[FREQUENCY] = 0.9f
                    values[REVERB] = CARPETTEDHALLWAY
                }//add keys and values
            })
            localEffects.add(FmodInfo().apply {
                isOnline = false
                id = 17
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_cave
                )
                item_icon_res_id = R.drawable.ico_magic_cave
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_ECHO] = DSP_EFFECT_ON
                    values[DSP_ECHO_DELAY] = 800f
                    values[DSP_ECHO_FEEDBACK] = 30f
                    values[DSP_ECHO_DRYLEVEL] = -50f
                    values[FREQUENCY] = 1.0f
                    values[REVERB] = CAVE
                }
            })
            // Lock state is applied once right after building. Unlike the refresh branch, this
            // path never writes voiceIconMap icons, because each effect was just created with its
            // normal icon.
            val changeList = loadChangeList()
            localEffects.forEach {
                changeList.forEach { c ->
                    if (c.id == it.id) {
                        // Same premium-and-version test as the refresh branch. For a match that is
                        // not locked, isNew is set, which the refresh branch never does, so only
                        // effects matched on the first build get that flag.
                        if (isPremiumLocked() && !AppUtils.isVersionChanged()) {
                            it.item_icon_res_id = blurIconMap[it.id]
                                ?: throw IllegalStateException("out of index")
                            it.isLocked = c.isLocked
                        } else {
                            // Effects without a matching record skip this block entirely and keep
                            // their default isLocked and isNew values from FmodInfo.
                            it.isLocked = false
                            it.isNew = true
                        }
                    }
                }
            }
        }
        // Returns the internal list itself, so callers see later refresh updates on the same
        // objects.
        return localEffects
    }

    /**
     * Returns the eighteen character presets. The first call builds them and applies lock state;
     * later calls reset play and reapply locks. Every id built below (1, 3 to 8, 15, 18 to 23 and
     * 27 to 30) has icons in both maps.
     */
    fun getPresetEffects(): List<FmodInfo> {
        val length = presetList.size / 2
        // Refresh path for an existing list, mirroring refreshLocalEffects.
        if (presetList.isNotEmpty()) {
            for (fmodInfo in presetList) {
                fmodInfo.play = false
            }
            // One read of the change records per refresh, shared by all presets.
            val changeList = loadChangeList()
            for (fmodInfo in presetList) {
                changeList.forEach {
                    if (it.id == fmodInfo.id) {
                        // Here the lock depends only on isPremiumLocked; unlike the first-build
                        // branch, it does not also require that no version change is reported. So
                        // right after an update, a refresh can lock an effect that the first build
                        // left unlocked.
                        if (isPremiumLocked()) {
                            fmodInfo.item_icon_res_id = blurIconMap[fmodInfo.id]
                                ?: throw IllegalStateException("out of index")
                            // Copies the record's lock flag; the blurred icon is set whether or
                            // not that flag is true.
                            fmodInfo.isLocked = it.isLocked
                        } else {
                            fmodInfo.item_icon_res_id = voiceIconMap[fmodInfo.id]
                                ?: throw IllegalStateException("out of index")
                            fmodInfo.isLocked = false
                        }
                    }
                }

            }
        } else {

            // First build. Presets share the options model of local effects and add
            // item_content_res_id and item_bg_res_id for the description and the circular
            // background; several presets leave these unset.
            presetList.add(FmodInfo().apply {
                isOnline = false
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_dark
                )
                id = 1
                item_icon_res_id = R.drawable.ico_vader
                item_content_res_id = R.string.txt_effect_vader
                item_bg_res_id = R.drawable.circle_7e66ff
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_ECHO] = DSP_EFFECT_ON
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_FLANGE] = DSP_EFFECT_ON
                    values[DSP_ECHO_DELAY] = 25.0f
                    values[DSP_ECHO_FEEDBACK] = 60.0f
                    values[DSP_PITCHSHIFT_PITCH] = 0.62f
                    values[DSP_THREE_EQ_HIGHGAIN] = 3.0f
                    values[FLANGE_DEPTH] = 0.5f
                    values[FLANGE_RATE] = 5.0f
                    values[FREQUENCY] = 0.85f
                    values[VOLUMEPROP] = 1.2f
                }
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                localVoiceName =
                    ApplicationEx.getInstance().getString(R.string.title_effect_hulk)
                item_content_res_id = R.string.txt_effect_hulk
                id = 21
                item_icon_res_id = R.drawable.ico_hulk
                item_bg_res_id = R.drawable.circle_91e140
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_DISTORTION] = DSP_EFFECT_ON

                    values[DSP_PITCHSHIFT_PITCH] = 0.6f
                    values[DSP_THREE_EQ_HIGHGAIN] = -5.0f
                    values[DSP_THREE_EQ_MIDGAIN] = 5.0f
                    values[DSP_THREE_EQ_LOWGAIN] = 3.0f
                    values[DSP_DISTORTION_LEVEL] = 0.35f
                    values[FREQUENCY] = 0.9f

                }
            })

            presetList.add(FmodInfo().apply {
                isOnline = false
                localVoiceName =
                    ApplicationEx.getInstance().getString(R.string.title_effect_joker)
                id = 20
                item_icon_res_id = R.drawable.ico_joker
                item_content_res_id = R.string.txt_effect_joker
                item_bg_res_id = R.drawable.circle_2fda7d
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_ECHO] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_FLANGE] = DSP_EFFECT_ON
                    values[DSP_ECHO_DELAY] = 30.0f
                    values[DSP_ECHO_FEEDBACK] = 60.0f
                    values[DSP_PITCHSHIFT_PITCH] = 0.9f
                    values[FLANGE_RATE] = 2.0f
                    values[REVERB] = PADDEDCELL
                    values[FREQUENCY] = 1.05f
                    values[VOLUMEPROP] = 1.35f
                }
            })

            presetList.add(FmodInfo().apply {
                isOnline = false
                localVoiceName =
                    ApplicationEx.getInstance().getString(R.string.title_effect_zombie)
                item_content_res_id = R.string.txt_effect_zombie
                id = 22
                item_icon_res_id = R.drawable.ico_walkingdead
                item_bg_res_id = R.drawable.circle_5a7bef
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 0.75f
                    values[REVERB] = UNDERWATER
                    values[FREQUENCY] = 0.4f
                    values[VOLUMEPROP] = 1.1f
                }
            })

            presetList.add(FmodInfo().apply {
                isOnline = false
                localVoiceName =
                    ApplicationEx.getInstance().getString(R.string.title_effect_thanos)
                id = 23
                item_content_res_id = R.string.txt_effect_thanos
                item_icon_res_id = R.drawable.ico_thanos
                item_bg_res_id = R.drawable.circle_f5a623
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_FLANGE] = DSP_EFFECT_ON
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_TREMOLO] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 0.75f
                    values[FLANGE_DEPTH] = 0.15f
                    values[FLANGE_RATE] = 0.1f
                    values[FLANGE_MIX] = 0.01f
                    values[DSP_THREE_EQ_HIGHGAIN] = 5.0f
                    values[DSP_THREE_EQ_MIDGAIN] = 10.0f
                    values[DSP_THREE_EQ_LOWGAIN] = -20.0f

                    values[DSP_TREMOLO_PHASE] = 0.66f
                    values[DSP_TREMOLO_SHAPE] = 0.66f
                    values[DSP_TREMOLO_SQUARE] = 0.72f
                    values[DSP_TREMOLO_SPREAD] = 1f
                    values[DSP_TREMOLO_DUTY] = 75f

                    values[FREQUENCY] = 0.85f
                    values[VOLUMEPROP] = 1.25f
                }
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 5
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_funny
                )
                item_icon_res_id = R.drawable.ico_minions
                item_content_res_id = R.string.txt_effect_minions
                item_bg_res_id = R.drawable.circle_fc6748
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 1.55f
                    values[FREQUENCY] = 1.25f
                }//add keys and values
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 3
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_robot
                )
                item_icon_res_id = R.drawable.ico_transfprmer
                item_bg_res_id = R.drawable.circle_3693ff
                item_content_res_id = R.string.txt_effect_transfromer
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_ECHO] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_FLANGE] = DSP_EFFECT_ON
                    values[DSP_ECHO_DELAY] = 30.0f
                    values[DSP_ECHO_FEEDBACK] = 85.0f
                    values[DSP_ECHO_DRYLEVEL] = 5.0f
                    values[DSP_PITCHSHIFT_PITCH] = 0.58f
                    values[FLANGE_DEPTH] = 0.75f
                    values[FLANGE_RATE] = 0.1f
                    values[FLANGE_MIX] = 0.1f
                    values[FREQUENCY] = 0.95f
                    values[VOLUMEPROP] = 1.2f
                    values[REVERB] = STONEROOM
                }//add keys and values
            })

            presetList.add(FmodInfo().apply {
                isOnline = false
                localVoiceName =
                    ApplicationEx.getInstance().getString(R.string.title_effect_iron_man)
                id = 19
                item_content_res_id = R.string.txt_effect_iron_man
                item_icon_res_id = R.drawable.ico_ironman
                item_bg_res_id = R.drawable.circle_ff5c5c
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_ECHO] = DSP_EFFECT_ON
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    values[DSP_ECHO_DELAY] = 10.0f
                    values[DSP_ECHO_FEEDBACK] = 50.0f
                    values[DSP_PITCHSHIFT_PITCH] = 0.7f
                    values[DSP_THREE_EQ_HIGHGAIN] = 6.0f
                    values[DSP_THREE_EQ_MIDGAIN] = 6.0f
                    values[DSP_THREE_EQ_LOWGAIN] = -50.0f
                    values[FREQUENCY] = 1.05f
                    values[REVERB] = UNDERWATER
                }//add keys and values
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 6
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(R.string.title_effect_man)
                item_icon_res_id = R.drawable.ico_man
                item_bg_res_id = R.drawable.circle_f5a623
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 0.6f
                    values[VOLUMEPROP] = 1.5f
                    values[DSP_THREE_EQ_HIGHGAIN] = -8.0f
                    values[DSP_THREE_EQ_MIDGAIN] = 0f
                    values[DSP_THREE_EQ_LOWGAIN] = 5.0f
                    values[FREQUENCY] = 1.05f
                }//add keys and values
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 7
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(R.string.title_effect_woman)
                item_icon_res_id = R.drawable.ico_woman
                item_bg_res_id = R.drawable.circle_ff689a
                // This preset sets no DSP options. It is marked native with a sample rate of 14900
                // and m_param 0, so its sound comes from those fields and not from fmodOptions.
                m_param = 0.toString()
                isNative = true
                mSampleRateInHZ = 14900L
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 15
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(
                        R.string.voice_effect_title_alien
                    )
                item_icon_res_id = R.drawable.ico_allen
                item_bg_res_id = R.drawable.circle_96d556
                // Another preset without options; m_param 10 is the only setting it changes.
                m_param = (10).toString()
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 27
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(
                        R.string.voice_effect_title_pikachu
                    )
                item_icon_res_id = R.drawable.ico_pikachu
                item_content_res_id = R.string.txt_effect_pikachu
                item_bg_res_id = R.drawable.circle_fc6748
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    values[DSP_THREE_EQ_LOWGAIN] = -15f
                    values[DSP_THREE_EQ_MIDGAIN] = 3f
                    values[DSP_THREE_EQ_HIGHGAIN] = 1f
                    values[DSP_PITCHSHIFT_PITCH] = 0.85f
                    values[VOLUMEPROP] = 1.2f
                    values[REVERB] = PADDEDCELL
                    values[FREQUENCY] = 1.05f
                }
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 4
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(
                        R.string.voice_effect_title_slow
                    )
                item_icon_res_id = R.drawable.ico_slow
                item_content_res_id = R.string.tex_slow
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 2.0f
                    values[FREQUENCY] = 0.5f

                }//add keys and values
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 18
                localVoiceName = ApplicationEx.getInstance().resources.getString(
                    R.string.voice_effect_title_ghost
                )
                item_icon_res_id = R.drawable.ico_ghost
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_TREMOLO] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_CHORUS] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_FLANGE] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 1.5f
                    values[DSP_TREMOLO_SKEW] = 1.0f
                    values[DSP_TREMOLO_DEPTH] = 1.0f
                    values[TREMOLO_FREQUENCY] = 20.0f
                    values[DSP_TREMOLO_DUTY] = 1.0f
                    values[DSP_TREMOLO_PHASE] = 0.66f
                    values[DSP_TREMOLO_SHAPE] = 0.66f
                    values[DSP_TREMOLO_SQUARE] = 0.72f
                    values[DSP_TREMOLO_SPREAD] = 1.0f
                    values[FLANGE_RATE] = 0.2f
                    values[FLANGE_DEPTH] = 1.0f
                    values[FREQUENCY] = 0.5f
                    values[REVERB] = HANGAR
                    values[VOLUMEPROP] = 0.8f
                }
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 8
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(
                        R.string.voice_effect_title_fast
                    )
                item_icon_res_id = R.drawable.ico_fast
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 0.5f
                    values[FREQUENCY] = 2.0f

                }//add keys and values
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 30
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(R.string.voice_effect_title_groot)
                item_icon_res_id = R.drawable.ico_groot
                item_content_res_id = R.string.txt_effect_groot
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 1.35f
                    values[FREQUENCY] = 1.25f
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    values[DSP_THREE_EQ_LOWGAIN] = 5f
                    values[DSP_THREE_EQ_MIDGAIN] = 5f
                    values[DSP_THREE_EQ_HIGHGAIN] = 5f
                }//add keys and values
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 28
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(R.string.voice_effect_title_batman)
                item_icon_res_id = R.drawable.ico_batman
                item_content_res_id = R.string.txt_effect_batman
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 0.78f
                    values[DSP_THREE_EQ_HIGHGAIN] = -5f
                    values[DSP_THREE_EQ_MIDGAIN] = -1f
                    values[DSP_THREE_EQ_LOWGAIN] = -5f
                    values[FREQUENCY] = 0.9f
                    values[VOLUMEPROP] = 1.05f
                }//add keys and values
            })
            presetList.add(FmodInfo().apply {
                isOnline = false
                id = 29
                localVoiceName =
                    ApplicationEx.getInstance().resources.getString(R.string.voice_effect_title_captain)
                item_icon_res_id = R.drawable.ico_captain
                item_content_res_id = R.string.txt_effect_captain
                m_param = (-1).toString()
                fmodOptions.apply {
                    keys[FMOD_DSP_TYPE_PITCHSHIFT] = DSP_EFFECT_ON
                    keys[FMOD_DSP_THREE_EQ] = DSP_EFFECT_ON
                    keys[FMOD_DSP_TYPE_FLANGE] = DSP_EFFECT_ON
                    values[DSP_PITCHSHIFT_PITCH] = 0.72f
                    values[DSP_THREE_EQ_HIGHGAIN] = 8f
                    values[DSP_THREE_EQ_MIDGAIN] = 4f
                    values[DSP_THREE_EQ_LOWGAIN] = 7f
                    values[FLANGE_DEPTH] = 0.1f
                    values[FLANGE_RATE] = 0.1f
                    values[FREQUENCY] = 0.95f
                    values[VOLUMEPROP] = 1.25f
                }//add keys and values
            })
            // Applies stored lock state to the freshly built presets. As in refreshLocalEffects,
            // the first build uses the combined premium-and-version test, and an unlocked match is
            // also marked isNew.
            val changeList = loadChangeList()
            presetList.forEach {
                changeList.forEach { c ->
                    if (c.id == it.id) {
                        // Only the blurred icon is ever assigned here; presets that stay unlocked
                        // keep the icon set when they were built, which matches voiceIconMap for
                        // every id above.
                        if (isPremiumLocked() && !AppUtils.isVersionChanged()) {
                            it.item_icon_res_id = blurIconMap[it.id]
                                ?: throw IllegalStateException("out of index")
                            it.isLocked = c.isLocked
                        } else {
                            it.isLocked = false
                            it.isNew = true
                        }
                    }
                }
            }
        }
        // Returns the shared internal list, not a copy, in build order: the dark voice first and
        // the captain last.
        return presetList
    }
}
