/*
 * Dialog that lets the user pick one of four voice genders and saves the choice in the app's
 * gender preferences. The constructor wires the four image buttons and OK, loads the stored gender
 * and calls updateGenderViews. That method marks the selected image and records the matching name
 * resource. Each image click changes gender and repeats the refresh, and OK shows the name as a
 * toast, stores gender and dismisses.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.audio.FmodAudioPlayer;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;

public final class GenderChoiceDialog extends BaseDialog implements View.OnClickListener {

    /**
     * One of the four values returned by FmodAudioPlayer's gender getters, or whatever int was
     * stored under the preference key.
     */
    private int gender;
    /**
     * String resource of the selected gender, set by updateGenderViews and shown as a toast on OK.
     */
    private int genderNameRes;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gentleman:
                gender = FmodAudioPlayer.getGenderGentleman();
                updateGenderViews();
                return;
            case R.id.boy:
                gender = FmodAudioPlayer.getGenderBoy();
                updateGenderViews();
                return;
            case R.id.girl:
                gender = FmodAudioPlayer.getGenderGirl();
                updateGenderViews();
                return;
            case R.id.lady:
                gender = FmodAudioPlayer.getGenderLady();
                updateGenderViews();
                return;
            case R.id.ok:
                ToastUtil.showToast(getContext(), genderNameRes);
                SharedPreferences.Editor editor = ApplicationEx.getInstance().getGenderPrefs().edit();
                // Same key and gentleman default that the constructor reads, so the next dialog
                // opens on this choice; apply writes asynchronously and returns at once.
                editor.putInt("com.voicechanger.gender", gender);
                editor.apply();
                dismiss();
                return;
            default:
                return;
        }
    }

    private final void updateGenderViews() {
        // Exactly one of the four check images gets ico_select and the rest get background_trans.
        // If gender equals none of the four getter values, no image changes and genderNameRes
        // keeps its earlier value, which on the first call is the gentleman name.
        if (gender == FmodAudioPlayer.getGenderGentleman()) {
            ((ImageView) findViewById(R.id.cb_gentleman)).setImageResource(R.drawable.ico_select);
            ((ImageView) findViewById(R.id.ivboy)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivgirl)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivlady)).setImageResource(R.drawable.background_trans);
            genderNameRes = R.string.txt_state_gentleman;
            return;
        }
        if (gender == FmodAudioPlayer.getGenderBoy()) {
            ((ImageView) findViewById(R.id.cb_gentleman)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivboy)).setImageResource(R.drawable.ico_select);
            ((ImageView) findViewById(R.id.ivgirl)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivlady)).setImageResource(R.drawable.background_trans);
            // The boy choice shows the child name string.
            genderNameRes = R.string.txt_state_child;
            return;
        }
        if (gender == FmodAudioPlayer.getGenderGirl()) {
            ((ImageView) findViewById(R.id.cb_gentleman)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivboy)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivgirl)).setImageResource(R.drawable.ico_select);
            ((ImageView) findViewById(R.id.ivlady)).setImageResource(R.drawable.background_trans);
            genderNameRes = R.string.txt_state_girl;
            return;
        }
        if (gender == FmodAudioPlayer.getGenderLady()) {
            ((ImageView) findViewById(R.id.cb_gentleman)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivboy)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivgirl)).setImageResource(R.drawable.background_trans);
            ((ImageView) findViewById(R.id.ivlady)).setImageResource(R.drawable.ico_select);
            genderNameRes = R.string.txt_state_lady;
        }
    }

    public GenderChoiceDialog(Context context ) {
        super(context);
        gender = FmodAudioPlayer.getGenderGentleman();
        // This default is what OK shows if the stored gender matches no known value.
        genderNameRes = R.string.txt_state_gentleman;
        setContentView(R.layout.dialog_choice_gender);
        ((ImageView) findViewById(R.id.gentleman)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.boy)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.girl)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.lady)).setOnClickListener(this);
        ((AppCompatButton) findViewById(R.id.ok)).setOnClickListener(this);
        ApplicationEx app = ApplicationEx.getInstance();
        // The stored gender replaces the default above. updateGenderViews runs last because it
        // needs both this value and the views set by setContentView.
        gender = app.getGenderPrefs().getInt("com.voicechanger.gender", FmodAudioPlayer.getGenderGentleman());
        this.updateGenderViews();
    }
}
