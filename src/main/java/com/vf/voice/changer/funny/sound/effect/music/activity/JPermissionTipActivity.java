/*
 * Builds its whole screen in code as one padded, centred TextView. The view holds a fixed prompt
 * line, a line break and the permission name from the intent, and the same view takes the click
 * that finishes the activity.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.vf.voice.changer.funny.sound.effect.music.R;

/**
 * Opened by BasePermissionActivity.showPermissionTip over the settings screen it has just started.
 * It names the permission to grant (extra "permission_for"); a tap closes it.
 */
public class JPermissionTipActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView tipText = new TextView(this);
        // dp10 is read as a dimension already converted to pixels, so the padding scales with
        // screen density.
        int padding = getResources().getDimensionPixelSize(R.dimen.dp10);
        tipText.setPadding(padding, padding, padding, padding);
        tipText.setGravity(Gravity.CENTER);
        tipText.setText(getString(R.string.txt_wanna_permission_following) + "\n" + getIntent().getStringExtra("permission_for"));
        tipText.setOnClickListener(this);
        setContentView(tipText);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
