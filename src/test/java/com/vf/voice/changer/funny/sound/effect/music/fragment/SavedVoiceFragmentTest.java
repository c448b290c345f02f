/*
 * Drives JSavedMediaActivity's saved-voices list through Robolectric. saveVoice writes WAV files
 * where AudioFileUtils keeps saved voices and registers each with the media shadows, saveTwo adds
 * the icon keys, and open starts the activity and waits for the rows. Helpers then find a row by
 * title, open its option popup and tap an entry. Tests check files on disk, preference keys,
 * toasts, dialogs and started intents. Loading and file changes finish off the main thread, so
 * checks go through waitFor, which idles the main looper between polls.
 */
package com.vf.voice.changer.funny.sound.effect.music.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.JSavedMediaActivity;
import com.vf.voice.changer.funny.sound.effect.music.activity.JStarsSelectActivity;
import com.vf.voice.changer.funny.sound.effect.music.adapter.SavedMagicVoiceAdapter;
import com.vf.voice.changer.funny.sound.effect.music.bean.SavedVoiceInfo;
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Job 6: the saved-voices screen over two voices saved as the save job writes them. */
@RunWith(RobolectricTestRunner.class)
public class SavedVoiceFragmentTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The preferences that hold icon keys named after each saved voice, such as local_icon; rename
     * and delete must move or remove them along with the file.
     */
    private final SharedPreferences prefs = ApplicationEx.getInstance().getFilePrefs();
    private JSavedMediaActivity activity;
    private RecyclerView list;
    private SavedMagicVoiceAdapter adapter;

    /** A 16-bit mono 44.1 kHz WAV of the given length and its keys, as the save writes them. */
    private static File saveVoice(String name, int millis) throws Exception {
        File pcm = File.createTempFile("voice", ".pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // 88200 / 1000 is integer division, giving 88 bytes per millisecond, so 2000 ms writes
            // 176 000 zero bytes. The displayed duration comes from the metadata registered below,
            // not from this length.
            out.write(new byte[88200 / 1000 * millis]);
        }
        String path = AudioFileUtils.getMagicPath(name);
        AudioFileUtils.pcmToWav(pcm.getAbsolutePath(), path, 44100, 1024);
        // Robolectric's media classes answer only for registered sources.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + millis);
        // The player gets the same duration and no preparation delay, so playback can start at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return new File(path);
    }

    private void saveTwo() throws Exception {
        saveVoice("local", 2000);
        saveVoice("online", 65000);
        // local_icon 3 is read back as id 3 with its drawable, and online_line as the icon file
        // name; commit writes synchronously, so the load sees both keys.
        prefs.edit().putInt("local_icon", 3).putString("online_line", "icon_online.png").commit();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 250 rounds of idle plus a 20 ms sleep, about 5 s; the final assert fails on a
        // condition still false after that.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Opens the screen with the intent ActivityLauncher builds and waits for the list to load. */
    private void open(int count) throws Exception {
        activity = Robolectric.buildActivity(JSavedMediaActivity.class,
                new Intent(app, JSavedMediaActivity.class)).setup().get();
        list = activity.findViewById(R.id.rv_saved_magic_voice);
        adapter = (SavedMagicVoiceAdapter) list.getAdapter();
        View empty = activity.findViewById(R.id.no_saved_file);
        // The child count must match too, so the rows are laid out and
        // findViewHolderForAdapterPosition can return them; with count 0 the empty-state view must
        // also be visible.
        waitFor(() -> adapter.getItemCount() == count && list.getChildCount() == count
                && (count > 0 || empty.getVisibility() == View.VISIBLE));
    }

    private int position(String title) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (title.equals(adapter.getItem(i).title)) return i;
        }
        // Fails the test with the missing title instead of returning an index.
        throw new AssertionError(title);
    }

    private View row(String title) {
        // Works only for a laid-out row; a row off screen has no view holder here.
        return list.findViewHolderForAdapterPosition(position(title)).itemView;
    }

    /** Opens the row's option popup and taps one option. */
    private void option(String title, int optionId) {
        row(title).findViewById(R.id.iv_option).performClick();
        // The popup is not in the activity's view tree, so it is fetched as the application's
        // latest popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(optionId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rename(String title, String newName) {
        option(title, R.id.layout_magic_option_rename);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.edit_file_name)).setText(newName);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    private MediaPlayer player() {
        // Reads the adapter's private player field. It is read again after each action because
        // stopping releases the old player, as rowAndPlayOptionPlayAndStop shows.
        return ReflectionHelpers.getField(adapter, "mediaPlayer");
    }

    @Test
    public void listShowsEachSavedVoiceWithNameDurationAndIcon() throws Exception {
        saveTwo();
        File broken = AudioFileUtils.getMagicFile("broken");
        // A 1024-byte file of zeros with no registered metadata: the load deletes it rather than
        // listing a third row.
        new RandomAccessFile(broken, "rw").setLength(1024);
        open(2);
        assertFalse(broken.exists());
        // Durations come from the registered metadata: 2000 ms shows as 00:02 and 65000 ms as
        // 01:05.
        assertEquals("00:02", ((TextView) row("local").findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("01:05", ((TextView) row("online").findViewById(R.id.tv_duration)).getText().toString());
        assertEquals("online", ((TextView) row("online").findViewById(R.id.tv_name)).getText().toString());
        SavedVoiceInfo local = adapter.getItem(position("local"));
        SavedVoiceInfo online = adapter.getItem(position("online"));
        assertEquals(3, local.id);
        assertEquals(R.drawable.ico_transfprmer, local.item_icon_res_id);
        // online has only a string key, so its id stays -1 and its icon is that string.
        assertEquals(-1, online.id);
        assertEquals("icon_online.png", online.icon);
    }

    @Test
    public void aRecreatedViewListsEachVoiceOnce() throws Exception {
        saveTwo();
        open(2);
        androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();
        androidx.fragment.app.Fragment page = fm.getFragments().stream()
                .filter(f -> f instanceof SavedVoiceFragment).findFirst().get();
        fm.beginTransaction().detach(page).commitNow(); // the view goes, the fragment stays
        fm.beginTransaction().attach(page).commitNow();
        // The recreated view has a new list and adapter, which must be looked up again.
        list = activity.findViewById(R.id.rv_saved_magic_voice);
        adapter = (SavedMagicVoiceAdapter) list.getAdapter();
        waitFor(() -> adapter.getItemCount() == 2 && list.getChildCount() == 2);
        Thread.sleep(300); // the scan's last entries, if any
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating the view must not append a second copy of each voice to the adapter.
        assertEquals(2, adapter.getItemCount());
    }

    @Test
    public void emptyFolderShowsNoSavedFile() throws Exception {
        open(0);
        // With no saved files the list itself is hidden, as well as the empty view being shown.
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void rowAndPlayOptionPlayAndStop() throws Exception {
        saveTwo();
        open(2);
        row("local").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping a row starts its file and shows that row's seek bar.
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(AudioFileUtils.getMagicPath("local")), ((ShadowMediaPlayer) Shadow.extract(player())).getDataSource());
        assertEquals(View.VISIBLE, row("local").findViewById(R.id.seekbar).getVisibility());
        MediaPlayer first = player();
        row("local").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A second tap on the playing row stops it: the old player reaches END, meaning released,
        // and the seek bar hides.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(first)).getState());
        assertEquals(View.GONE, row("local").findViewById(R.id.seekbar).getVisibility());
        // The popup's play option starts another file with a new player.
        option("online", R.id.layout_magic_option_play);
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(AudioFileUtils.getMagicPath("online")), ((ShadowMediaPlayer) Shadow.extract(player())).getDataSource());
    }

    @Test
    public void renameMovesTheFileAndItsKeys() throws Exception {
        saveTwo();
        open(2);
        // Read before renaming so that the moved file can be compared byte for byte.
        byte[] bytes = Files.readAllBytes(AudioFileUtils.getMagicFile("local").toPath());
        rename("local", "renamed");
        waitFor(() -> "renamed".equals(adapter.getItem(0).title));
        assertArrayEquals(bytes, Files.readAllBytes(new File(AudioFileUtils.getMagicPath("renamed")).toPath()));
        assertFalse(new File(AudioFileUtils.getMagicPath("local")).exists());
        // The icon key is renamed with the file: renamed_icon holds 3 and local_icon is gone.
        assertEquals(3, prefs.getInt("renamed_icon", 0));
        assertFalse(prefs.contains("local_icon"));
    }

    @Test
    public void renameToAnEmptyOrExistingNameIsRefused() throws Exception {
        saveTwo();
        open(2);
        long onlineLength = new File(AudioFileUtils.getMagicPath("online")).length();
        // A blank name made of spaces is refused with the name-required toast, and the dialog is
        // dismissed by hand before the next try.
        rename("local", "  ");
        assertEquals(app.getString(R.string.txt_name_is_required), ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        // Renaming to the current name, or to another voice's name, fails with the rename-failed
        // toast.
        rename("local", "local");
        assertEquals(app.getString(R.string.txt_rename_fail), ShadowToast.getTextOfLatestToast());
        // Clearing toasts keeps the next assert from passing on the previous failure toast.
        ShadowToast.reset();
        rename("local", "online");
        assertEquals(app.getString(R.string.txt_rename_fail), ShadowToast.getTextOfLatestToast());
        // The pause lets any background rename work settle before checking that online kept its
        // length, local still exists and its key is unchanged.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(onlineLength, new File(AudioFileUtils.getMagicPath("online")).length());
        assertTrue(new File(AudioFileUtils.getMagicPath("local")).exists());
        assertEquals("local", adapter.getItem(position("local")).title);
        assertEquals(3, prefs.getInt("local_icon", 0));
    }

    @Test
    public void shareSendsTheFileThroughTheFileProvider() throws Exception {
        saveTwo();
        open(2);
        option("online", R.id.layout_magic_option_share);
        // Sharing starts a chooser that wraps an ACTION_SEND whose stream is a content URI of the
        // app's share authority.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.vf.voice.changer.funny.sound.effect.music.Share_Audio_Record_Files", uri.getAuthority());
        // The provider resolves the URI back to the saved file.
        try (Cursor cursor = app.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("online.wav", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(new File(AudioFileUtils.getMagicPath("online")).length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void deleteAfterConfirmRemovesFileAndItsKeys() throws Exception {
        saveTwo();
        open(2);
        File file = new File(AudioFileUtils.getMagicPath("local"));
        option("local", R.id.layout_magic_option_delete);
        // Cancel leaves the file in place; only the confirmation's OK button deletes.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(file.exists());
        option("local", R.id.layout_magic_option_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        waitFor(() -> adapter.getItemCount() == 1);
        assertFalse(file.exists());
        // Deleting also drops local_icon, and the list keeps just online.
        assertFalse(prefs.contains("local_icon"));
        assertEquals("online", adapter.getItem(0).title);
    }

    @Test
    public void reworkOpensTheEffectScreenForFilesUpTo8MiB() throws Exception {
        saveTwo();
        open(2);
        File file = new File(AudioFileUtils.getMagicPath("local"));
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // 8 MiB + 1 = 8 388 609 bytes is refused with the out-of-length toast and starts
            // nothing, while exactly 8 388 608 bytes is accepted.
            raf.setLength(8 * 1024 * 1024 + 1);
            option("local", R.id.layout_magic_option_rework);
            assertEquals(app.getString(R.string.txt_file_out_of_length), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());
            // Set back to the limit before the file is closed, so the next tap sees exactly 8 MiB.
            raf.setLength(8 * 1024 * 1024);
        }
        option("local", R.id.layout_magic_option_rework);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JStarsSelectActivity.class.getName(), intent.getComponent().getClassName());
        // The effect screen gets the file path as saved_path, and the list screen finishes.
        assertEquals(file.getPath(), intent.getStringExtra("saved_path"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void setToneOptionsSetTheDefaultTones() throws Exception {
        saveTwo();
        open(2);
        Uri uri = Uri.fromFile(new File(AudioFileUtils.getMagicPath("online")));
        option("online", R.id.layout_magic_option_setringtone);
        // Only the first tap's toast is checked; each of the three options must set its own
        // default tone type to the file's URI.
        assertEquals(app.getString(R.string.ringtone_set_success_del), ShadowToast.getTextOfLatestToast());
        option("online", R.id.layout_magic_option_setnotificationtone);
        option("online", R.id.layout_magic_option_setalarmtone);
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
    }
}
