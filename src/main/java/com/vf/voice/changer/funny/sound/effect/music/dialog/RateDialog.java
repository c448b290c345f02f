/*
 * Turns a star tap into one of two flows. Five stars notify the listener and open the store page.
 * Fewer stars notify the listener and open FeedbackDialog, whose cancel is passed on. Both flows
 * first close this dialog and record the time.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RatingBar;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;

/**
 * Five stars. Picking a star records the rate time ("caller_pref_key_last_rate_app_time"), which
 * keeps the result screen from asking again. Five stars open the app's store page; fewer open the
 * feedback dialog, and cancelling that is reported as onFeedbackCancelled.
 */
public class RateDialog extends BaseDialog {

    private Context context;
    private OnRateListener onRateListener;

    public interface OnRateListener {
        void onRateUnderFive();

        void onFeedbackCancelled();

        void onRateFive();
    }

    public RateDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_rate);
        ((RatingBar) findViewById(R.id.rating_bar)).setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Programmatic rating changes and a rating of 0 are ignored, so only a real star
                // pick triggers a flow.
                if (fromUser && rating > 0) {
                    // The cast truncates. For example, 4.5 becomes 4 and takes the feedback path.
                    onRated((int) rating);
                }
            }
        });
    }

    public void setOnRateListener(OnRateListener onRateListener) {
        this.onRateListener = onRateListener;
    }

    private void onRated(int stars) {
        dismiss();
        // Recorded before the branch, so any star count counts as rated.
        PrefsHelper.putLong("caller_pref_key_last_rate_app_time", System.currentTimeMillis());
        if (stars >= 5) {
            if (onRateListener != null) {
                onRateListener.onRateFive();
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        if (onRateListener != null) {
            onRateListener.onRateUnderFive();
        }
        FeedbackDialog feedbackDialog = new FeedbackDialog(context);
        // Only cancel is passed on. A successful send from the feedback dialog triggers no
        // listener call.
        feedbackDialog.cancelListener = new CancelListener() {
            @Override
            public void onCancel() {
                if (onRateListener != null) {
                    onRateListener.onFeedbackCancelled();
                }
            }
        };
        feedbackDialog.show();
    }
}
