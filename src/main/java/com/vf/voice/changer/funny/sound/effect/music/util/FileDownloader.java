/*
 * Streams one URL into dir/name on a worker thread and reports progress, completion or error to
 * the callback. The shared volatile flag is how cancel() reaches the running loop. Every path that
 * does not complete deletes the file it started writing.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file at a time on a worker thread. Callbacks come on that worker thread; callers
 * post to the main thread themselves. cancel() stops the running download without a callback and
 * deletes its partial file.
 */
public class FileDownloader {

    public interface DownloadCallback {
        void onProgress(int percent);

        void onComplete(File file);

        void onError(Exception e);
    }

    private static final FileDownloader INSTANCE = new FileDownloader();

    /**
     * Volatile so that a cancel() made on another thread is seen by the worker loop on its next
     * chunk.
     */
    private volatile boolean cancelled;

    public static FileDownloader getInstance() {
        return INSTANCE;
    }

    public void download(final String url, final String dir, final String name, final DownloadCallback callback) {
        // Reset before the task is queued, so a cancel() from an earlier download does not stop
        // this one.
        cancelled = false;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(dir, name);
                HttpURLConnection connection = null;
                try {
                    // The result of mkdirs is not checked. If the folder cannot be made,
                    // FileOutputStream throws and the error path handles it.
                    new File(dir).mkdirs();
                    connection = (HttpURLConnection) new URL(ServerConfigManager.resolveUrl(url)).openConnection();
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    // -1 when the server sends no length. In that case every progress report is 0.
                    long total = connection.getContentLength();
                    long done = 0;
                    int lastPercent = -1;
                    try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            if (cancelled) {
                                // The flag is checked after each read returns, so a read that is
                                // blocking delays the cancel until data arrives or the stream
                                // ends.
                                break;
                            }
                            out.write(buffer, 0, n);
                            done += n;
                            // For example, a total of 200 000 bytes with 50 000 done gives 25. The
                            // product is computed in long, so large files do not overflow.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            // Progress is reported only when the percentage changes, so a download
                            // of known length makes at most 101 calls.
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                callback.onProgress(percent);
                            }
                        }
                    }
                    // try-with-resources has already closed both streams here, so the partial file
                    // can be deleted.
                    if (cancelled) {
                        file.delete();
                    } else {
                        callback.onComplete(file);
                    }
                } catch (Exception e) {
                    file.delete();
                    // After a cancel, the partial file is still deleted but no callback fires.
                    if (!cancelled) {
                        callback.onError(e);
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
    }
}
