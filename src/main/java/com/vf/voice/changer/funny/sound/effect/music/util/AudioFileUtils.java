/*
 * Manages audio files in an AudioRecord folder under the app's external files directory, which has
 * relax, magic and temp/recordTemp subfolders. It converts between raw PCM and WAV by writing or
 * skipping a 44-byte header. Folder getters create missing folders as a side effect; some file
 * getters also create an empty file, while the path getters only build a path. Recordings start as
 * PCM temp files, get a header through pcmToWav or addWavHeader, and can then be copied, shared,
 * set as a ringtone or deleted. Most failures are printed or logged and turned into a return value
 * instead of thrown.
 */
package com.vf.voice.changer.funny.sound.effect.music.util;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.audio.WavHeader;
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 新录音改造音效文件工具类
 */
public class AudioFileUtils {
    /**
     * Projection holding only the album art column of MediaStore audio albums.
     */
    private static final String[] albumArtColumns = {
            MediaStore.Audio.AlbumColumns.ALBUM_ART
    };

    public static File getAudioRecordDir() {
        File dir = new File(ApplicationEx.getInstance().getExternalFilesDir(null),"AudioRecord");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Appends .ogg when missing, so "a" and "a.ogg" name the same file in the relax folder; an
     * empty file is created if none exists, and a failed creation is only printed.
     */
    public static File getOggFile(String fileName) {
        if (fileName == null) {
            throw new NullPointerException("fileName can't be null");
        }
        if (!fileName.endsWith(".ogg")) {
            fileName += ".ogg";
        }
        // Same folder that getRelaxDir returns.
        File dir = new File(AudioFileUtils.getAudioRecordDir(), "relax");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Opens a chooser to send one file with a wildcard MIME type; any failure, including a file
     * the FileProvider authority does not cover, is printed and swallowed.
     */
    public static void shareFile(Context context,File file){
        try{
            String title = context.getString(R.string.txt_saved_share) + ": " + file.getName();
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // NEW_TASK allows starting the chooser from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android M on, a content URI from the FileProvider authority is shared instead
            // of a file URI; the authority string must match the provider registered for the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Uri uri = FileProvider.getUriForFile(context, "com.vf.voice.changer.funny.sound.effect.music.Share_Audio_Record_Files", file);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType("*/*");
            context.startActivity(Intent.createChooser(intent, title));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Depth-first delete: children go before the directory itself, because a non-empty directory
     * cannot be deleted; null or missing input returns at once and each delete result is ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) throws Exception{

        if(fileOrDirectory == null || !fileOrDirectory.exists())
            return;

        if (fileOrDirectory.isDirectory()){ // 递规的方式删除文件夹
            File[] files = fileOrDirectory.listFiles();
            for (int i = 0; i < files.length; i++){
                deleteRecursively(files[i]);
            }
        }else{
            if(!fileOrDirectory.exists())
                return;
        }
        // 直接删除
        fileOrDirectory.delete();
    }

    /**
     * All multi-byte fields are little-endian.
     */
    private static void writeWavHeader(FileOutputStream out, long dataSize, long riffSize, long sampleRate, int channels, long byteRate) throws IOException {
        // Lays out the standard 44-byte PCM WAV header: the RIFF chunk, a 16-byte fmt chunk, then
        // the data chunk size, with the audio bytes following it in the same stream.
        byte[] header = new byte[44];

        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        // Low byte first; a riffSize of 88236 is written as 0xAC 0x58 0x01 0x00.
        header[4] = (byte) (riffSize & 0xff);
        header[5] = (byte) ((riffSize >> 8) & 0xff);
        header[6] = (byte) ((riffSize >> 16) & 0xff);
        header[7] = (byte) ((riffSize >> 24) & 0xff);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        // An fmt chunk length of 16 and audio format 1 mean uncompressed PCM.
        header[16] = (byte) 16;
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;
        header[20] = 1;
        header[21] = 0;
        // Only the low byte of channels is stored here; the high byte stays 0.
        header[22] = (byte) channels;
        header[23] = 0;


        header[24] = (byte) (sampleRate & 0xff);
        header[25] = (byte) ((sampleRate >> 8) & 0xff);
        header[26] = (byte) ((sampleRate >> 16) & 0xff);
        header[27] = (byte) ((sampleRate >> 24) & 0xff);
        header[28] = (byte) (byteRate & 0xff);
        header[29] = (byte) ((byteRate >> 8) & 0xff);
        header[30] = (byte) ((byteRate >> 16) & 0xff);
        header[31] = (byte) ((byteRate >> 24) & 0xff);
        // Fixed values that match the 16-bit mono data pcmToWav writes.
        header[32] = (byte) 2; // block align
        header[33] = 0;
        header[34] = (byte) 16; // bits per sample
        header[35] = 0;
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        header[40] = (byte) (dataSize & 0xff);
        header[41] = (byte) ((dataSize >> 8) & 0xff);
        header[42] = (byte) ((dataSize >> 16) & 0xff);
        header[43] = (byte) ((dataSize >> 24) & 0xff);

        out.write(header, 0, 44);
    }


    /**
     * Wraps a raw PCM file in a WAV header and copies the samples unchanged; bufferSize only sets
     * the size of each copy chunk.
     */
    public static void pcmToWav(final String inFilename,  final String outFilename, final long sampleRate, final int bufferSize) {
        int channels = 1;
        // Bytes per second = 16 bits × rate × channels ÷ 8; 44100 Hz mono gives 88200.
        long byteRate = 16 * sampleRate * channels / 8;

        byte[] data = new byte[bufferSize];

        FileInputStream in = null;
        FileOutputStream out = null;

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The whole input length becomes the data size, so the input must hold only samples,
            // with no header of its own.
            long dataSize = in.getChannel().size();

            // The RIFF size counts everything after its own 8 bytes: the other 36 header bytes
            // plus the data, so 88200 data bytes give 88236.
            writeWavHeader(out, dataSize, dataSize + 36, sampleRate, channels, byteRate);

            int read;
            while ((read = in.read(data)) != -1) {
                out.write(data, 0, read);
            }

            in.close();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置为默认铃声
     */
    public static boolean setRingtone(Context context, File filePath, int ringtoneType) {
        try {
            // Sets a file URI as the system default for ringtoneType, one of the RingtoneManager
            // TYPE_ constants; exceptions, for example a missing WRITE_SETTINGS permission, are
            // logged and give false.
            Uri ringtoneUri = Uri.fromFile(filePath);
            if (ringtoneUri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(context, ringtoneType, ringtoneUri);
                Logger.debug("AudioFileUtils", "setMyRingtone:end");
                return true;
            }
        } catch (Exception e) {
            if (e.getMessage() != null) {
                Logger.debug("AudioFileUtils", "setMyRingtone:"+e.getMessage());
            }
        }
        return false;
    }

    /**
     * Copies oldPath to newPath in 1 KB chunks after deleting any existing target; a missing
     * source or any exception gives false, and try-with-resources closes both streams either way.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if (oldFile.exists()) {
                if (newFile.exists()) newFile.delete();
                try (InputStream inStream = new FileInputStream(oldPath);
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1024];
                    int length;
                    int byteSum = 0;
                    while ((length = inStream.read(buffer)) != -1) {
                        byteSum += length;
                        // Prints the running byte total after every chunk.
                        System.out.println(byteSum);
                        fs.write(buffer, 0, length);
                    }
                }
                return true;
            }else{
                return false;
            }
        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Prepends the fixed 11025 Hz mono 16-bit header from buildWavHeader and writes the result to
     * targetFile, replacing any file there. The original is deleted only when deleteOriginal is
     * set and the copy finished; a missing source, a header of the wrong length or an I/O error
     * returns false.
     */
    public static boolean addWavHeader(String rawFile, String targetFile, boolean deleteOriginal) {
        File original = new File(rawFile);
        if (!original.exists()) {
            return false;
        }
        WavHeader header = buildWavHeader(original);
        try {
            byte[] headerBytes = header.getHeader();
            // The samples must start at byte 44, the offset wavToPcm skips.
            if (headerBytes.length != 44) {
                return false;
            }
            File output = new File(targetFile);
            if (output.exists()) {
                output.delete();
            }

            byte[] buffer = new byte[4096];
            OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile));
            os.write(headerBytes, 0, headerBytes.length);
            InputStream is = new BufferedInputStream(new FileInputStream(original));
            int size = is.read(buffer);
            while (size != -1) {
                os.write(buffer, 0, size);
                size = is.read(buffer);
            }
            is.close();
            os.close();
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
        if (deleteOriginal) {
            original.delete();
        }
        return true;
    }

    /**
     * Describes raw PCM assumed to be 16-bit mono at 11025 Hz, sized from the file length.
     * blockAlign = 1 × 16 ÷ 8 = 2 and byteRate = 2 × 11025 = 22050, so a 22050-byte file gives
     * dataSize 22050, chunkSize 22086 and one second of audio.
     */
    private static WavHeader buildWavHeader(File wavFile) {
        // Cast to int, so lengths of 2 GB or more do not fit.
        int fileSize = (int) wavFile.length();
        WavHeader wavHeader = new WavHeader();
        wavHeader.chunkSize = fileSize + 36;
        wavHeader.subChunk1Size = 16;
        wavHeader.bitsPerSample = 16;
        wavHeader.numChannels = 1;
        wavHeader.audioFormat = 1;
        wavHeader.sampleRate = 11025;
        wavHeader.blockAlign = (short) (wavHeader.numChannels * wavHeader.bitsPerSample / 8);
        wavHeader.byteRate = wavHeader.blockAlign * wavHeader.sampleRate;
        wavHeader.dataSize = fileSize;
        return wavHeader;
    }

    /**
     * Same relax folder getOggFile uses, created if missing.
     */
    public static File getRelaxDir() {
        File dir = new File(getAudioRecordDir(), "relax");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Temp PCM files live in temp/recordTemp, which clearTempDirAsync removes with everything else
     * under temp; .pcm is appended when missing and an empty file is created.
     */
    public static File getRecordTempFile(String fileName) {
        if (fileName == null) {
            throw new NullPointerException("fileName can't be null");
        }
        if (!fileName.endsWith(".pcm")) {
            fileName += ".pcm";
        }
        File dir = new File(getTempDir(), "recordTemp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Writes the bytes after a 44-byte header into pcmPath, taking the canonical header layout as
     * given without reading its fields.
     */
    public static void wavToPcm(String wavPath, String pcmPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        int HEADER_SIZE = 44;
        byte[] buffer = new byte[1024];
        try {
            in = new FileInputStream(wavPath);
            out = new FileOutputStream(pcmPath);

            in.read(new byte[HEADER_SIZE]);
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer,0, read);
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Builds a .wav path beside the PCM temp files; only the folder is created, not the file.
     */
    public static String getWavTempPath(String fileName) {
        if (fileName == null) {
            throw new NullPointerException("fileName can't be null");
        }
        if (!fileName.endsWith(".wav")) {
            fileName += ".wav";
        }
        File dir = new File(getTempDir(), "recordTemp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        return file.getAbsolutePath();
    }


    /**
     * Collects every entry of the magic folder and sorts them with FileAgeComparator; a missing
     * folder gives an empty list.
     */
    public static List<File> listMagicFiles() {
        List<File> relaxList = new ArrayList<>();
        String magicPath = getAudioRecordDir()+ "/magic/";
        File file = new File(magicPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            for (File f : files) {
                relaxList.add(f);
            }
        }
        Collections.sort(relaxList, new FileAgeComparator());
        return relaxList;
    }

    /**
     * Same name rule as getMagicPath, but it also creates an empty file, so magicFileExists is
     * true for that name afterwards.
     */
    public static File getMagicFile(String fileName) {
        if (fileName == null) {
            throw new NullPointerException("fileName can't be null");
        }
        if (!fileName.endsWith(".wav")) {
            fileName += ".wav";
        }
        File dir = new File(getAudioRecordDir(), "magic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Deletes the temp folder and all it holds on TaskExecutor so the caller does not block; the
     * next temp getter recreates the folder.
     */
    public static void clearTempDirAsync() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = AudioFileUtils.getTempDir();
                try {
                    deletePath(file.getAbsolutePath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the path a magic file with this name would have, adding .wav when missing; only the
     * folder is created.
     */
    public static String getMagicPath(String fileName) {
        if (fileName == null) {
            throw new NullPointerException("fileName can't be null");
        }
        if (!fileName.endsWith(".wav")) {
            fileName += ".wav";
        }
        File dir = new File(AudioFileUtils.getAudioRecordDir(), "magic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        return file.getAbsolutePath();
    }

    private static File getTempDir() {
        File dir = new File(getAudioRecordDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Deletes a single file, or a directory tree without recursion: a queue visits directories
     * breadth-first and deletes their files along the way, then the directories are removed
     * afterwards.
     */
    public static void deletePath(String deletePath) {
        List<File> deleteDir = new ArrayList<>();
        List<File> visitedDirs = new ArrayList<>();

        File Dir = new File(deletePath);
        if (!Dir.exists()) {
            Logger.info("AudioFileUtils", "not dir");
            return;
        }
        if (Dir.isFile()) {
            Dir.delete();
            Logger.info("AudioFileUtils", "file delete successful");
            return;
        }
        deleteDir.add(0,Dir); //将删除的目录加入队列。
        while (!deleteDir.isEmpty()) {	//如果队列不为空
            File temp=deleteDir.remove(0);
            File[] dirFile = temp.listFiles();
            for (int i = 0; i < dirFile.length; i++) {
                if (dirFile[i].isFile()) {
                    dirFile[i].delete();
                } else {
                    deleteDir.add(dirFile[i]);//目录也放进队列中去
                }
            }
            visitedDirs.add(temp);
        }
        // Reverse visit order puts every child directory before its parent; for temp/a/b the
        // visits are temp, a, b and the deletions b, a, temp.
        for (int i = visitedDirs.size()-1; i >=0; i--) {
            visitedDirs.get(i).delete();	//删除文件夹。
        }
        if (!Dir.exists()) {
            Logger.info("AudioFileUtils", "dir delete successful");
        }
    }
    /**
     * Reads the duration metadata, in milliseconds; any failure or missing value yields 0.
     */
    public static long getAudioDuration(String path) {
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(duration)) {
                return Long.parseLong(duration);
            }
        } catch (Exception ignore) {

        }
        return 0L;
    }

    /**
     * Checks whether the .wav name exists in the magic folder; the folder is created but the file
     * is not.
     */
    public static boolean magicFileExists(String fileName) {
        if (fileName == null) {
            throw new NullPointerException("fileName can't be null");
        }
        if (!fileName.endsWith(".wav")) {
            fileName += ".wav";
        }
        File dir = new File(getAudioRecordDir(), "magic");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        return file.exists();
    }

    /**
     * Drops everything from the last dot on, so "voice.take1.wav" becomes "voice.take1"; null,
     * empty or dot-free input comes back unchanged.
     */
    public static String removeExtension(String filePath) {
        if (!TextUtils.isEmpty(filePath) && filePath.length() > 0) {
            int i = filePath.lastIndexOf('.');
            if (i > -1 && i < filePath.length()) {
                return filePath.substring(0, i);
            }
        }
        return filePath;
    }
}
