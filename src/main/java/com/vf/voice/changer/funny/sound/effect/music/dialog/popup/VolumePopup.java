/*
 * Shows a small popup with a vertical seek bar that controls the music stream volume and a percent
 * label. The popup reads the stream's current and maximum volume first, then builds the bar from
 * them. A VolumeObserver is started in the constructor, and its listener keeps the bar and label
 * in step when the volume changes elsewhere. Dragging the bar writes the new volume back to
 * AudioManager. The observer runs until dismiss() stops it.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.view.VerticalSeekBar;
import com.vf.voice.changer.funny.sound.effect.music.j.EmptyVolumeListener;
import com.vf.voice.changer.funny.sound.effect.music.j.VolumeObserver;

public class VolumePopup extends PopupWindow implements SeekBar.OnSeekBarChangeListener {


    private Context context;
    private VerticalSeekBar volumeSeekBar;
    private TextView volumeText;
    private AudioManager audioManager;

    private EmptyVolumeListener volumeListener;
    private VolumeObserver volumeController;

    private int currentVolume;
    private int maxVolume;

    public VolumePopup(Context context, AudioManager audioManager) {
        super(context);
        this.context = context;
        this.audioManager = audioManager;
        // The listener is attached in setupVolumeListener before startListening, so the first
        // change it reports has a receiver.
        volumeController = new VolumeObserver(context);
        setupVolumeListener();
        volumeController.startListening();
        // Both volumes are read before createContentView, which uses them to set the bar's range
        // and starting position.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.color_transparent)));
        setContentView(createContentView(context));
        setHeight(ScreenUtil.dpToPx(166));
        setWidth(ScreenUtil.dpToPx(56));
    }

    private View createContentView(Context context) {
        View view = View.inflate(context, R.layout.popup_relax_media_volume, null);

        volumeSeekBar = (VerticalSeekBar) view.findViewById(R.id.sb_volume);
        volumeText = (TextView) view.findViewById(R.id.tv_volume_value);

        volumeSeekBar.setMax(maxVolume);
        volumeSeekBar.setProgress(currentVolume);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        updateVolumeText(currentVolume);
        return view;
    }

    private void setupVolumeListener()
    {
        volumeListener = new EmptyVolumeListener() {
            @Override
            public void onMediaVolumeChanged(int value) {
                updateVolumeText(value);
                // A null check is needed because the observer may report a change before the
                // content view is built.
                if (volumeSeekBar != null) {
                    volumeSeekBar.setProgress(value);
                }
            }
        };
        volumeController.setListener(volumeListener);
    }

    private void updateVolumeText(int value) {
        if (volumeText == null)
            return;
        // Progress is truncated, not rounded. For example, a value of 7 with a max of 15 gives
        // 0.4666, which shows as 46%.
        float percent = (value * 1.0f) / maxVolume;
        int progress = (int) (percent * 100);
        volumeText.setText(String.format("%d%%", progress));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (volumeController != null) {
            volumeController.stopListening();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so this also runs when the observer calls setProgress. It sets
        // the stream volume and plays the system feedback sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
        updateVolumeText(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
