/*
 * Calls the util helpers against the running ApplicationEx under Robolectric, with real files in
 * the app's directories. It also uses a local HTTP server and a provider registered for the
 * MediaStore authority. Each test builds its own inputs and checks the results through the public
 * helpers. The download test routes requests through the vc.server system property and clears it,
 * and stops the server, in finally.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.helper.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** The util helpers as the app's jobs use them, on the real ApplicationEx. */
@RunWith(RobolectricTestRunner.class)
public class UtilJobsTest {

    @Test
    public void savedVoicesAreListedNewestFirst() throws Exception {
        File dir = new File(AudioFileUtils.getAudioRecordDir(), "magic");
        // mkdirs creates the magic folder if it is absent.
        dir.mkdirs();
        long now = System.currentTimeMillis();
        for (String name : new String[]{"old", "new", "mid"}) {
            File f = new File(dir, name + ".wav");
            f.createNewFile();
            // Ages are old 3,000,000 ms, mid 2,000,000 ms and new 1,000,000 ms. Creation order
            // (old, new, mid) differs from the expected order, so only modification times can
            // produce it.
            f.setLastModified(now - (name.equals("old") ? 3_000_000 : name.equals("mid") ? 2_000_000 : 1_000_000));
        }
        List<File> files = AudioFileUtils.listMagicFiles();
        assertEquals(Arrays.asList("new.wav", "mid.wav", "old.wav"),
                Arrays.asList(files.get(0).getName(), files.get(1).getName(), files.get(2).getName()));
    }

    /** Renaming a saved voice copies it; the copy leaves no file open. */
    @Test
    public void copyFileClosesBothFiles() throws Exception {
        File dir = new File(AudioFileUtils.getAudioRecordDir(), "magic");
        dir.mkdirs();
        File from = new File(dir, "from.wav"), to = new File(dir, "to.wav");
        // The source is 3000 zero bytes; the copy must have the same length.
        Files.write(from.toPath(), new byte[3000]);
        assertTrue(AudioFileUtils.copyFile(from.getPath(), to.getPath()));
        assertEquals(3000, to.length());
        // On Linux, /proc/self/fd holds one link per open descriptor of this process. Resolving
        // each link gives its file, so a file left open by the copy would match one of the two
        // paths.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (File fd : fds) {
            String open = fd.getCanonicalPath();
            assertFalse(open, open.equals(from.getCanonicalPath()) || open.equals(to.getCanonicalPath()));
        }
    }

    @Test
    public void versionKeysWrittenAtStartAreReadBack() {
        // ApplicationEx.initSdks wrote init_vercode and cur_vercode: a fresh install shows the guide
        assertFalse(AppUtils.isVersionChanged());
        assertFalse(AppUtils.shouldSkipGuide());
        // cur_vercode becomes init_vercode + 1, for example 12 becoming 13, which counts as a
        // version change.
        PrefsHelper.putInt("cur_vercode", PrefsHelper.getInt("init_vercode", 0) + 1);
        assertTrue(AppUtils.isVersionChanged());
    }

    @Test
    public void languageSettingIsReadAndApplied() {
        AppSettings settings = AppSettings.getInstance(ApplicationEx.getInstance());
        assertEquals("auto", settings.getLanguageSetting());
        // commit() writes synchronously, so the next read already sees "fr".
        ApplicationEx.getInstance().getSettingPrefs().edit().putString("app_language", "fr").commit();
        assertEquals("fr", settings.getLanguage());
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // attach applies the chosen language to the activity's configuration, which the first
        // locale then shows.
        settings.attach(activity);
        assertEquals("fr", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void funnySoundBecomesDefaultRingtone() {
        ApplicationEx app = ApplicationEx.getInstance();
        SoundyInfo info = AudioConst.INSTANCE.getSoundList().get(0);
        File target = new File(app.getExternalFilesDir("ring"), info.getRes() + ".mp3");
        // The MediaStore table for the target's path; the ringtone URI must fall under it.
        Uri table = MediaStore.Audio.Media.getContentUriForPath(target.getAbsolutePath());
        // The empty provider is registered before applyRingtone, so the app's query finds no row
        // and its insert returns an id.
        Robolectric.setupContentProvider(EmptyMediaStore.class, MediaStore.AUTHORITY);
        assertTrue(RingtoneUtil.applyRingtone(app, info, RingtoneManager.TYPE_RINGTONE));
        assertTrue(target.length() > 0);
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone starts with the table URI, i.e. it points at the row inserted under
        // that table.
        assertTrue(String.valueOf(ringtone), ringtone.toString().startsWith(table.toString()));
    }

    @Test
    public void downloadGoesThroughServerSettingAndMatchesMd5() throws Exception {
        // Port 0 picks a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vf/relax/lake.ogg", exchange -> {
            byte[] body = "hello".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The property holds the local base URL; the download below names another host and must
        // reach this server through the matching path.
        System.setProperty("vc.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            CountDownLatch done = new CountDownLatch(1);
            AtomicReference<File> result = new AtomicReference<>();
            AtomicReference<Integer> progress = new AtomicReference<>();
            // Both callbacks open the latch. After onError, result stays null and the read below
            // fails.
            FileDownloader.getInstance().download("https://media.relaxsounds.example/vf/relax/lake.ogg",
                    AudioFileUtils.getRelaxDir().getPath(), "lake.ogg", new FileDownloader.DownloadCallback() {
                        public void onProgress(int percent) { progress.set(percent); }
                        public void onComplete(File file) { result.set(file); done.countDown(); }
                        public void onError(Exception e) { done.countDown(); }
                    });
            // At most 10 s for the download to complete.
            assertTrue(done.await(10, TimeUnit.SECONDS));
            assertEquals("hello", new String(Files.readAllBytes(result.get().toPath()), "UTF-8"));
            // The last progress report is 100 percent.
            assertEquals(Integer.valueOf(100), progress.get());
            assertEquals("5d41402abc4b2a76b9719d911017c592", FileUtils.getMd5(result.get()));
            // AudioConst's form: the digest as one number, leading zeros dropped (000608bf... here)
            Files.write(result.get().toPath(), "voice9858".getBytes("UTF-8"));
            assertEquals("608bfd9a142243cf13d77c938a6c7", FileUtils.getMd5(result.get()));
        } finally {
            System.clearProperty("vc.server");
            server.stop(0);
        }
    }

    /** A MediaStore with no rows that numbers its inserts. */
    public static class EmptyMediaStore extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * The cursor has _id and _data columns but no rows, so any lookup finds nothing.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return new MatrixCursor(new String[]{"_id", "_data"}); }
        public String getType(Uri uri) { return null; }
        /**
         * Every insert returns the given URI with id 7 appended.
         */
        public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 7); }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
