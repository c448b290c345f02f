/*
 * A RecyclerView adapter that lists saved voice recordings and plays one at a time through a
 * single shared MediaPlayer. A tap on a row's name or stop icon goes to the click listener, which
 * either stops the current voice or calls startPlayback. startPlayback prepares the file
 * asynchronously and runs a one-second countdown, then starts the player once the countdown
 * reaches zero and preparation has finished. While a voice plays, boostVolume raises the music
 * stream, and restoreVolume puts it back when playback stops, completes or fails. Row styling
 * follows each item's isPlay flag, redrawn through partial binds that carry PAYLOAD_PLAY_STATE;
 * stopPlayback lets callers cancel everything.
 */
package com.vf.voice.changer.funny.sound.effect.music.adapter

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.vf.voice.changer.funny.sound.effect.music.R
import com.vf.voice.changer.funny.sound.effect.music.bean.SavedVoiceInfo
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor
import com.vf.voice.changer.funny.sound.effect.music.util.Logger
import java.util.Timer
import java.util.TimerTask

/**
 * voices may be null, in which case the list shows no rows and getVoice returns null; mContext
 * supplies the inflater, resources, toasts and the audio service.
 */
class SavedOverlayAdapter(private val mContext: Context, private val voices: ArrayList<SavedVoiceInfo>?) :
    RecyclerView.Adapter<SavedOverlayAdapter.ViewHolder>() {
    /**
     * One player serves every row: init creates it, startPlayback reuses it through stop and
     * reset, and only stopPlayback(false) releases it and sets it to null.
     */
    private var mMediaPlayer: MediaPlayer?
    private var mPlayingInfo: SavedVoiceInfo? = null
    private var mPlayListener: OnPlayListener? = null
    /**
     * Set when start() runs; together with mPlayingInfo it lets the click listener drop taps on a
     * different voice within 500 ms of that start.
     */
    private var lastPlayTime = 0L
    /**
     * The position of the latest tap; lastSelectedPosition keeps the tap before it, and that
     * earlier row is the one redrawn when the play state changes.
     */
    private var selectedPosition = 0
    private var lastSelectedPosition = 0
    /**
     * True from the beginning of startPlayback until start(), an error, an exception or
     * stopPlayback; while it is set every tap is ignored, so a countdown cannot be interrupted by
     * the list.
     */
    private var isPending = false
    /**
     * Set by the prepared listener; a timer tick calls start() only when this is true and
     * countdown is zero.
     */
    private var isPrepared = false

    private var countdownTimer: Timer? = null
    private var countdown = 0

    /**
     * Shared by tv_name and iv_stop, which both carry their row's holder as the tag set in
     * onBindViewHolder, so one listener serves every row and both views act as a play/stop toggle.
     */
    private val clickListener: View.OnClickListener = View.OnClickListener { v ->
        if (isPending) return@OnClickListener
        lastSelectedPosition = selectedPosition
        val holder: ViewHolder = v.tag as ViewHolder
        selectedPosition = holder.adapterPosition
        var info: SavedVoiceInfo? = getVoice(selectedPosition)
        when (v.id) {
            R.id.iv_stop, R.id.tv_name -> {
                // When stopPlayback(false) has released the player, this tap only creates a fresh
                // one and plays nothing; the next tap plays.
                if (mMediaPlayer == null || v.tag == null) {
                    mMediaPlayer = MediaPlayer()
                    return@OnClickListener
                }
                val holder: ViewHolder = v.tag as ViewHolder
                // Red text, marquee and selected state together let a long title scroll while the
                // row is active.
                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.ellipsize = TextUtils.TruncateAt.MARQUEE
                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setTextColor(mContext.resources.getColor(R.color.color_FFE54646))
                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setSelected(true)

                info = getVoice(selectedPosition)
                if (info == null) return@OnClickListener

                // ignore quick clicks on another voice shortly after playback started
                if (info != mPlayingInfo) {
                    // Example: voice A starts and 300 ms later voice B is tapped, so B is ignored;
                    // a tap on A itself passes, so it can still be stopped.
                    if (System.currentTimeMillis() - lastPlayTime < 500) {
                        return@OnClickListener
                    }
                }

                // A flagged item is stopped: its flag and progress are cleared before the player
                // stops and the volume is restored.
                if (info.isPlay) {
                    info.isPlay = false
                    info.progress = 0
                    // When the same row is tapped twice, lastSelectedPosition equals
                    // selectedPosition, so this redraws the tapped row as stopped.
                    notifyItemChanged(lastSelectedPosition, PAYLOAD_PLAY_STATE)
                    mMediaPlayer!!.stop()
                    restoreVolume()
                } else {
                    if (mPlayListener != null) {
                        mPlayListener!!.onPlay()
                    }
                    // Clears the flag and progress on every other item so only the tapped voice is
                    // marked playing; only the row at lastSelectedPosition is redrawn here.
                    for (i in voices!!.indices) {
                        if (voices!!.get(i) != info) {
                            voices!!.get(i).isPlay = false
                            voices!!.get(i).progress = 0
                        }
                    }
                    info.isPlay = true
                    info.progress = 0
                    notifyItemChanged(lastSelectedPosition, PAYLOAD_PLAY_STATE)
                    startPlayback(v.tag as ViewHolder, info, selectedPosition)
                }
            }
        }
    }
    /**
     * Fetched by the first boostVolume or restoreVolume call; savedVolume is the level to return
     * to, and isBoosted stays true from a raise until its restore.
     */
    private var audioManager: AudioManager? = null
    private var maxVolume = 0
    private var savedVolume = 0
    private var isBoosted = false

    override fun getItemCount(): Int {
        return if (voices != null) voices!!.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.layout_saved_voice_overlay_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    fun setOnPlayListener(onPlayListener: OnPlayListener) {
        mPlayListener = onPlayListener
    }

    /**
     * Hides the stop icon and shows the countdown, and sets isPending so clicks are ignored until
     * playback starts, fails, or stopPlayback runs.
     */
    private fun startPlayback(holder: ViewHolder, info: SavedVoiceInfo?, position: Int) {
        isPending = true
        // The countdown text takes the place of the stop icon until start() swaps them back.
        holder.itemView.findViewById<TextView>(R.id.tv_last)!!.visibility = View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.iv_stop)!!.visibility = View.GONE

        try {
            // stop then reset return a reused player to the idle state, which MediaPlayer requires
            // before setDataSource.
            if (mMediaPlayer == null) {
                mMediaPlayer = MediaPlayer()
            } else {
                mMediaPlayer!!.stop()
                mMediaPlayer!!.reset()
            }
            mMediaPlayer!!.setDataSource(info!!.path)

            // Only the volume is raised once preparation finishes; start() waits for the countdown
            // to end and for preparation.
            isPrepared = false
            mMediaPlayer!!.setOnPreparedListener { boostVolume(); isPrepared = true }
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            mMediaPlayer!!.setOnErrorListener { mp, what, extra ->
                run {
                    Logger.log(TAG, "setOnErrorListene what:" + what + ",extra:" + extra)
                    // The countdown ends here, so start() never runs on the failed player.
                    countdownTimer?.cancel()
                    countdownTimer = null
                    isPending = false
                    info.isPlay = false
                    notifyItemChanged(position, PAYLOAD_PLAY_STATE)
                    Toast.makeText(mContext, mContext.resources.getString(R.string.txt_play_fail), Toast.LENGTH_SHORT)
                        .show()
                    restoreVolume()
                }
                true
            }
            // By the time this runs, start() has already cancelled the timer, so only the flag,
            // the volume and the row need resetting.
            mMediaPlayer!!.setOnCompletionListener {
                run {
                    info.isPlay = false
                    restoreVolume()
                    notifyItemChanged(position, PAYLOAD_PLAY_STATE)
                }
            }
            // Returns at once; the prepared listener fires later, and the timer below polls
            // isPrepared.
            mMediaPlayer!!.prepareAsync()
            // playback starts after a short countdown shown in tv_last
            countdownTimer = Timer()
            // The first tick runs at 0 ms and lowers this to 3, then 2, 1 and 0 follow each
            // second, so start() runs after about 3000 ms, or at the first tick after preparation
            // when that takes longer.
            countdown = 4
            holder.itemView.findViewById<TextView>(R.id.tv_last)!!.text = countdown.toString()
            val task = object : TimerTask() {
                override fun run() {
                    // Each tick hands its body to TaskExecutor.post, and the view updates and
                    // start() happen inside that Runnable.
                    TaskExecutor.post(Runnable {
                        run {
                            // countdown stops at zero, so if preparation is slow, later ticks keep
                            // showing 0 until isPrepared turns true.
                            if (countdown > 0) countdown--
                            holder.itemView.findViewById<TextView>(R.id.tv_last)!!.text = countdown.toString()
                            // Example: preparation takes 4.5 s, so the ticks at 0, 1, 2 and 3 s
                            // bring countdown to 0 while isPrepared is still false, and the tick
                            // at 5 s starts playback.
                            if (countdown <= 0 && isPrepared) {
                                isPending = false
                                mMediaPlayer!!.start()
                                lastPlayTime = System.currentTimeMillis()
                                mPlayingInfo = info
                                holder.itemView.findViewById<TextView>(R.id.tv_last)!!.visibility = View.GONE
                                holder.itemView.findViewById<ImageView>(R.id.iv_stop)!!.visibility = View.VISIBLE
                                holder.itemView.findViewById<ImageView>(R.id.iv_stop)!!.setImageResource(R.drawable.ico_zanting)
                                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.isSelected = true
                                countdownTimer!!.cancel()
                                countdownTimer = null
                            }

                        }
                    })
                }
            }
            // The first run is immediate and later runs follow every 1000 ms.
            countdownTimer!!.schedule(task, 0, 1000)
        } catch (e: Exception) {
            // A failure in setDataSource or prepareAsync lands here before the prepared listener
            // could raise the volume, so only the flags and the row are reset.
            e.printStackTrace()
            isPending = false
            info?.isPlay = false
            notifyItemChanged(position, PAYLOAD_PLAY_STATE)
        }
    }

    /**
     * Raises the music stream to 80% of its maximum when it is lower. Example: with a maximum of
     * 15 the target is 12, so a saved level of 5 is raised to 12 and isBoosted is set, while a
     * level of 13 is left unchanged.
     */
    private fun boostVolume(){
        if(audioManager==null){
            audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        }
        // The level is read for each playback, unless an earlier boost is still waiting for its
        // restore (another voice was started while one played), so restores return to the
        // level the user last set.
        if (!isBoosted) savedVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)

        if(savedVolume < (maxVolume * 0.8).toInt()) {
            audioManager!!.setStreamVolume(
                AudioManager.STREAM_MUSIC,
                (maxVolume * 0.8).toInt(),
                AudioManager.FLAG_PLAY_SOUND
            )
            isBoosted = true
        }
    }

    /**
     * Writes savedVolume back only when boostVolume raised the level; on the first call it just
     * records the current levels.
     */
    private fun restoreVolume(){
        if(audioManager==null){
            audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            maxVolume = audioManager!!.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            savedVolume = audioManager!!.getStreamVolume(AudioManager.STREAM_MUSIC)
        } else if (isBoosted) {
            audioManager!!.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, AudioManager.FLAG_PLAY_SOUND)
            isBoosted = false
        }
    }

    /**
     * The full bind tags both clickable views with the holder and numbers the title from 1, for
     * example "1." followed by the title. Rows marked playing only get name styling here, while
     * tv_last and iv_stop keep whatever startPlayback set.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val info :SavedVoiceInfo? = getVoice(position)
        if (info != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_name)!!.tag = holder
            holder.itemView.findViewById<ImageView>(R.id.iv_stop)!!.tag = holder
            holder.itemView.findViewById<TextView>(R.id.tv_name)!!.text = (position + 1).toString() + "." + info.title
            if (info.isPlay) {
                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setTextColor(mContext.resources.getColor(R.color.color_FFE54646))
                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.ellipsize = TextUtils.TruncateAt.MARQUEE
            } else {
                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setTextColor(mContext.resources.getColor(R.color.white))
                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.ellipsize = TextUtils.TruncateAt.END
                holder.itemView.findViewById<TextView>(R.id.tv_last)!!.visibility = View.GONE
                holder.itemView.findViewById<ImageView>(R.id.iv_stop)!!.visibility = View.VISIBLE
                holder.itemView.findViewById<ImageView>(R.id.iv_stop)!!.setImageResource(R.drawable.ico_bofang)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: List<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        // With an empty payload list the row gets a full bind; otherwise only the first payload is
        // read.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            val info = getVoice(position)
            if (info != null) {
                var state: Int = if (payloads[0] != null) {
                    // Payloads are expected to be one of the Int constants in the companion
                    // object; other values leave the row untouched.
                    payloads[0] as Int
                } else {
                    -1
                }
                if (state == PAYLOAD_PROGRESS || state == PAYLOAD_DEFAULT || state == PAYLOAD_PLAY_STATE) {
                    if (info.isPlay) {
                        holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setTextColor(mContext.resources.getColor(R.color.color_FFE54646))
                        holder.itemView.findViewById<TextView>(R.id.tv_name)!!.ellipsize = TextUtils.TruncateAt.MARQUEE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setTextColor(mContext.resources.getColor(R.color.white))
                        holder.itemView.findViewById<TextView>(R.id.tv_name)!!.ellipsize = TextUtils.TruncateAt.END
                        holder.itemView.findViewById<TextView>(R.id.tv_last)!!.visibility = View.GONE
                        holder.itemView.findViewById<ImageView>(R.id.iv_stop)!!.visibility = View.VISIBLE
                        holder.itemView.findViewById<ImageView>(R.id.iv_stop)!!.setImageResource(R.drawable.ico_bofang)
                    }
                }
            }
        }
    }

    /**
     * With recoveryView false the player is released and dropped; with true it is kept for reuse and all
     * isPlay flags are cleared.
     */
    fun stopPlayback(recoveryView: Boolean) {
        // During a countdown the player is prepared but not playing, so it is neither stopped nor
        // released here; cancelling the timer below is what keeps start() from running.
        if (mMediaPlayer != null && mMediaPlayer!!.isPlaying()) {
            mMediaPlayer!!.stop()
            if (!recoveryView) {
                mMediaPlayer!!.release()
                mMediaPlayer = null
            }
        }
        isPending = false
        // When nothing was boosted, this call only sets up audioManager or does nothing.
        restoreVolume()
        if (countdownTimer != null) {
            countdownTimer!!.cancel()
            countdownTimer = null
        }
        if (recoveryView) {
            // Each flag cleared here redraws the row at selectedPosition.
            for (i in voices!!.indices) {
                if (voices!!.get(i).isPlay) {
                    voices!!.get(i).isPlay = false
                    notifyItemChanged(selectedPosition)
                }
            }
        }
    }

    /**
     * Returns null only when the list is null or empty; otherwise the position indexes the list
     * directly, so a position out of range throws IndexOutOfBoundsException.
     */
    fun getVoice(position: Int): SavedVoiceInfo? {
        return if (voices != null && voices!!.size > 0) {
            voices!!.get(position)
        } else null
    }

    /**
     * Inner so that it can reach clickListener; listeners are attached once per holder, while the
     * holder tag is refreshed on each bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<TextView>(R.id.tv_name)!!.setOnClickListener(clickListener)
            itemView.findViewById<ImageView>(R.id.iv_stop)!!.setOnClickListener(clickListener)
        }
    }

    /**
     * Called just before a new voice's playback is set up, not when playback stops.
     */
    interface OnPlayListener {
        fun onPlay()
    }

    /**
     * Payload codes for partial binds; only PAYLOAD_PLAY_STATE can be read outside the class.
     */
    companion object {
        private var TAG = "SavedOverlayAdapter"
        private const val PAYLOAD_DEFAULT = 0
        var PAYLOAD_PLAY_STATE = 1
            private set
        private var PAYLOAD_PROGRESS = 2
    }

    /**
     * Gives mMediaPlayer its first value, so a tap right after construction finds a player to
     * reuse.
     */
    init {
        mMediaPlayer = MediaPlayer()
    }
}
