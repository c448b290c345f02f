/*
 * Tells the user that a voice effect is locked, showing its name in the description text and its
 * icon as a background, with one button that closes the dialog. The view is built in onCreate, so
 * it is created on the first show from the FmodInfo given to the constructor.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;

public class LockedFmodDialog extends BaseDialog{

    private Context context;
    /**
     * Must be non-null by the first show, since setupView reads its name and icon resource.
     */
    private FmodInfo fmodInfo;

    public LockedFmodDialog(Context context, FmodInfo fmodInfo) {
        super(context);
        this.context = context;
        this.fmodInfo = fmodInfo;
    }

    private void setupView() {
        View contentView = View.inflate(context, R.layout.dialog_locked_fmod_tip, null);
        int screenWidth = ScreenUtil.getScreenWidth();
        // Width is the screen width less 48dp; the height wraps the layout.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth - ScreenUtil.dpToPx(48), ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        TextView lockedDescView = (TextView)contentView.findViewById(R.id.tv_locked_desc);
        // The voice name fills the format argument of locked_tip_desc.
        lockedDescView.setText(context.getString(R.string.locked_tip_desc, fmodInfo.getLocalVoiceName()));
        FrameLayout fmodIconView = (FrameLayout)contentView.findViewById(R.id.fl_fmod_icon);
        fmodIconView.setBackgroundResource(fmodInfo.getItem_icon_res_id());
        View okButton = contentView.findViewById(R.id.layout_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView();
    }
}
