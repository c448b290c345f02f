/*
 * Collects free text and passes it to a send chooser with the app name as the subject. The dialog
 * closes only on cancel or on a non-empty send. RateDialog opens it when a rating is below five
 * stars.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vf.voice.changer.funny.sound.effect.music.R;

/**
 * A text field for the user's feedback. Send hands the text to a mail app through a send
 * chooser; an empty text is not sent. Cancel calls the cancel listener.
 */
public class FeedbackDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private EditText editText;

    public FeedbackDialog(Context context) {
        super(context);
        this.context = context;
        setContentView(R.layout.dialog_feedback);
        editText = (EditText) findViewById(R.id.edit_feedback);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            dismiss();
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            return;
        }
        // Trimming makes text that is only whitespace count as empty. A send with no text leaves
        // the dialog open and sends nothing.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        dismiss();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.txt_to_choose_email));
        // NEW_TASK allows starting the chooser from a context that is not an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
