/*
 * Dialog where the user edits a file name. showWithName shows it, fills and selects the text, and
 * raises the keyboard. The OK button passes a non-blank name on to the confirm listener, which can
 * read it through getFileName. Views are built in onCreate, which Dialog runs on the first show,
 * so every method that touches editText relies on show having run first.
 */
package com.vf.voice.changer.funny.sound.effect.music.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;

public class EditFileNameDialog extends BaseDialog implements View.OnClickListener {

    private EditText editText;
    private Button cancelButton;
    private Button okButton;
    private Context context;

    public EditFileNameDialog(Context context) {
        super(context, R.style.EditDialog);
        this.context = context;
    }

    private void bindClickListeners() {
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    private void findViews() {
        editText = (EditText) findViewById(R.id.edit_file_name);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        okButton = (Button) findViewById(R.id.btn_ok);
    }

    /**
     * Returns the raw text without trimming, while OK checks the trimmed text; for "  a " OK
     * passes and this returns "  a ".
     */
    public String getFileName() {
        return editText.getText().toString();
    }

    public void showWithName(String fileName) {
        // show comes first because it triggers onCreate, which creates editText through findViews.
        show();
        editText.setText(fileName);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Selecting all the text makes the first keystroke replace the whole current name.
        Selection.selectAll(editText.getText());
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when a focused view with a window token exists, since hideSoftInputFromWindow
        // needs that token.
        if (imm.isActive()
                && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel: {
                hideKeyboard();
                dismiss();
                if(cancelListener != null){
                    cancelListener.onCancel();
                }
                break;
            }
            case R.id.btn_ok: {
                hideKeyboard();
                String fileName = editText.getText().toString().trim();
                // A name that is blank after trimming keeps the dialog open and shows a toast.
                // Otherwise the dialog closes only after the listener runs, and it stays open if
                // no confirm listener is set.
                if(TextUtils.isEmpty(fileName)){
                    ToastUtil.showToast(context, R.string.txt_name_is_required);
                }else{
                    if (confirmListener != null) {
                        confirmListener.onConfirm();
                        dismiss();
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = View.inflate(context, R.layout.layout_edit_audio_file_mame, null);
        int screenWidth = ScreenUtil.getScreenWidth();
        // Width is the screen width minus 32dp; for example, if dpToPx(32) is 96, a 1080px screen
        // gives 984px.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth - DensityUtil.dpToPx(32), LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, params);
        findViews();
        bindClickListeners();
    }
}
