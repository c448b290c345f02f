/*
 * Records microphone audio into a temp file named by timestamp and reports elapsed time to a
 * listener. startRecording switches the AudioManager to communication mode and builds an
 * AudioRecord sized to the static minimum buffer. It then starts a RecordRunnable thread that
 * copies each chunk it reads into the file, and a 10 ms Timer whose ticks are posted through
 * TaskExecutor to RecordListener. The caller, the thread and the timer share the isStopped,
 * isRecordReady, elapsedTicks and buffer fields. stopRecording sets isStopped, interrupts the
 * thread, stops the AudioRecord and cancels the timer, and recordFilePath then names the captured
 * data.
 */
package com.vf.voice.changer.funny.sound.effect.music.audio

import android.content.Context
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Build
import android.os.Process
import com.flurry.android.FlurryAgent
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils
import com.vf.voice.changer.funny.sound.effect.music.util.Logger
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Semaphore
import java.util.concurrent.locks.ReentrantLock

class AudioRecorder(private val context: Context, private val listener: RecordListener) {

    companion object {
        private var TAG = "AudioRecorder"

        private var audioSource = MediaRecorder.AudioSource.MIC

        private var sampleRate = 11025

        private const val CHANNEL_CONFIG_REQUEST = 16

        private const val ENCODING_REQUEST = 2

        private val channelConfig = AudioConst.getChannelConfig(CHANNEL_CONFIG_REQUEST)

        private val audioFormat = AudioConst.getEncoding(ENCODING_REQUEST)

        /**
         * Computed once when the class loads, from the fixed rate, channel and encoding;
         * initRecorder copies it into bufferSize for every recording, and RecordFormat exposes it.
         */
        private var minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
    }

    /**
     * The recording's format as JVC3RecordChangeActivity reads it: getBufferSize() is the capture
     * buffer size, used as pcmToWav's copy buffer.
     */
    object RecordFormat {
        @JvmStatic
        fun getBufferSize(): Int = minBufferSize
    }

    private lateinit var  audioRecord: AudioRecord

    private var recordThread: Thread? = null

    private var isRecorderStarted = false

    private var isStopped = false

    private var recordingState = 0

    private var bufferSize = 0

    private var isRecordReady = false

    private var recordFile: File? = null

    private var timer: Timer? = null

    private var timerTask: TimerTask? = null

    private var elapsedTicks = 0

    private var progress = 0

    private var errorCode = 100

    /**
     * Empty until initRecorder reallocates it at bufferSize, because bufferSize is still 0 when
     * this initialiser runs.
     */
    private var buffer = ByteArray(bufferSize)

    val isStarted: Boolean
        get() = isRecorderStarted

    /**
     * Each timer tick is 10 ms, so 250 ticks give 2500 ms.
     */
    val elapsedMillis: Int
        get() = elapsedTicks * 10

    /**
     * Returns an empty string when no recording was started or the temp file is no longer on disk.
     */
    val recordFilePath: String
        get() {
            recordFile?.let {
                if (it.exists()) {
                    return it.absolutePath
                }
            }
            return ""
        }

    private val channelCount = 1

    private var loopCount = 1

    private val audioManagerLazy: AudioManager by lazy {
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }

    private val enabled = true

    private val semaphore = Semaphore(2)

    private val lock = ReentrantLock()

    private var errorMessage: String? = null


    /**
     * Returns false only when already started; a failed AudioRecord setup still returns true and
     * leaves the thread idling without capture. initRecorder has to run before isRecorderStarted
     * becomes true, since it returns early when that flag is set, and isStopped must be cleared
     * before the thread starts or its loop ends at once.
     */
    fun startRecording(): Boolean {
        if (isRecorderStarted) {
            Logger.error(TAG, "Recorder already started !")
            return false
        }
        // Naming by the current millisecond timestamp gives each recording its own temp file.
        recordFile = AudioFileUtils.getRecordTempFile(System.currentTimeMillis().toString())
        setAudioModeInCall()
        initRecorder()
        elapsedTicks = 0
        progress = 0
        if (isRecordReady) {
            audioRecord.startRecording()
        }
        audioManagerLazy.isSpeakerphoneOn = true
        isStopped = false

        recordThread = Thread(RecordRunnable())
        recordThread?.start()
        isRecorderStarted = true

        startTimer()

        Logger.info(TAG, "Start audio recorder success !")
        return true
    }

