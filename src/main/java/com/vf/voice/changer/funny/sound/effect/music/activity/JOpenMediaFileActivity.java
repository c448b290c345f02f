/*
 * Turns an incoming audio file into a voice-change session. A shared file (ACTION_SEND) or viewed
 * file (ACTION_VIEW) is checked and, if acceptable, forwarded to startStarsSelect. Any other
 * launch opens a file picker filtered by mimeType, and a picked file goes to startRecordChange
 * with the preset chosen by the FMOD_INFO index. Both paths accept only a name ending in .mp3,
 * .MP3, .wav or .WAV and a file of at most 8388608 bytes. Storage permission, requested with code
 * 206, gates the picker, and fromShortcut makes back and a cancelled pick start the main screen
 * first.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.util.FileUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;

import java.io.File;

public class JOpenMediaFileActivity extends BasePermissionActivity {
    private ActionBar actionBar;
    private TextView noFileText;
    //是否是从快捷方式进入
    private boolean fromShortcut = false;
    private FmodInfo fmodInfo;
    private LinearLayout rootLayout;
    private String mimeType = "audio/*";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_open_sound;
    }

    @Override
    protected void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View hideStatusBarView = new View(this);
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            hideStatusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
            hideStatusBarView.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            rootLayout = (LinearLayout) findViewById(R.id.layout_root);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            rootLayout.addView(hideStatusBarView, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
    }

    private void bindViews() {
        actionBar = findViewById(R.id.actionbar);
        noFileText = findViewById(R.id.tv_no_file);
        rootLayout = (LinearLayout) findViewById(R.id.layout_root);
    }

    private void setupBackButton() {
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From a shortcut, the main screen is started before the normal back handling
                // closes this one.
                if (fromShortcut) {
                    ActivityLauncher.startMainActivity(JOpenMediaFileActivity.this);
                }
                onBackPressed();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
        // FROM_SHORTCUT is forwarded to startStarsSelect and decides whether leaving opens the
        // main screen.
        fromShortcut = getIntent().getBooleanExtra("FROM_SHORTCUT", false);
        // FMOD_INFO is the home list's selected position (an int); that list starts with the presets.
        fmodInfo=AudioConst.INSTANCE.getPresetEffects().get(getIntent().getIntExtra("FMOD_INFO", 0));
        if (getIntent().getStringExtra("filetype")!=null){
            mimeType = getIntent().getStringExtra("filetype");
        }

        String action = getIntent().getAction();

        if (Intent.ACTION_SEND.equals(action)) {
            if(getIntent().getClipData().getItemCount() > 0) {
                // Only the first shared item is used; its content URI is resolved to a file path
                // through FileUtils.
                String path = FileUtils.getPath(this, getIntent().getClipData().getItemAt(0).getUri());
                // true means the activity finished (the path was rejected, too large or forwarded),
                // so onCreate stops; false goes on to the storage permission step.
                if (handleAudioPath(path)) return;
            } else {
                // A share with no items ends the screen with a format error toast.
                finish();
                ToastUtil.showToast(this,R.string.txt_file_format_error);
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            if (getIntent().getData() != null) {
                // The view intent's path is decoded directly rather than through FileUtils, so %20
                // in /music/a%20b.mp3 becomes a space.
                String path = Uri.decode(getIntent().getData().getEncodedPath());
                if (handleAudioPath(path)) return;
            }
        } else if (PermissionUtil.arePermissionsGranted(this, PermissionUtil.storagePermissions)) {
            // Any other action opens the picker right away when storage is granted; otherwise the
            // 206 grant below opens it.
            ActivityLauncher.openFilePicker(this, mimeType);
        }

        // This point is reached when the path was not handled because the file did not exist, or
        // for other actions. With storage already granted, only the back button is wired.
        // Otherwise the request with code 206 leads to onPermissionGranted, which opens the
        // picker.
        if (PermissionUtil.arePermissionsGranted(this, PermissionUtil.storagePermissions)){
            setupBackButton();
        } else {
            requestPermissionsCompat(PermissionUtil.storagePermissions, 206);
        }
    }

    /**
     * Returns true when the screen is finishing, and false only when the path passed the name
     * check but no such file exists. The extension check is case-exact, so song.Mp3 or a path
     * ending in .m4a is rejected with a format error. An existing file over 8388608 bytes (8 MiB)
     * ends with a too-large toast; a file of exactly 8388608 bytes is accepted and forwarded with
     * fromShortcut.
     */
    private boolean handleAudioPath(String path) {
        if (path.isEmpty()||!path.isEmpty()&&(!path.endsWith(".mp3")&&!path.endsWith(".MP3")&&!path.endsWith(".wav")&&!path.endsWith(".WAV"))){
            ToastUtil.showToast(this,getString(R.string.txt_file_format_error));
            finish();
            return true;
        }
        File file = new File(path);
        if (file.exists()) {
            Logger.logInfo("JOpenMediaFileActivity", "onActivityResult fileSize:"+file.length());
            // 小于 8*SIZE_1M
            if (!file.exists() || file.length() > 8388608) {
                finish();
                ToastUtil.showToast(this,getString(R.string.txt_file_too_large_error));
            } else {
                ActivityNavigator.INSTANCE.startStarsSelect(this, path, fromShortcut);
                finish();
            }
            return true;
        } else {
            ToastUtil.showToast(this,getString(R.string.txt_file_format_error));
            return false;
        }
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // Only the storage request from onCreate uses 206; its grant opens the picker that
        // onCreate could not open.
        if (requestCode == 206){
            ActivityLauncher.openFilePicker(this,mimeType);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the picker result. A missing URI, or a path failing the same extension rule as
        // handleAudioPath, finishes with a format error. A missing or oversized file reopens the
        // picker instead, so the user can choose again. Only request code 1001 reaches
        // startRecordChange; other codes return without finishing.
        if (resultCode == RESULT_OK) {
            String filePath;
            Uri uri = data.getData();
            if (uri == null || (filePath = FileUtils.getPath(this, uri)).isEmpty()||!filePath.isEmpty()&&(!filePath.endsWith(".mp3")&&!filePath.endsWith(".MP3")&&!filePath.endsWith(".wav")&&!filePath.endsWith(".WAV"))){
                ToastUtil.showToast(this,getString(R.string.txt_file_format_error));
                finish();
                return;
            }
            if (TextUtils.isEmpty(filePath)) {
                ActivityLauncher.openFilePicker(this,mimeType);
                ToastUtil.showToast(this,getString(R.string.txt_file_selection_error));
                return;
            }

            File file = new File(filePath);
            if (file.exists()) {
                Logger.logInfo("JOpenMediaFileActivity", "onActivityResult fileSize:"+file.length());
            }
            if (!file.exists() || file.length() > 8388608) { // 8 * SIZE_1M
                ActivityLauncher.openFilePicker(this, mimeType);
                ToastUtil.showToast(this, getString(R.string.txt_file_too_large_error));
                return;
            }

            if (requestCode != 1001) {
                return;
            }
            ActivityNavigator.INSTANCE.startRecordChange(this, fmodInfo ,filePath);
        } else {
            // A cancelled or failed pick from a shortcut starts the main screen, and every result
            // that reaches the end finishes this screen.
            if (fromShortcut){
                ActivityLauncher.startMainActivity(this);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Applies the same shortcut rule as the action bar's back button, here for the system back
        // key.
        if (fromShortcut) {
            ActivityLauncher.startMainActivity(this);
        }

        super.onBackPressed();
    }
}
