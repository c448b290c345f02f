/*
 * Full-screen guide dialog with a close button. Each constructor starts an analytics session.
 * Pressing close dismisses the dialog, and when a listener is set it calls the agree listener and
 * logs an event. Any click handled here ends the session.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;

@SuppressWarnings("unused")
public class GuideDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private AgreeListener listener;

    public GuideDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        FlurryAgent.onStartSession(ApplicationEx.getInstance());
    }

    public GuideDialog(Context context, boolean cancel) {
        super(context);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.context = context;
        setCancelable(cancel);
        FlurryAgent.onStartSession(ApplicationEx.getInstance());
    }

    @Override
    public void onClick(View view){
        switch (view.getId()){
            case R.id.iv_close:
                // Closing through this button runs the listener. Closing by back or an outside
                // touch skips onClick, so neither onAgree nor onEndSession runs on that path.
                dismiss();
                if(listener != null){
                    listener.onAgree();
                    FlurryAgent.logEvent("GuideDialog----agree");
                }
                break;
            default:
                break;
        }
        FlurryAgent.onEndSession(ApplicationEx.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_guide);
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Sized after setContentView so the window covers the whole screen rather than wrapping
        // the layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.dialog_animation);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    public void setAgreeListener(AgreeListener listener) {
        this.listener = listener;
    }

    public interface AgreeListener {
        void onAgree();
    }
}
