/*
 * Builds explicit intents for the app's screens, puts each screen's extras under fixed string
 * keys, and starts them from the caller's context. Only the two save-result starters catch
 * exceptions from the start; the other methods let them reach the caller.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vf.voice.changer.funny.sound.effect.music.billing.ui.BillingActivity;

public class ActivityLauncher {

    // 打开文件选择器
    public static void openFilePicker(Activity activity, String mimeType) {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE asks for content that can be opened as a
        // stream, filtered by mimeType. The pick comes back to the activity's onActivityResult
        // under request code 1001, which that handler must match.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, 1001);
    }

    public static void startMainActivity(Context context) {
        context.startActivity(new Intent(context, JVC3MainActivity.class));
    }

    public static void startBillingActivity(Context context, String comeFrom) {
        Intent intent = new Intent(context, BillingActivity.class);
        intent.putExtra("come_from", comeFrom);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as the
        // application context, where Android otherwise refuses the launch.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startOpenMediaActivity(Context context, String fileType, int effectPosition) {
        Intent intent = new Intent(context, JOpenMediaFileActivity.class);
        intent.putExtra("filetype", fileType);
        // FMOD_INFO carries an int position here, while ActivityNavigator puts an FmodInfo under
        // the same key for another screen, so this receiver has to read it as an int.
        intent.putExtra("FMOD_INFO", effectPosition);
        context.startActivity(intent);
    }

    public static void startSaveResultActivity(Context context, String savedPath, int magicId, int resId, boolean fromShortcut) {
        try {
            Intent intent = new Intent(context, JSaveResultActivity.class);
            intent.putExtra("saved_path", savedPath);
            intent.putExtra("magic_id", magicId);
            // This variant sends a resource id under res_id, while startSaveResultWithIcon sends
            // icon_url instead, so the result screen gets only one of the two.
            intent.putExtra("res_id", resId);
            intent.putExtra("FROM_SHORTCUT", fromShortcut);
            context.startActivity(intent);
        } catch (Exception e) {
            // A failed start is only logged, and the caller gets no signal that the screen did not
            // open.
            e.printStackTrace();
        }
    }

    public static void startSaveResultWithIcon(Context context, String savedPath, int magicId, String iconUrl, boolean fromShortcut) {
        try {
            Intent intent = new Intent(context, JSaveResultActivity.class);
            intent.putExtra("saved_path", savedPath);
            intent.putExtra("magic_id", magicId);
            intent.putExtra("icon_url", iconUrl);
            intent.putExtra("FROM_SHORTCUT", fromShortcut);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void startSavedMediaActivity(Context context) {
        context.startActivity(new Intent(context, JSavedMediaActivity.class));
    }

    public static void startMoonActivity(Context context) {
        context.startActivity(new Intent(context,JMoonActivity.class));
    }

    public static void startSoundyListActivity(Context context) {
        context.startActivity(new Intent(context, JSoundyListActivity.class));
    }
}