    fun stopRecording() {
        Logger.error("AudioMgr", "mAudioManager is null")
        // MODE_NORMAL is restored even when the recorder was never started, undoing
        // setAudioModeInCall.
        audioManagerLazy.mode = AudioManager.MODE_NORMAL
        if (!isRecorderStarted) return
        // The flag ends the loop on its next check; the interrupt also breaks a Thread.sleep in
        // progress through InterruptedException.
        isStopped = true
        recordThread!!.interrupt()
        recordThread = null
        // The AudioRecord is stopped and released only while it is actually recording; one that
        // failed initialisation was already released in initRecorder.
        if (isRecordReady && audioRecord.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            audioRecord.stop()
            audioRecord.release()
        }
        stopTimer()
        isRecorderStarted = false
        isRecordReady = false
        Logger.info(TAG, "Stop audio recorder success !")
    }

    /**
     * Resets loopCount so the thread logs its first reads again, and marks the recorder ready
     * until a check fails; each failure path below sets errorCode and clears isRecordReady, which
     * makes the thread idle instead of reading.
     */
    private fun initRecorder() {
        if (isRecorderStarted) {
            Logger.error(TAG, "initRecorder mIsRecorderStarted:$isRecorderStarted")
            return
        }
        loopCount = 1
        isRecordReady = true
        bufferSize = minBufferSize
        buffer = ByteArray(bufferSize)
        if (bufferSize == AudioRecord.ERROR_BAD_VALUE) {
            Logger.error(TAG, "Invalid parameter !")
            errorCode = AudioRecord.ERROR_BAD_VALUE
            isRecordReady = false
        }
        Logger.info(TAG, "getMinBufferSize = $minBufferSize bytes")

        try {
            // The constructor can throw for parameters the device rejects; that case is logged to
            // Flurry and leaves isRecordReady false.
            audioRecord = AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize)
        } catch (e: Exception) {
            Logger.error(TAG, "AudioRecord initialize fail :" + e.message)
            errorCode = AudioRecord.STATE_UNINITIALIZED
            isRecordReady = false
            FlurryAgent.logEvent("initRecorder_failed")
            return
        }
        // Construction can also succeed without the native recorder being usable, so the state is
        // checked and the object released here.
        if (audioRecord.state == AudioRecord.STATE_UNINITIALIZED) {
            Logger.error(TAG, "AudioRecord initialize fail !")
            errorCode = AudioRecord.STATE_UNINITIALIZED
            audioRecord.release()
            isRecordReady = false
        }
        if (isRecordReady && bufferSize > minBufferSize) {
            Logger.error(TAG, "Error record buffer overflow!")
        }
    }


    /**
     * API 11 and later get MODE_IN_COMMUNICATION; older versions use MODE_IN_CALL.
     */
    private fun setAudioModeInCall() {
        Logger.error("AudioMgr", "mAudioManager.setMode")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManagerLazy.mode = AudioManager.MODE_IN_COMMUNICATION
        } else {
            audioManagerLazy.mode = AudioManager.MODE_IN_CALL
        }
    }

    // Ticks every 10 ms and reports elapsed time and level on the executor
    private fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }
        // Cancelling the earlier task keeps only one task counting ticks on the reused Timer.
        timerTask?.cancel()
        timerTask = object : TimerTask() {
            override fun run() {
                elapsedTicks++
                if (listener != null && isStarted) {
                    TaskExecutor.post(Runnable {
                        // isStopped is read when the posted runnable runs, so updates queued
                        // before stopRecording are dropped; the time is also computed then, from
                        // the current tick count.
                        if (!isStopped) {
                            listener.onTimeChanged((elapsedTicks * 10).toLong())
                            // progress is reset to 0 by startRecording.
                            listener.onLevelChanged(progress)
                        }
                    })
                }
            }
        }
        timer!!.schedule(timerTask, 0, 10)
    }

    /**
     * A cancelled Timer cannot schedule again, so it is nulled here and startTimer creates a new
     * one next time.
     */
    private fun stopTimer() {
        timer?.cancel()
        timer = null
        timerTask?.cancel()
        timerTask = null
    }

    /**
     * Runs on its own thread at urgent-audio priority until isStopped is set or the thread is
     * interrupted, then closes the output stream.
     */
    private inner class RecordRunnable: Runnable {

        override fun run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO)
            var fos: FileOutputStream? = null
            try {
                // If the file cannot be opened, fos stays null and samples are still read but
                // discarded.
                fos = FileOutputStream(recordFile)
            } catch (e: FileNotFoundException) {
                Logger.error(AudioRecorder.TAG, "AudioRecorderRunnable FileNotFoundException e:" + e.message)
                e.printStackTrace()
            }
            Logger.info(AudioRecorder.TAG, "AudioRecorderRunnable mRecordAudioTempFile:$recordFile,exists:${recordFile?.exists() ?: false}")
            try {
                while (!isStopped && !Thread.interrupted()) {
                    if (isRecordReady && bufferSize > minBufferSize) {
                        Logger.error(AudioRecorder.TAG, "Error record buffer overflow!")
                    }
                    if (isRecordReady) {
                        // Reads up to bufferSize bytes; a positive result is the number of bytes
                        // filled.
                        val ret = audioRecord.read(buffer, 0, bufferSize)
                        // On zero or an error code, the code is kept in recordingState and the
                        // thread sleeps 20 ms before retrying, so a failing recorder does not spin
                        // the CPU.
                        if (ret <= 0) {
                            when (ret) {
                                AudioRecord.ERROR -> errorMessage = "Error Other ERRORs"
                                AudioRecord.ERROR_BAD_VALUE -> errorMessage = "Error ERROR_BAD_VALUE"
                                AudioRecord.ERROR_INVALID_OPERATION -> errorMessage = "Error ERROR_INVALID_OPERATION"
                                0 -> errorMessage = "Error Record Size=0, maybe record right NOT be enabled in some special android phone!!"
                            }
                            recordingState = ret
                            buffer.fill(0)
                            Logger.info(AudioRecorder.TAG, "Dummy getMinBufferSize = " + buffer.size + " bytes")
                            Thread.sleep(20)
                            // loopCount starts at 1, so these logs appear only for the first four
                            // reads.
                            if (loopCount in 0..4) {
                                Logger.error(AudioRecorder.TAG, errorMessage)
                            }
                        } else {
                            if (fos != null) {
                                try {
                                    // Only the ret bytes actually read are written, as raw sample
                                    // data with no header.
                                    fos.write(buffer, 0, ret)
                                } catch (e: IOException) {
                                    Logger.error(AudioRecorder.TAG, "AudioRecorderRunnable IOException e:" + e.message)
                                    e.printStackTrace()
                                }

                            }
                            if (loopCount in 0..4) {
                                Logger.error(AudioRecorder.TAG, "Record success: ret=$ret")
                            }
                            recordingState = audioRecord.recordingState
                        }
                        loopCount++
                    } else {
                        // When not ready, the loop idles in 20 ms sleeps until it is stopped or
                        // interrupted.
                        buffer.fill(0)
                        Logger.info(AudioRecorder.TAG, "Dummy getMinBufferSize = " + buffer.size + " bytes")
                        Thread.sleep(20)
                    }
                }
                val inputStream = FileInputStream(recordFile)

            } catch (e: InterruptedException) {
                // Thrown by Thread.sleep when stopRecording interrupts the thread mid-sleep.
                Logger.error(AudioRecorder.TAG, "Recorder thread exit!")
            }
            // The stream is closed both on normal loop exit and after interruption.
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

    }

    /**
     * Callbacks posted from the timer: level receives progress, and time receives elapsed
     * milliseconds.
     */
    interface RecordListener {
        fun onLevelChanged(level: Int)

        fun onTimeChanged(time: Long)
    }

}
