/*
 * Drives JSoundyListActivity, the funny-sound list, under Robolectric. It covers playback from a
 * row's play button, a stable row count across new intents, and setting a sound as call, SMS or
 * notification tone through the row's option menu. It also covers RingtoneHelper updating an
 * existing MediaStore row, and shake and volume-key handling. setUp registers an accelerometer
 * before the activity is created and gives every MediaPlayer a 3 s duration. Small helpers then
 * read rows, items and the private mediaPlayer, while idle() runs the main looper.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.adapter.SoundyVoiceAdapter;
import com.vf.voice.changer.funny.sound.effect.music.badge.RingtoneHelper;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;
import com.vf.voice.changer.funny.sound.effect.music.util.UtilJobsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/** Funny sounds as the app opens them (ActivityNavigator.startSoundyList's intent). */
@RunWith(RobolectricTestRunner.class)
public class JSoundyListActivityTest {
    private Application app;
    /**
     * Registered with the sensor manager before the activity starts, so the activity can listen to
     * it and the shake test can send events to it.
     */
    private Sensor accelerometer;
    private ActivityController<JSoundyListActivity> controller;
    private JSoundyListActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every data source reports 3000 ms and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(accelerometer);
        controller = Robolectric.buildActivity(JSoundyListActivity.class, new Intent(app, JSoundyListActivity.class)).setup();
        activity = controller.get();
        // Runs work posted during setup so rows exist before the tests read them.
        idle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_magic_voice);
        // The row's view for that adapter position, as laid out by the RecyclerView.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private SoundyInfo item(int position) {
        RecyclerView list = activity.findViewById(R.id.rv_magic_voice);
        return ((SoundyVoiceAdapter) list.getAdapter()).getItem(position);
    }

    private MediaPlayer player() {
        // The activity's private mediaPlayer field, read by reflection.
        return ReflectionHelpers.getField(activity, "mediaPlayer");
    }

    @Test
    public void tapPlaysTheBundledSoundAndTapAgainStopsIt() {
        row(2).findViewById(R.id.iv_play_or_pause).performClick();
        idle();
        assertTrue(player().isPlaying());
        // The adapter item records the playing state as well as the player.
        assertTrue(item(2).isPlaying());
        row(2).findViewById(R.id.iv_play_or_pause).performClick();
        idle();
        assertFalse(player().isPlaying());
        assertFalse(item(2).isPlaying());
    }

    @Test
    public void aNewIntentKeepsOneRowPerSound() {
        int rows = ((RecyclerView) activity.findViewById(R.id.rv_magic_voice)).getAdapter().getItemCount();
        controller.newIntent(new Intent(app, JSoundyListActivity.class));
        // A new intent must not add a second set of rows.
        assertEquals(rows, ((RecyclerView) activity.findViewById(R.id.rv_magic_voice)).getAdapter().getItemCount());
    }

    private void chooseOption(int position, int option) {
        row(position).findViewById(R.id.iv_option).performClick();
        // The option opens a popup, and the chosen entry then asks for confirmation before
        // anything is set.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        idle();
    }

    @Test
    public void optionsSetCallRingtoneSmsAndNotificationSound() {
        // Storage and SMS permissions are granted up front so setting tones is not stopped by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECEIVE_SMS);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // An empty MediaStore provider at the media authority receives the inserts for the tone
        // files.
        Robolectric.setupContentProvider(UtilJobsTest.EmptyMediaStore.class, MediaStore.AUTHORITY);
        // The audio content URI for the ring folder; the default tone URIs set below must start
        // with it.
        String table = MediaStore.Audio.Media.getContentUriForPath(app.getExternalFilesDir("ring").getAbsolutePath()).toString();

        chooseOption(1, R.id.layout_soundy_option_call);
        chooseOption(2, R.id.layout_soundy_option_message);
        chooseOption(3, R.id.layout_soundy_option_notification);

        // Each tone type stores the item's small icon under its own key; -1 is the default when
        // nothing was stored.
        assertEquals(item(1).getSmallicon(), PrefsHelper.getInt("android_ring_soundy", -1));
        assertEquals(item(2).getSmallicon(), PrefsHelper.getInt("android_ring_sms_soundy", -1));
        assertEquals(item(3).getSmallicon(), PrefsHelper.getInt("android_ring_notification_soundy", -1));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        Uri notification = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION);
        assertTrue(String.valueOf(ringtone), String.valueOf(ringtone).startsWith(table));
        assertTrue(String.valueOf(notification), String.valueOf(notification).startsWith(table));
        // The notification sound's file is written into the ring folder as <res>.mp3 and is not
        // empty.
        assertTrue(new File(app.getExternalFilesDir("ring"), item(3).getRes() + ".mp3").length() > 0);
        // each row shows the tag of the tone it was set as
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_tag1).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.iv_tag2).getVisibility());
        assertEquals(View.VISIBLE, row(3).findViewById(R.id.iv_tag3).getVisibility());
        // A row shows only the tag of the tone it was set as.
        assertEquals(View.GONE, row(1).findViewById(R.id.iv_tag3).getVisibility());
    }

    /** A MediaStore holding one row (id 5) that keeps the arguments of its last update. */
    public static class OneRowMediaStore extends UtilJobsTest.EmptyMediaStore {
        /**
         * Static because Robolectric creates the provider instance; the test reads the last
         * update's selection arguments from the class.
         */
        static String[] updated;

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            // The _data column echoes the first selection argument, or is empty with none, so any
            // lookup by path finds this row with id 5.
            cursor.addRow(new Object[]{5, a == null ? "" : a[0]});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            // Records the selection arguments and reports one row updated.
            updated = a;
            return 1;
        }
    }

    @Test
    public void updatingAnExistingRowUpdatesTheRequestedFile() {
        Robolectric.setupContentProvider(OneRowMediaStore.class, MediaStore.AUTHORITY);
        // A default ringtone already exists before the helper runs.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE, Uri.parse("file:///sdcard/Ringtones/old.mp3"));
        String path = new File(app.getExternalFilesDir("ring"), "new.mp3").getAbsolutePath();
        // The lookup finds row 5, so the helper updates that row rather than inserting a new one.
        RingtoneHelper.setRing(app, RingtoneManager.TYPE_RINGTONE, path, true);
        // The update targeted exactly the requested path and nothing else.
        assertEquals(Arrays.asList(path), Arrays.asList(OneRowMediaStore.updated));
        // The default ringtone becomes the media URI for that path with id 5 appended.
        assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.getContentUriForPath(path), 5),
                RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
    }

    @Test
    public void shakePlaysAndVolumeKeysDriveTheRingStreamThatTheMusicFollows() {
        // A single accelerometer reading of 25 on the y axis counts as a shake and starts
        // playback.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{0f, 25f, 0f}).build());
        idle();
        assertTrue(player().isPlaying());

        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        // Volume down is consumed and lowers the ring stream by one step, from 5 to 4.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT); // silent, no Do Not Disturb access: the tip
        // Still consumed, but it only shows the tip, and the ring volume stays at 4.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(app.getString(R.string.mute_no_permission_tip2), ShadowToast.getTextOfLatestToast());
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_RING));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A volume change on the ring stream makes the activity set the music stream to match.
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING));
        idle();
        // Scaled by the ratio of the maxima with integer division; e.g. with a music maximum of 15
        // and a ring maximum of 7 the expected volume is 4 * 15 / 7 = 60 / 7 = 8.
        assertEquals(4 * audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_RING),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
