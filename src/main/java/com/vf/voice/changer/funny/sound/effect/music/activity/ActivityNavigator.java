/*
 * Starts the app's screens with typed extras through one shared instance, and rejects a null
 * context or required object with Kotlin's parameter checks before any intent is built. The keys
 * match those in ActivityLauncher (saved_path, FROM_SHORTCUT, FMOD_INFO), but here FMOD_INFO
 * carries a whole FmodInfo. startMainWithAd hands JVC3MainActivity an AdPosition, which that
 * activity reads back in onCreate or onNewIntent to show an interstitial, and then closes the
 * calling screen.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import com.vf.voice.changer.funny.sound.effect.music.ads.interstitial.AdPosition;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;

public final class ActivityNavigator {
    /**
     * Sole instance, since the private constructor stops any other from being made.
     */
    public static final ActivityNavigator INSTANCE = new ActivityNavigator();

    private ActivityNavigator() {
    }

    public final void startMainActivity(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        context.startActivity(new Intent(context, JVC3MainActivity.class));
    }

    public final void startRecordChange(Context context, FmodInfo info, String savedPath) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(info, "info");
        Intent intent = new Intent(context, JVC3RecordChangeActivity.class);
        intent.putExtra("FMOD_INFO", info);
        // savedPath is not checked and may be null, in which case the extra reads back as null.
        intent.putExtra("saved_path", savedPath);
        context.startActivity(intent);
    }

    public final void startRecordChangeFromMain(Context context, FmodInfo info, String savedPath, boolean isFromMain) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(info, "info");
        Intent intent = new Intent(context, JVC3RecordChangeActivity.class);
        intent.putExtra("FMOD_INFO", info);
        intent.putExtra("saved_path", savedPath);
        // FROM_MAIN is the only difference from startRecordChange, which sends no such extra, so
        // there the receiver sees its default.
        intent.putExtra("FROM_MAIN", isFromMain);
        context.startActivity(intent);
    }

    public final void startRelaxMedia(Context context, SoundyInfo info) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(info, "info");
        Intent intent = new Intent(context, JRelaxMediaActivity.class);
        intent.putExtra("RELAX_INFO", info);
        context.startActivity(intent);
    }

    public final void startStarsSelect(Context context, String filePath, boolean fromShortcut) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intent intent = new Intent(context, JStarsSelectActivity.class);
        intent.putExtra("FROM_SHORTCUT", fromShortcut);
        intent.putExtra("saved_path", filePath);
        context.startActivity(intent);
    }

    public final void startStarsSelectFromShortcut(Context context, boolean fromShortcut) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent(context, JStarsSelectActivity.class);
        // Unlike startStarsSelect, no saved_path extra is put, so the selection screen receives
        // none.
        intent.putExtra("FROM_SHORTCUT", fromShortcut);
        context.startActivity(intent);
    }

    public final void startMainWithAd(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intent intent = new Intent(context, JVC3MainActivity.class);
        // JVC3MainActivity reads this with getSerializableExtra and shows the result interstitial;
        // without this extra it shows none.
        intent.putExtra("interstitial_ad_position", AdPosition.POSITION_INTERSTITIAL_AD_RESULT);
        // context must be an Activity, because after the start it is cast and finished to drop the
        // caller from the back stack; a plain Context makes the cast throw ClassCastException.
        context.startActivity(intent);
        ((Activity) context).finish();
    }

    public final void startSoundyList(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        context.startActivity(new Intent(context, JSoundyListActivity.class));
    }
}
