/*
 * Fills a RecyclerView with rows built from a nullable list of SoundyInfo, inflating one layout
 * per row and setting two images and a name. Binding stores each row's position in its icon's tag,
 * and the holder's click handler reads that tag back, looks the item up again and passes it to the
 * registered listener. The adapter keeps the owner's list reference, so later edits show only
 * after refreshData.
 */
package com.vf.voice.changer.funny.sound.effect.music.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vf.voice.changer.funny.sound.effect.music.R
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideView

class SoundListAdapter(mContext: Context, private val dataList: ArrayList<SoundyInfo>?) : RecyclerView.Adapter<SoundListAdapter.ItemHolder>() {

    companion object {
        private const val TAG = "MagicVoiceAdapter"
    }

    private var listener: OnItemClickListener? = null
    private val context: Context = mContext
    private val showNames: Boolean = AudioConst.isLatinRegion

    override fun getItemCount(): Int {
        // A null list gives zero rows.
        return dataList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        return createHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * The list is refilled in place by its owner, so only the rows are redrawn.
     */
    fun refreshData() {
        notifyDataSetChanged()
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    fun bindItem(holder: ItemHolder, position: Int) {
        // getItem returns null only for a null or empty list; otherwise it indexes directly, so
        // the position must be inside the list.
        val data = getItem(position)
        data?.let {
            // the icon's tag carries the position for the click handler
            holder.itemView.findViewById<GlideView>(R.id.gv_icon)!!.tag = position
            holder.itemView.findViewById<GlideView>(R.id.gv_icon)!!.setImageRes(data.icon)
            holder.itemView.findViewById<GlideView>(R.id.bg_icon)!!.setImageRes(data.smallicon)
            holder.itemView.findViewById<TextView>(R.id.tv_name)!!.setText(data.name)
        }
    }

    fun createHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        // Passing false leaves attaching the row to the RecyclerView itself.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_soundy_item, parent, false)
        return ItemHolder(view)
    }

    /**
     *  获取指定位的数据实体
     */
    fun getItem(position: Int): SoundyInfo? = if (dataList != null && dataList.size > 0 ) dataList[position] else null

    inner class ItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        init {
            // The handler is set once per holder, so a recycled holder finds its current row
            // through the rebound tag, not a captured position.
            itemView.findViewById<GlideView>(R.id.gv_icon)!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (listener != null){
                        // The tag stays null until the holder is first bound.
                        if (itemView.findViewById<GlideView>(R.id.gv_icon)!!.tag != null) {
                            // If the list has emptied since binding, getItem returns null and the
                            // click is dropped.
                            val data = getItem(itemView.findViewById<GlideView>(R.id.gv_icon)!!.tag as Int) ?: return
                            listener!!.onItemClick(data, itemView.findViewById<GlideView>(R.id.gv_icon)!!.tag  as Int, itemView)
                        }
                    }
                }
            })
        }
    }

    interface OnItemClickListener {
        /**
         * The view passed is the whole row, not only the clicked icon.
         */
        fun onItemClick(effectItem: SoundyInfo, position: Int, view: View)
    }
}
