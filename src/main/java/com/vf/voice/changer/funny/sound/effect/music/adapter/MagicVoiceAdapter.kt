/*
 * Shows a list of FmodInfo voice entries as icon cells, bound from a list that the owner passes in
 * and may refill in place. onBindViewHolder sets the name, the icon (from a remote path built from
 * info.icon or from a local resource id), the lock and new badges and a star background. The star
 * and new switches live in the adapter and only affect rows bound after they change, so callers
 * follow setStarMode or setShowNew with refreshData. Each bind stores the position as the icon
 * view's tag, and the click handler set up in ViewHolder reads it back to find the entry for the
 * listener.
 */
package com.vf.voice.changer.funny.sound.effect.music.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vf.voice.changer.funny.sound.effect.music.R
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideView

/**
 * 音色列表界面，各个声音图标适配器
 */
class MagicVoiceAdapter(
    private val context: Context,
    private val items: ArrayList<FmodInfo>?
) :
    RecyclerView.Adapter<MagicVoiceAdapter.ViewHolder>() {
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private var listener: OnItemClickListener? = null

    private var starMode = false
    private var showNew = false
    /**
     * Read once at construction, so the name rule holds for every row for the adapter's lifetime.
     */
    private val showNames: Boolean = AudioConst.isLatinRegion

    override fun getItemCount(): Int {
        // A null list counts as empty, so no rows are shown.
        return if (items != null) items.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_stars_select_item, parent, false)
        return ViewHolder(view)
    }

    /**
     * 针对不同位置不同item加载数据信息，在holder内部中对数据设置
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem returns null only for a null or empty list, and then nothing is bound.
        val info = getItem(position)

        if (info != null) {
            bindName(holder, info)

            // The position is rewritten on every bind so that a recycled view maps a tap to the
            // entry it currently shows.
            holder.itemView.findViewById<GlideView>(R.id.gv_icon)!!.tag = position
            if (info.isOnline) {   //获取在线资源
                // Online entries load from a fixed base path with info.icon appended.
                holder.itemView.findViewById<GlideView>(R.id.gv_icon)!!.setImageUrl("https://cdn.example/vf/" + info.icon)

            } else {   //获取本地资源
                holder.itemView.findViewById<GlideView>(R.id.gv_icon)!!.setImageRes(info.item_icon_res_id)
            }

            //设置加锁状态和新属性
            if (info.isLocked) {   //加锁状态
                // This runs after bindName, so a locked entry shows the locked title instead of
                // its voice name.
                holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setText(R.string.voice_fmod_locked_tip_title)
                holder.itemView.findViewById<ImageView>(R.id.iv_locked)!!.visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_locked)!!.visibility = View.GONE
            }

            // The badge shows only when both the entry flag and the adapter-wide showNew switch
            // are set.
            if (info.isNew && showNew) { //新属性
                holder.itemView.findViewById<ImageView>(R.id.iv_new)!!.visibility = View.VISIBLE
            } else {
                holder.itemView.findViewById<ImageView>(R.id.iv_new)!!.visibility = View.GONE
            }

            if (starMode) {
                holder.itemView.findViewById<GlideView>(R.id.gv_icon)!!
                    .setBackgroundResource(R.drawable.bg_star)
            } else {
                // Passing 0 clears a star background left from an earlier bind of a recycled view.
                holder.itemView.findViewById<GlideView>(R.id.gv_icon)!!.setBackgroundResource(0)
            }
        }
    }

    /*
     * 添加事件监听
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    private fun getDisplayName(info: FmodInfo): String? {
        // Online entries get their name from an AudioConst lookup, and local ones carry it on the
        // entry.
        return if (info.isOnline)
            AudioConst.getVoiceName(info)
        else
            info.localVoiceName
    }

    private fun bindName(holder: ViewHolder, info: FmodInfo) {
        if (showNames) {
            holder.itemView.findViewById<TextView>(R.id.tv_name)!!.text = getDisplayName(info)
        } else {
            // INVISIBLE rather than GONE keeps the label's space in the cell layout.
            holder.itemView.findViewById<TextView>(R.id.tv_name)!!.visibility= View.INVISIBLE
        }
    }

    /**
     * The list is refilled in place by its owner, so only the rows are redrawn.
     */
    fun refreshData() {
        notifyDataSetChanged()
    }

    fun setStarMode(enabled: Boolean) {
        // This does not redraw; call refreshData for the change to show.
        this.starMode = enabled
    }

    fun setShowNew(enabled: Boolean) {
        this.showNew = enabled
    }

    fun getItem(position: Int): FmodInfo? {
        // The position is used directly once the list is non-empty.
        return if (items == null || items.size <= 0) {
            null
        } else items.get(position)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {

            /**
             * 调用接口响应点击事件
             */
            itemView.findViewById<RelativeLayout>(R.id.cv_icon)!!.setOnClickListener {
                if (listener != null) {
                    // A null tag means the holder was never bound, so the tap is dropped.
                    if (itemView.findViewById<GlideView>(R.id.gv_icon)!!.getTag() != null)
                        getItem(itemView.findViewById<GlideView>(R.id.gv_icon)!!
                            .getTag() as Int)?.let {
                            listener?.onItemClick(
                                it,
                                itemView.findViewById<GlideView>(R.id.gv_icon)!!
                                    .getTag() as Int
                            )
                        }
                }
            }
        }
    }

    //抽象接口，定义自定义事件，并设置抽象方法
    interface OnItemClickListener {
        /**
         * Receives the tapped entry and the position read from the icon tag.
         */
        fun onItemClick(info: FmodInfo, position: Int)
    }

    companion object {
        private val TAG = "MagicVoiceAdapter"

    }
}
