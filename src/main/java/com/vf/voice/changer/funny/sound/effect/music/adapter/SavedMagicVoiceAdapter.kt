/*
 * Lists the saved voice clips in a RecyclerView, plays at most one at a time through one shared
 * MediaPlayer, and gives each row an options popup to play, rename, share, delete, rework or set
 * the clip as ringtone, notification or alarm tone. A row tap or options tap first records
 * selectedPosition and selectedInfo, and the option handlers later act on those two fields, so
 * they must name the right row before any option runs. Progress reaches the rows through partial
 * rebinds that carry the PAYLOAD_START, PAYLOAD_PROGRESS and PAYLOAD_STOP markers, driven by
 * ProgressRunnable. Delete and rename hand their file work to TaskExecutor.execute and apply list
 * and adapter changes through TaskExecutor.post.
 */
package com.vf.voice.changer.funny.sound.effect.music.adapter

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.flurry.android.FlurryAgent
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx
import com.vf.voice.changer.funny.sound.effect.music.R
import com.vf.voice.changer.funny.sound.effect.music.activity.ActivityNavigator
import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder
import com.vf.voice.changer.funny.sound.effect.music.bean.SavedVoiceInfo
import com.vf.voice.changer.funny.sound.effect.music.dialog.BaseDialog
import com.vf.voice.changer.funny.sound.effect.music.dialog.ConfirmDialog
import com.vf.voice.changer.funny.sound.effect.music.dialog.EditFileNameDialog
import com.vf.voice.changer.funny.sound.effect.music.dialog.SavingDialog
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideView
import com.vf.voice.changer.funny.sound.effect.music.executor.TaskExecutor
import com.vf.voice.changer.funny.sound.effect.music.util.AudioFileUtils
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil
import com.vf.voice.changer.funny.sound.effect.music.util.Logger
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionUtil
import com.vf.voice.changer.funny.sound.effect.music.util.TimeUtils
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil
import org.greenrobot.eventbus.EventBus
import java.io.File
import java.util.ArrayList

/**
 * voiceInfos is shared with the owner and changed in place by delete and rename. getItemCount and
 * getItem treat null as an empty list, but the click paths dereference it with !!.
 */
