/*
 * Plays one saved recording through a compound layout with a play/stop button, a seek bar and
 * delete/share buttons that are forwarded to an AudioPlayListener. setSavedVoicePath must run
 * before the first click, because it creates the handler and SeekBarRunnable that the playback
 * callbacks dereference with !!. A click builds a fresh MediaPlayer and prepares it
 * asynchronously; once it is prepared, playback starts and SeekBarRunnable reposts itself every
 * 100 ms to move the seek bar until the track nears its end. The host activity's lifecycle events
 * drive pausePlayback, resumePlayback and releasePlayer.
 */
package com.vf.voice.changer.funny.sound.effect.music.view

import android.content.Context
import android.media.MediaPlayer
import android.os.Handler
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.vf.voice.changer.funny.sound.effect.music.R
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor
import com.vf.voice.changer.funny.sound.effect.music.util.Logger
import java.io.File

class AudioPlayView : LinearLayout, View.OnClickListener {
    private var activity: AppCompatActivity? = null
    private var savedVoicePath: String? = null
    private var mediaPlayer: MediaPlayer? = null
    private var isPlaying = false
    private var handler: Handler? = null
    private var seekBarRunnable: SeekBarRunnable? = null
    /**
     * Set only by pausePlayback and cleared by resumePlayback, so ON_RESUME restarts only audio
     * that ON_PAUSE actually paused.
     */
    private var resumeAfterPause = false
    private var savedVoiceFile: File? = null
    private var listener: AudioPlayView.AudioPlayListener? = null
    /**
     * Timestamp in epoch milliseconds of the last accepted play click; 0 lets the first click
     * through.
     */
    private var lastClickTime = 0L

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.initView(context, attrs, 0)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // The context must be an AppCompatActivity, or this cast throws while the layout is
        // inflating.
        this.activity = context as AppCompatActivity
        LayoutInflater.from(context).inflate(R.layout.layout_audio_play_view, this)
        this.bindPlayButton()
        // Ties playback to the host activity, so the view needs no explicit calls when the screen
        // pauses, resumes or is destroyed.
        this.activity!!.lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            fun onResume() {
                this@AudioPlayView.resumePlayback()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            fun onPause() {
                this@AudioPlayView.pausePlayback()
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                this@AudioPlayView.releasePlayer()
            }
        })
    }

    private fun bindPlayButton() {
        findViewById<View>(R.id.iv_play)!!.setOnClickListener(this)
    }

    private fun onPathChanged() {
    }

    private fun togglePlayback() {
        var curClicktime = System.currentTimeMillis()
        // ignore clicks that come within 600 ms of the previous one
        if (curClicktime - this.lastClickTime > 600L) {
            this.lastClickTime = curClicktime
            if (!isPlaying) {
                try {
                    // The earlier player, from setSavedVoicePath or the last playback, is freed first.
                    this.mediaPlayer?.release()
                    this.mediaPlayer = MediaPlayer()
                    this.mediaPlayer?.stop()
                    this.mediaPlayer?.reset()
                    this.mediaPlayer?.setDataSource(this.savedVoicePath)
                    this.mediaPlayer?.prepareAsync()
                    this.mediaPlayer?.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                        override fun onPrepared(mediaPlayer: MediaPlayer?) {
                            this@AudioPlayView.isPlaying = true
                            findViewById<ImageView>(R.id.iv_play)!!.setImageResource(R.drawable.ico_save_stop_normal)
                            findViewById<SeekBar>(R.id.seekbar)!!.visibility = View.VISIBLE
                            // The seek bar range is the track length in milliseconds, falling back
                            // to 1 if the player is gone.
                            findViewById<SeekBar>(R.id.seekbar)!!.max = this@AudioPlayView.mediaPlayer?.duration ?: 1
                            findViewById<SeekBar>(R.id.seekbar)!!.progress = 0
                            this@AudioPlayView.mediaPlayer?.start()
                            // Removing before posting keeps a single polling chain even if a
                            // callback is already queued.
                            handler?.removeCallbacks(seekBarRunnable!!)
                            handler?.postDelayed(seekBarRunnable!!, 0L)
                        }
                    })
                    this.mediaPlayer?.setOnErrorListener(object : MediaPlayer.OnErrorListener {
                        override fun onError(mediaPlayer: MediaPlayer?, what: Int, extra: Int): Boolean {
                            Logger.log(TAG, "setOnErrorListene what:$what,extra:$extra")
                            resetPlayback()
                            Toast.makeText(this@AudioPlayView.activity, this@AudioPlayView.activity!!.resources.getString(R.string.txt_play_fail), Toast.LENGTH_SHORT).show()
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener.
                            return true
                        }
                    })
                    this.mediaPlayer?.setOnCompletionListener { mediaPlayer -> resetPlayback() }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                stopPlayback()
            }
        }
    }

    /**
     * Polls the player position for the seek bar; it runs until resetPlayback or releasePlayer
     * removes it from the handler.
     */
    private inner class SeekBarRunnable : Runnable {
        override fun run() {
            TaskExecutor.post(Runnable {

                // The player may have been released and nulled between the post and this run.
                if (mediaPlayer == null) {
                    return@Runnable
                }
                val progress = mediaPlayer?.currentPosition ?: 0
                Logger.log(TAG, "SeekBarRunnable progress:" + progress + ",Duration:" + mediaPlayer?.duration)
                findViewById<SeekBar>(R.id.seekbar)!!.progress = progress
                // Ends playback when 100 ms or less remains, e.g. duration 5000 and position 4950
                // gives 50. With a duration of 0 the difference is 0 at once, so playback resets
                // and the failure toast appears.
                if (((mediaPlayer?.duration ?: 0) - progress) <= 100) {
                    resetPlayback()
                    if (mediaPlayer?.getDuration() == 0) {
                        Toast.makeText(
                                this@AudioPlayView.activity,
                                this@AudioPlayView.activity!!.resources.getString(R.string.txt_play_fail),
                                Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
            // The repost is made outside the task given to TaskExecutor, so polling continues
            // every 100 ms regardless of when that task runs.
            handler?.postDelayed(this@AudioPlayView.seekBarRunnable!!, 100L)
        }
    }

    private fun stopPlayback() {
        mediaPlayer?.stop()
        resetPlayback()
    }

    private fun resetPlayback() {
        // Resets only the UI and the polling; the player is kept until the next click releases it
        // or releasePlayer runs.
        handler?.removeCallbacks(seekBarRunnable!!)
        this@AudioPlayView.isPlaying = false
        findViewById<SeekBar>(R.id.seekbar)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.iv_play)!!.setImageResource(R.drawable.ico_save_play_normal)
    }

    fun releasePlayer() {
        // Nulling the field makes a repeated call, such as a later ON_DESTROY, do nothing.
        if (mediaPlayer != null) {
            handler?.removeCallbacks(seekBarRunnable!!)
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            handler?.removeCallbacks(seekBarRunnable!!)
            resetPlayback()
        }
    }

    fun pausePlayback() {
        if (mediaPlayer?.isPlaying == true) {
            // remember to continue playing when the screen resumes
            resumeAfterPause = true
            mediaPlayer?.pause()
        }
    }

    fun resumePlayback() {
        // The player must exist, be paused and have been paused by pausePlayback; a track stopped
        // by the user stays stopped.
        if (mediaPlayer != null && mediaPlayer?.isPlaying == false && this.resumeAfterPause) {
            this.resumeAfterPause = false
            mediaPlayer?.start()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.iv_play -> {
                togglePlayback()
            }
        }
    }

    fun setListener(listener: AudioPlayListener) {
        this.listener = listener
        // The delete and share buttons are wired here rather than in initView, so they do nothing
        // until a listener is set.
        findViewById<View>(R.id.iv_delete)!!.setOnClickListener { this.listener?.onDelete() }
        findViewById<View>(R.id.iv_share)!!.setOnClickListener { this.listener?.onShare() }
    }

    fun setSavedVoicePath(path: String?) {
        this@AudioPlayView.isPlaying = false
        this.savedVoicePath = path
        // A null or empty path only stores the path and clears isPlaying, keeping any earlier
        // player, handler and runnable.
        if (!TextUtils.isEmpty(path)) {
            this.savedVoiceFile = File(path)
            this.onPathChanged()
            this.mediaPlayer = MediaPlayer()
            // Handler() binds to the looper of the calling thread, so this is expected to be
            // called on the UI thread.
            this.handler = Handler()
            this.seekBarRunnable = this@AudioPlayView.SeekBarRunnable()
        }
    }

    interface AudioPlayListener {
        fun onDelete()

        fun onShare()
    }

    companion object {
        private var TAG: String = "AudioPlayView"
    }

}