class SavedMagicVoiceAdapter(
    private val mContext: Context,
    private val voiceInfos: ArrayList<SavedVoiceInfo>?,
) : RecyclerView.Adapter<SavedMagicVoiceAdapter.ViewHolder>() {
    /**
     * The no-argument Handler binds to the looper of the thread that builds the adapter, so the
     * 100 ms progress ticks run on that thread.
     */
    private val handler = Handler()
    private val progressRunnable = ProgressRunnable()
    private var startTime: Long = 0
    private var selectedInfo: SavedVoiceInfo? = null
    /**
     * Stays -1 until a row or its option button is tapped. Delete, rename and the option handlers
     * use it as the index into voiceInfos, so it must point at the row whose menu is open.
     */
    private var selectedPosition = -1
    /**
     * One player serves the whole list. The stop paths release it and togglePlayback swaps in a
     * new instance before each start, so a released instance can stay in this field until the next
     * play.
     */
    private var mediaPlayer: MediaPlayer = MediaPlayer()
    /**
     * Built on the first options tap and reused for every later row, so the menu's listeners are
     * bound once.
     */
    private lateinit var popupWindow: PopupWindow
    /**
     * Only passed on to the rework screen.
     */
    private var locked = false
    override fun getItemCount(): Int {
        return voiceInfos?.size ?: 0
    }

    /**
     * Full display height in pixels from the context's DisplayMetrics; showPopup uses it to decide
     * whether the menu fits below the row.
     */
    fun getScreenHeight(context: Context): Int {
        val resources: Resources = context.getResources()
        val displayMetrics: DisplayMetrics = resources.getDisplayMetrics()
        return displayMetrics.heightPixels
    }

    /**
     * Anchors the menu at the row's top-left screen corner and moves it up by offsetY. For
     * example, if the dp values convert to 750, 660 and 300 px on a 2000 px screen, a row at
     * y=1400 lies past 1250, so the menu opens 660 px higher at y=740; a row at y=500 keeps offset
     * 0; a row at y=200 moves down instead.
     */
    private fun showPopup(targetView: View) {
        val location: IntArray = IntArray(2)
        targetView.getLocationOnScreen(location)
        val popupY: Int = location[1]
        val popupX: Int = location[0]

        var offsetY: Int
        // Rows near the bottom lift the menu so it stays on screen; rows near the top get a
        // negative offset, which pushes it down.
        if (popupY >= getScreenHeight(mContext) - DensityUtil.dpToPx(250f)) {
            offsetY = DensityUtil.dpToPx(220.0f)
        } else if (popupY > DensityUtil.dpToPx(100f)) {
            offsetY = 0
        } else {
            offsetY = DensityUtil.dpToPx(-50f)
        }

        // On API 25 only, the window height is set to the space from the row's top to the bottom
        // of the screen.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            val screenHeight: Int = getScreenHeight(
                mContext
            )
            popupWindow.height = screenHeight - popupY
        }

        // With NO_GRAVITY the x and y are taken as absolute screen coordinates.
        popupWindow.showAtLocation(targetView, Gravity.NO_GRAVITY, popupX, popupY - offsetY)
    }

    /**
     * Shows the shared options menu at targetView, or closes it if it is already up. The first
     * call inflates the menu layout, binds all eight option rows to one OptionClickListener and
     * creates the window; later calls reuse it.
     */
    private fun toggleOptionsPopup(targetView: View, isTouchable: Boolean) {
        if (!::popupWindow.isInitialized) {
            val view: View = LayoutInflater.from(mContext)
                .inflate(R.layout.popwindow_magic_option, null, false)
            val optionClickListener: View.OnClickListener = OptionClickListener()
            view.findViewById<LinearLayout>(R.id.layout_magic_option_play)!!
                .setOnClickListener(optionClickListener)
            view.findViewById<LinearLayout>(R.id.layout_magic_option_rename)!!
                .setOnClickListener(optionClickListener)
            view.findViewById<LinearLayout>(R.id.layout_magic_option_share)!!
                .setOnClickListener(optionClickListener)
            view.findViewById<LinearLayout>(R.id.layout_magic_option_delete)!!
                .setOnClickListener(optionClickListener)
            view.findViewById<LinearLayout>(R.id.layout_magic_option_rework)!!
                .setOnClickListener(optionClickListener)
            view.findViewById<LinearLayout>(R.id.layout_magic_option_setringtone)!!
                .setOnClickListener(optionClickListener)
            view.findViewById<LinearLayout>(R.id.layout_magic_option_setnotificationtone)!!
                .setOnClickListener(optionClickListener)
            view.findViewById<LinearLayout>(R.id.layout_magic_option_setalarmtone)!!
                .setOnClickListener(optionClickListener)

            // targetView is only the initial content and is replaced by the inflated menu below.
            // The last argument makes the window focusable, so it receives key events.
            popupWindow = PopupWindow(
                targetView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
            )
            popupWindow.setContentView(view)
            // Back on key-down dismisses the menu; returning false lets the event continue to
            // other handlers.
            view.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                    if ((event.action == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        popupWindow.dismiss()
                    }
                    return false
                }
            })

            // Taps outside also close the menu, and closing it runs nothing extra.
            popupWindow.setOutsideTouchable(true)
            popupWindow.setOnDismissListener(NoOpDismissListener)
        }

        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        } else {
            showPopup(targetView)
        }
    }

    /**
     * Stops the player while it is playing, and releases it in any state, so a clip that played to
     * its end is freed too. Calls on an already released player throw IllegalStateException, which
     * is logged, and the cleanup below still runs.
     */
    fun stopAll(recoveryView: Boolean) {
        try {
            if (mediaPlayer.isPlaying()) {
                handler.removeCallbacks(progressRunnable)
                mediaPlayer.pause()
                mediaPlayer.stop()
            }
            mediaPlayer.release()
        } catch (ex: Exception) {
            Logger.logException(ex)
        }

        // Removed again outside the try, so the ticks stop even when the player threw or had
        // already finished.
        handler.removeCallbacks(progressRunnable)
        // voiceInfos must be non-null here. Each cleared play flag triggers a full rebind at
        // selectedPosition, the row that was last selected.
        if (recoveryView) {
            for (info in voiceInfos!!) {
                if (info.isPlay) {
                    info.isPlay = false
                    notifyItemChanged(selectedPosition)
                }
            }
        }
    }

    /**
     * The list is filled in place by its owner, so only the rows are redrawn.
     */
    fun refreshList() {
        notifyDataSetChanged()
    }

    /**
     * Stores the flag that the rework option passes on to the next screen.
     */
    fun setLocked(lock: Boolean) {
        locked = lock
    }

    /**
     * Both callers set info.isPlay to true first, so the first branch is the usual one: it tears
     * down the current player, builds a new one for info.path and starts it once prepared. Null
     * info does nothing.
     */
    private fun togglePlayback(info: SavedVoiceInfo?, playPosition: Int) {
        if (info == null) {
            return
        }

        if (info.isPlay) {
            handler.removeCallbacks(progressRunnable)
            // The old player may already be released or idle, so a failure here is logged and the
            // new player is still built.
            try {
                mediaPlayer.pause()
                mediaPlayer.stop()
                mediaPlayer.release()
            } catch (ex: Exception) {
                Logger.logException(ex)
            }

            try {
                // A fresh instance is needed because a released MediaPlayer cannot be used again.
                mediaPlayer = MediaPlayer()
                mediaPlayer.setDataSource(info.path)
                mediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    // Playback starts only once preparation is done. The row then switches to its
                    // seek bar through PAYLOAD_START, and the progress ticks start at once for
                    // playPosition.
                    override fun onPrepared(player: MediaPlayer) {
                        startTime = System.currentTimeMillis()
                        selectedInfo = info
                        mediaPlayer.start()
                        notifyItemChanged(playPosition, PAYLOAD_START)
                        handler.removeCallbacks(progressRunnable)
                        // The runnable reads its row from this field, so it must be set before
                        // posting.
                        progressRunnable.position = playPosition
                        handler.postDelayed(progressRunnable, 0)
                    }
                })

                // prepareAsync returns at once, so start happens only in onPrepared. Exceptions
                // from setDataSource or prepareAsync are logged, and nothing plays.
                mediaPlayer.prepareAsync()
            } catch (ex: Exception) {
                Logger.logException(ex)
            }
        } else {
            // Reached only when info.isPlay is false: the player is stopped but not released, and
            // the ticks stop.
            mediaPlayer.stop()
            handler.removeCallbacks(progressRunnable)
        }
    }

    /**
     * The file is deleted off the calling thread, and its prefs entries, the name without
     * extension plus "_icon" and "_line" as the save wrote them, are removed only when deletion
     * succeeds. The row removal after it runs regardless
     * of the delete result.
     */
    private fun confirmDelete(file: File) {
        val dialog: ConfirmDialog = ConfirmDialog(mContext, false)
        dialog.show()
        dialog.setMessage(R.string.txt_delete_now)
        dialog.setButtons(R.string.txt_ok, R.string.txt_cancel)
        dialog.setConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                // Runs after OK. The row that is removed comes from selectedInfo and
                // selectedPosition, not from the file argument, so both must still name that
                // file's row when the posted block runs.
                TaskExecutor.execute(object : Runnable {
                    override fun run() {
                        if (file.delete()) {
                            val sharedPreferences: SharedPreferences =
                                ApplicationEx.getInstance().getFilePrefs()
                            val editor: SharedPreferences.Editor = sharedPreferences.edit()
                            editor.remove(file.nameWithoutExtension + "_icon")
                            editor.remove(file.nameWithoutExtension + "_line")
                            editor.apply()
                        }
                        // Back through TaskExecutor.post for the list and adapter changes.
                        TaskExecutor.post(object : Runnable {
                            override fun run() {
                                if (voiceInfos != null) {
                                    voiceInfos.remove(selectedInfo!!)
                                }
                                notifyItemRemoved(selectedPosition)
                                // EventBus subscribers get IntValueHolder(2) only after the row is
                                // gone from voiceInfos.
                                EventBus.getDefault().post(IntValueHolder(2))
                            }
                        })
                    }
                })
            }
        })
    }

    /**
     * Renames by copying oldFile to the path AudioFileUtils.getMagicFile builds for newFileName,
     * and deletes the original only when the copy succeeds, so a failed copy leaves the old file
     * in place. The SavingDialog stays up until the posted block has handled either outcome.
     */
    private fun renameVoice(newFileName: String, oldFile: File) {
        val dialog: SavingDialog = SavingDialog(mContext)
        dialog.show()
        TaskExecutor.execute(object : Runnable {
            override fun run() {
                val newfile: File = AudioFileUtils.getMagicFile(newFileName)
                val success: Boolean =
                    AudioFileUtils.copyFile(oldFile.getAbsolutePath(), newfile.getAbsolutePath())
                if (success) {
                    AudioFileUtils.deleteRecursively(oldFile)
                }

                TaskExecutor.post(object : Runnable {
                    override fun run() {
                        if (success) {
                            ToastUtil.show(mContext, R.string.txt_rename_success)

                            // oldName is read before the row is overwritten because the prefs keys
                            // below are built from it.
                            val oldName: String? = getItem(selectedPosition)?.fileName
                            // The row is updated in place. id and icon resource come from
                            // selectedInfo, which the option tap set from this same position.
                            getItem(selectedPosition)?.fileName = newFileName
                            getItem(selectedPosition)?.id = selectedInfo!!.id
                            getItem(selectedPosition)?.title = newFileName
                            getItem(selectedPosition)?.file = newfile
                            getItem(selectedPosition)?.item_icon_res_id = selectedInfo!!.item_icon_res_id
                            getItem(selectedPosition)?.path = newfile.absolutePath

                            val sharedPreferences: SharedPreferences =
                                ApplicationEx.getInstance().getFilePrefs()
                            // An empty or missing "_line" entry means the icon is a resource id,
                            // so "_icon" is written with the id, or -1 when none. Otherwise the
                            // icon name is stored under the new "_line" key. The old name's keys
                            // are removed.
                            val oldGifUrl: String? = sharedPreferences.getString(oldName + "_line", "")
                            val editor: SharedPreferences.Editor
                            editor = if (oldGifUrl.isNullOrEmpty()) {
                                sharedPreferences.edit().putInt(newFileName + "_icon", selectedInfo?.id ?: -1)
                            } else {
                                sharedPreferences.edit().putString(newFileName + "_line", selectedInfo?.icon ?: "")
                            }
                            editor.remove(oldName + "_icon").remove(oldName + "_line").apply()

                            // The renamed row moves to index 0 and every row is redrawn. For
                            // example, renaming index 3 of five rows shifts the rows at 0 to 2
                            // down to 1 to 3.
                            voiceInfos?.add(0, voiceInfos.removeAt(selectedPosition))
                            notifyDataSetChanged()
                        } else {
                            ToastUtil.show(mContext, R.string.txt_rename_fail)
                        }

                        dialog.dismiss()
                    }
                })
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext)
            .inflate(R.layout.layout_saved_magic_voice_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * RecyclerView calls this overload for every bind. bindPayloads falls back to a full bind when
     * there is no payload.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        bindPayloads(holder, position, payloads)
    }


    /**
     * Both the row and its option button are tagged with the ViewHolder, so the click listeners
     * can read adapterPosition from the clicked view. Rows whose id is -1 load their icon by name
     * from a remote image path; every other row shows the bundled item_icon_res_id.
     */
    private fun bindItem(holder: ViewHolder, position: Int) {
        val voiceInfo: SavedVoiceInfo? = getItem(position)
        if (voiceInfo == null) {
            return
        }
        holder.itemView.tag = holder
        val iv_option: AppCompatImageView = holder.itemView.findViewById(R.id.iv_option)!!
        iv_option.tag = holder

        val tv_name: TextView = holder.itemView.findViewById(R.id.tv_name)!!
        tv_name.tag = holder

        val tvName: TextView = holder.itemView.findViewById(R.id.tv_name)!!
        tvName.setText(voiceInfo.title)

        if (voiceInfo.id==-1){
            val rectangleImageView: GlideView = holder.itemView.findViewById(R.id.iv_icon)!!
            rectangleImageView.setImageUrl("https://cdn.example/vf/" + voiceInfo.icon)
        }else{
            val rectangleImageView: GlideView = holder.itemView.findViewById(R.id.iv_icon)!!
            rectangleImageView.setImageRes(voiceInfo.item_icon_res_id)
        }

        val tv_duration: TextView = holder.itemView.findViewById(R.id.tv_duration)!!
        // The duration is shown in minutes and seconds.
        tv_duration.setText(TimeUtils.formatDurationMinSec(voiceInfo.duration))

        // A playing row gets highlighted text and a seek bar in place of the duration. Every other
        // row is reset explicitly, because recycled holders keep the last row's state.
        if (voiceInfo.isPlay) {
            holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setTextColor(
                mContext.getResources().getColor(R.color.playing_text)
            )
            holder.itemView.findViewById<TextView>(R.id.tv_duration)!!
                .setTextColor(mContext.getResources().getColor(R.color.playing_text))
            holder.itemView.findViewById<SeekBar>(R.id.seekbar)!!.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tv_duration)!!.visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_name)!!.requestFocus()
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_name)!!
                .setTextColor(mContext.getResources().getColor(R.color.text_color))
            holder.itemView.findViewById<TextView>(R.id.tv_duration)!!
                .setTextColor(mContext.getResources().getColor(R.color.text_color))
            holder.itemView.findViewById<SeekBar>(R.id.seekbar)!!.visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tv_duration)!!.visibility = View.VISIBLE
        }
    }


    /**
     * Applies partial updates, and only the first payload decides; payloads must be Int or null,
     * since the cast would throw otherwise. All three playback markers are handled alike: the
     * bar's range is the player's duration in milliseconds and its value is voiceInfo.progress.
     * Any other value, such as the -1 sent when rows are reset, adds nothing here.
     */
    private fun bindPayloads(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // The base implementation calls the two-argument onBindViewHolder, so bindItem runs on
        // every bind before the payload handling below.
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            bindItem(holder, position)
        } else {
            val voiceInfo: SavedVoiceInfo? = getItem(position)
            if (voiceInfo == null) {
                return
            }

            val type: Int =
                if (payloads.get(0) != null) payloads.get(0) as Int else -1
            if ((type == PAYLOAD_START) || (type == PAYLOAD_PROGRESS) || (type == PAYLOAD_STOP)) {
                if (voiceInfo.isPlay) {
                    holder.itemView.findViewById<SeekBar>(R.id.seekbar)!!.visibility = View.VISIBLE
                    holder.itemView.findViewById<TextView>(R.id.tv_duration)!!.visibility =
                        View.GONE
                    holder.itemView.findViewById<SeekBar>(R.id.seekbar)!!
                        .setMax((mediaPlayer.getDuration()))
                    holder.itemView.findViewById<SeekBar>(R.id.seekbar)!!
                        .setProgress(voiceInfo.progress)
                } else {
                    holder.itemView.findViewById<SeekBar>(R.id.seekbar)!!.visibility = View.GONE
                    holder.itemView.findViewById<TextView>(R.id.tv_duration)!!.visibility =
                        View.VISIBLE
                }
            }
        }
    }

    /**
     * Returns null only when the list is null or empty. Otherwise position goes straight to get,
     * so callers must pass an index inside the list, because -1 or a stale index throws
     * IndexOutOfBoundsException.
     */
    fun getItem(position: Int): SavedVoiceInfo? {
        if (voiceInfos != null && voiceInfos.size > 0) {
            return voiceInfos.get(position)
        }
        return null
    }

    /**
     * Binds the option button to the shared optionClickListener and the row itself to playing or
     * stopping its clip.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<AppCompatImageView>(R.id.iv_option)!!
                .setOnClickListener(optionClickListener)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // A row tap always stops the current player and clears every row's play flag
                    // and progress. It then stops there if this same row was playing, or starts
                    // the tapped row.
                    val lastSelectedPosition: Int = selectedPosition

                    var wasGlobalPlaying: Boolean = false
                    try {
                        // isPlaying is false once a clip has ended, so wasGlobalPlaying stays
                        // false and tapping that finished row plays it again. A released player
                        // throws here; the error is logged and the clip counts as not playing.
                        if (mediaPlayer.isPlaying()) {
                            handler.removeCallbacks(progressRunnable)
                            mediaPlayer.pause()
                            mediaPlayer.stop()
                            mediaPlayer.release()
                            wasGlobalPlaying = true
                        }
                    } catch (ex: Exception) {
                        Logger.logException(ex)
                    }


                    for (info in voiceInfos!!) {
                        info.isPlay = false
                        info.progress = 0
                    }
                    // Redraws the previously selected row. -1 matches no playback marker, so only
                    // the base full rebind applies.
                    this@SavedMagicVoiceAdapter.notifyItemChanged(lastSelectedPosition, -1)

                    // Tapping the item that was playing only stops it
                    if (wasGlobalPlaying) {
                        if (lastSelectedPosition == (v!!.tag as ViewHolder).adapterPosition) {
                            return
                        }
                    }

                    // The tag set in bindItem holds this ViewHolder, so adapterPosition gives the
                    // row's current index.
                    selectedPosition = (v!!.tag as ViewHolder).adapterPosition
                    selectedInfo = getItem(selectedPosition)

                    for (info in voiceInfos) {
                        if (info != selectedInfo) {
                            info.isPlay = false
                            info.progress = 0
                        }
                    }

                    // The row is marked as playing first, so togglePlayback takes its start
                    // branch.
                    selectedInfo?.isPlay = true
                    selectedInfo?.progress = 0

                    togglePlayback(selectedInfo, selectedPosition)
                }
            })
        }
    }

    /**
     * Opening a row's menu records that row as the selection, stops any playback, clears every
     * play flag and then shows or hides the popup at the option button. The selection has to be
     * recorded here because OptionClickListener acts on selectedPosition.
     */
    private val optionClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val lastSelectedPosition: Int = selectedPosition
            selectedPosition = (v!!.tag as ViewHolder).adapterPosition
            selectedInfo = getItem(selectedPosition)

            if (v.id == R.id.iv_option) {
                if (v.getTag() == null) {
                    return
                }

                try {
                    if (mediaPlayer.isPlaying) {
                        handler.removeCallbacks(progressRunnable)
                        mediaPlayer.pause()
                        mediaPlayer.stop()
                        mediaPlayer.release()
                    }
                } catch (ex: Exception) {
                    Logger.logException(ex)
                }

                for (info in voiceInfos!!) {
                    info.isPlay = false
                    info.progress = 0
                }
                this@SavedMagicVoiceAdapter.notifyItemChanged(lastSelectedPosition, -1)

                toggleOptionsPopup(v, false)
            }
        }
    }

    /**
     * Handles the chosen menu entry for the row that optionClickListener recorded, then closes the
     * popup whatever the entry was.
     */
    inner class OptionClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            selectedInfo = getItem(selectedPosition)
            // Assumes a valid selection. The File stored on the row is what every option acts on.
            val file: File = selectedInfo!!.file
            val id: Int = v.id
            if (id == R.id.layout_magic_option_delete) {
                confirmDelete(file)
            } else if (id == R.id.layout_magic_option_play) {
                for (info in voiceInfos!!) {
                    if (info != selectedInfo) {
                        info.isPlay = false
                        info.progress = 0
                    }
                }

                selectedInfo?.isPlay = true
                selectedInfo?.progress = 0

                togglePlayback(selectedInfo, selectedPosition)
            } else if (id == R.id.layout_magic_option_rename) {
                val dialog: EditFileNameDialog = EditFileNameDialog(mContext)

                // The dialog is filled in with the current name without its extension.
                dialog.showWithName(file.nameWithoutExtension)
                dialog.setConfirmListener(object : BaseDialog.ConfirmListener {
                    override fun onConfirm() {
                        val customFileName: String = dialog.fileName
                        // Reusing the current name, or any saved voice's name, is reported as a
                        // failed rename.
                        if (AudioFileUtils.magicFileExists(customFileName)) {
                            ToastUtil.show(mContext, R.string.txt_rename_fail)
                        } else {
                            // Trims characters at or below a space from both ends only to check
                            // that something is left; renameVoice still receives the untrimmed
                            // name. For example, "  a " ends with start 2 and end 2, so the check
                            // sees "a", while "   " pushes start past end and nothing is renamed.
                            var start: Int = 0
                            var end: Int = customFileName.length - 1
                            var startCheck: Boolean = false
                            while (start <= end) {
                                val value: Char = customFileName[if (startCheck) end else start]
                                val isBlank: Boolean = value <= ' '
                                if (!startCheck) {
                                    if (!isBlank) {
                                        startCheck = true
                                    } else {
                                        start++
                                    }
                                } else {
                                    if (!isBlank) {
                                        break
                                    }
                                    end--
                                }
                            }
                            if (!TextUtils.isEmpty(customFileName.subSequence(start, end + 1).toString())) {
                                renameVoice(customFileName, file)
                            }
                        }
                    }
                })
            } else if (id == R.id.layout_magic_option_rework) {
                // Files over 8 * 1024 * 1024 = 8,388,608 bytes are refused. Otherwise the path and
                // the locked flag go to the next screen and the host Activity finishes, so
                // mContext must be an Activity.
                if (file.exists()) {
                    val maxPlayLength: Int = 8 * 1024 * 1024
                    if (file.length() > maxPlayLength) {
                        ToastUtil.show(mContext, R.string.txt_file_out_of_length)
                    } else {
                        val uri: String = file.getPath()
                        ActivityNavigator.INSTANCE.startStarsSelect(
                            mContext,
                            uri,
                            locked
                        )
                        (mContext as Activity).finish()
                    }
                } else {
                    ToastUtil.show(mContext, R.string.txt_file_not_exists)
                }
            } else if (id == R.id.layout_magic_option_setringtone) {
                if (file.exists()) {
                    // Each tone option first calls PermissionUtil.checkWriteSettingsPermission and
                    // then tries setRingtone right away, so the toast reports that first attempt.
                    // The three tone options differ only in the RingtoneManager type.
                    PermissionUtil.checkWriteSettingsPermission((mContext as Activity))
                    if (AudioFileUtils.setRingtone(mContext, file, RingtoneManager.TYPE_RINGTONE)) {
                        ToastUtil.show(mContext, R.string.ringtone_set_success_del)
                    } else {
                        ToastUtil.show(mContext, R.string.txt_ringtone_set_fail)
                    }
                } else {
                    ToastUtil.show(mContext, R.string.txt_file_not_exists)
                }
            } else if (id == R.id.layout_magic_option_setnotificationtone) {
                if (file.exists()) {
                    PermissionUtil.checkWriteSettingsPermission((mContext as Activity))
                    if (AudioFileUtils.setRingtone(
                            mContext,
                            file,
                            RingtoneManager.TYPE_NOTIFICATION
                        )
                    ) {
                        ToastUtil.show(mContext, R.string.ringtone_set_success_del)
                    } else {
                        ToastUtil.show(mContext, R.string.txt_ringtone_set_fail)
                    }
                } else {
                    ToastUtil.show(mContext, R.string.txt_file_not_exists)
                }
            } else if (id == R.id.layout_magic_option_setalarmtone) {
                if (file.exists()) {
                    PermissionUtil.checkWriteSettingsPermission((mContext as Activity))
                    if (AudioFileUtils.setRingtone(mContext, file, RingtoneManager.TYPE_ALARM)) {
                        ToastUtil.show(mContext, R.string.ringtone_set_success_del)
                    } else {
                        ToastUtil.show(mContext, R.string.txt_ringtone_set_fail)
                    }
                } else {
                    ToastUtil.show(mContext, R.string.txt_file_not_exists)
                }
            } else if (id == R.id.layout_magic_option_share) {
                // Unlike the other options, share shows no toast when the file is missing. On
                // success an analytics event tagged with the voice id is logged.
                if (file.exists()) {
                    AudioFileUtils.shareFile(mContext, file)
                    FlurryAgent.logEvent("ResultActivity--share_id_" + selectedInfo?.id)
                }
            }

            popupWindow.dismiss()
        }
    }

    /**
     * On each tick it posts a UI step that copies the player's position into the row's progress
     * and sends PAYLOAD_PROGRESS. With 100 ms or less left, the row is marked stopped through
     * PAYLOAD_STOP and the callbacks are removed, and any exception also calls stopAll(true). For
     * example, a 5000 ms clip read at 4920 has 80 ms left and ends its row.
     */
    private inner class ProgressRunnable : Runnable {
        /**
         * The row the ticks update; onPrepared sets it before the first post.
         */
        var position: Int = 0

        override fun run() {
            TaskExecutor.post(object : Runnable {
                override fun run() {
                    try {
                        val voiceInfo: SavedVoiceInfo? = getItem(position)
                        if (voiceInfo == null) {
                            return
                        }
                        voiceInfo.progress = mediaPlayer.getCurrentPosition()
                        val progress: Int = voiceInfo.progress

                        Logger.logDebug(
                            TAG,
                            "SeekBarRunnable progress:" + voiceInfo.progress + ",Duration:" + mediaPlayer.getDuration()
                        )
                        notifyItemChanged(position, PAYLOAD_PROGRESS)

                        if (((mediaPlayer.getDuration() - progress) <= 100)) {
                            voiceInfo.isPlay = false
                            notifyItemChanged(position, PAYLOAD_STOP)
                            handler.removeCallbacks(progressRunnable)
                        }
                    } catch (ex: Exception) {
                        Logger.logException(ex)
                        handler.removeCallbacks(progressRunnable)
                        stopAll(true)
                    }
                }
            })

            // Reschedules itself after posting the step, so ticks go on every 100 ms until
            // removeCallbacks cancels the pending post.
            handler.postDelayed(progressRunnable, 100)
        }
    }

    companion object {
        private val TAG: String = SavedMagicVoiceAdapter::class.java.getSimpleName()

        /**
         * Payload markers for partial rebinds. bindPayloads handles all three the same way and
         * draws from isPlay and progress.
         */
        val PAYLOAD_PROGRESS: Int = 0
        val PAYLOAD_STOP: Int = 1
        val PAYLOAD_START: Int = 2
    }
}
