/*
 * Binds a list of SoundyInfo rows into layout_soundy_voice_item views, each with a name, an icon,
 * a play or pause image, an optional duration label and three tag slots. The small icons of the
 * saved ring, SMS and notification soundies are read into three fields at construction and again
 * on refresh and refreshItem, and bindItem compares each row's small icon with them. Play and
 * option taps go to one OnItemClickListener, which can be set or replaced at any time. The list is
 * held by reference, so whoever changes it must then call refresh or a notify method.
 */
package com.vf.voice.changer.funny.sound.effect.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideView;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.RingtoneUtil;

import java.util.ArrayList;

/**
 * Lists saved SoundyInfo items. Each row can show up to three tag icons, one each for the items
 * whose small icon matches the saved ring, SMS or notification soundy.
 */
public final class SoundyVoiceAdapter extends RecyclerView.Adapter {
    private static final String TAG = "SavedMagicVoiceAdapter";
    public static final Companion Companion = new Companion(null);
    private final Context context;
    /**
     * Small icon of the saved ring soundy, or -1 when none is stored. Only updateRingIcons changes
     * it.
     */
    private int ringIcon = -1;
    private int smsIcon = -1;
    private int notificationIcon = -1;
    /**
     * Every slot starts at -1, meaning unset. updateRingIcons in the constructor replaces the list
     * before any bind.
     */
    private ArrayList<Integer> iconIds = CollectionsKt.arrayListOf(Integer.valueOf(ringIcon), Integer.valueOf(smsIcon), Integer.valueOf(notificationIcon));
    /**
     * Null until setOnItemClickListener is called. Taps do nothing while it is null.
     */
    private OnItemClickListener listener;
    /**
     * May be null, in which case getItemCount gives 0 and getItem gives null.
     */
    private final ArrayList<SoundyInfo> sounds;

    /**
     * onPlayClicked gets the position captured at bind time and the row view. onOptionClicked gets
     * the holder, through which the tag views are reachable.
     */
    public interface OnItemClickListener {
        void onPlayClicked(SoundyInfo soundyInfo, int position, View view);

        void onOptionClicked(SoundyInfo soundyInfo, VoiceItemHolder voiceItemHolder);
    }

    public SoundyVoiceAdapter(Context mContext, ArrayList<SoundyInfo> soundyInfos) {
        this.context = mContext;
        this.sounds = soundyInfos;
        // Running here means the three icons reflect the stored soundies before the first bind.
        updateRingIcons();

    }

    /**
     * A missing soundy leaves its slot at -1. bindItem never shows a tag for -1, so unset slots
     * match no row.
     */
    private final void updateRingIcons() {
        // Each key selects one stored soundy: ring, SMS or notification.
        SoundyInfo ringsoundyInfo = RingtoneUtil.loadSoundyInfo("android_ring_soundy");
        this.ringIcon = ringsoundyInfo != null ? ringsoundyInfo.getSmallicon() : -1;
        SoundyInfo smssoundyInfo = RingtoneUtil.loadSoundyInfo("android_ring_sms_soundy");
        this.smsIcon = smssoundyInfo != null ? smssoundyInfo.getSmallicon() : -1;
        SoundyInfo notisoundyInfo = RingtoneUtil.loadSoundyInfo("android_ring_notification_soundy");
        this.notificationIcon = notisoundyInfo != null ? notisoundyInfo.getSmallicon() : -1;
        this.iconIds = CollectionsKt.arrayListOf(Integer.valueOf(ringIcon), Integer.valueOf(smsIcon), Integer.valueOf(notificationIcon));
    }

    /**
     * Takes milliseconds. For example, 125000 gives 125 s, which is 2 m 5 s, shown as "02m05s". A
     * whole-seconds part of zero prints "01s" when there are no minutes, so 500 gives "01s" and
     * 120000 gives "02m". Minutes above 99 are not padded or capped.
     */
    private final String formatDuration(int dur) {
        // Integer division truncates, so 59999 ms becomes 59 s and 61999 ms becomes 61 s before
        // wrapping.
        int seconds = dur / 1000;
        int minutes = seconds / 60;
        // Seconds only need wrapping when a minute exists; below 60 s they are already in range.
        if (minutes > 0) {
            seconds %= 60;
        }
        StringBuilder builder = new StringBuilder();
        if (minutes > 0) {
            if (minutes < 10) {
                // append(0) adds the digit 0 in front of a single digit, so 5 minutes prints as
                // 05.
                builder.append(0);
            }
            builder.append(minutes);
            builder.append("m");
        }
        if (seconds > 0) {
            if (seconds < 10) {
                builder.append(0);
            }
            builder.append(seconds).append("s");
        } else if (minutes == 0) {
            // Reached only when both parts are 0, that is under 1000 ms. Because bindItem hides
            // durations of 100 ms or less, only 101 to 999 ms show this text.
            builder.append("01s");
        }
        return builder.toString();
    }

    @Override
    public int getItemCount() {
        ArrayList<SoundyInfo> soundyInfos = this.sounds;
        // A null list counts as empty.
        return soundyInfos != null ? soundyInfos.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever creates VoiceItemHolder.
        this.bindItem((VoiceItemHolder) holder, position);
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        // Replaces any earlier listener, and null turns taps off. Rows already bound use the new
        // value, since they read the field at click time.
        this.listener = listener;
    }

    public void bindItem(final VoiceItemHolder holder, final int position) {
        // getItem returns null only for a null or empty list. An out-of-range position on a
        // non-empty list throws.
        final SoundyInfo info = getItem(position);
        // With getItemCount at 0 for a null or empty list, no row is bound in that case, so a null
        // here skips the whole body.
        if (info != null) {
            // Tags point back to the holder, so a handler given only a view can reach its row.
            holder.itemView.setTag(holder);
            ((AppCompatImageView) holder.itemView.findViewById(R.id.iv_option)).setTag(holder);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setTag(holder);
            ((TextView) holder.itemView.findViewById(R.id.tv_name)).setText(info.getName());
            ((GlideView) holder.itemView.findViewById(R.id.iv_icon)).setImageRes(info.getIcon());
            // Holders are recycled, so all tag images are cleared before this item's tags are set.
            for (GlideView tagView : holder.getRingsicon()) {
                // background_trans blanks each tag image. The three checks below then set each
                // tag's visibility and image.
                tagView.setImageRes(R.drawable.background_trans);
            }
            // isPlaying is read only at bind time, so a change in play state shows after
            // refreshItem or another notify rebinds the row.
            if (info.isPlaying()) {
                ((AppCompatImageView) holder.itemView.findViewById(R.id.iv_play_or_pause)).setImageResource(R.drawable.ico_pause);
            } else {
                ((AppCompatImageView) holder.itemView.findViewById(R.id.iv_play_or_pause)).setImageResource(R.drawable.ico_play);
            }
            // A duration of 100 ms or less hides the label instead of showing "01s".
            if (info.getFileDuration() > 100) {
                ((TextView) holder.itemView.findViewById(R.id.tv_file_duration)).setText(formatDuration(info.getFileDuration()));
                ((TextView) holder.itemView.findViewById(R.id.tv_file_duration)).setVisibility(View.VISIBLE);
            } else {
                ((TextView) holder.itemView.findViewById(R.id.tv_file_duration)).setVisibility(View.GONE);
            }
            Logger.log("adapter_debug", "info: " + info.toString() + ",   n_id: " + notificationIcon);
            // The -1 check keeps an item whose small icon is -1 from matching an unset slot. Index
            // 0, 1 and 2 follow the iv_tag1, iv_tag2 and iv_tag3 order.
            if (ringIcon != -1 && ringIcon == info.getSmallicon()) {
                holder.getRingsicon().get(0).setVisibility(View.VISIBLE);
                holder.getRingsicon().get(0).setImageRes(R.drawable.ico_calls);
            } else {
                holder.getRingsicon().get(0).setVisibility(View.GONE);
            }
            // The three checks are independent, so one row shows several tags when its small icon
            // matches several roles, for example as ring and SMS soundy at once.
            if (smsIcon != -1 && smsIcon == info.getSmallicon()) {
                holder.getRingsicon().get(1).setVisibility(View.VISIBLE);
                holder.getRingsicon().get(1).setImageRes(R.drawable.ico_messages);
            } else {
                holder.getRingsicon().get(1).setVisibility(View.GONE);
            }
            if (notificationIcon != -1 && notificationIcon == info.getSmallicon()) {
                holder.getRingsicon().get(2).setVisibility(View.VISIBLE);
                holder.getRingsicon().get(2).setImageRes(R.drawable.ico_notifis);
            } else {
                holder.getRingsicon().get(2).setVisibility(View.GONE);
            }
            ((AppCompatImageView) holder.itemView.findViewById(R.id.iv_play_or_pause)).setOnClickListener((View it) -> {
                // The listener is read at click time, so one set after binding still receives
                // clicks. The position is the one captured at bind time.
                OnItemClickListener onItemClickListener = listener;
                if (onItemClickListener != null) {
                    onItemClickListener.onPlayClicked(info, position, holder.itemView);
                }
            });

            ((AppCompatImageView) holder.itemView.findViewById(R.id.iv_option)).setOnClickListener((View it) -> {
                OnItemClickListener onItemClickListener = listener;
                if (onItemClickListener != null) {
                    // The holder is passed instead of a position, so the handler can reach this
                    // row's views directly.
                    onItemClickListener.onOptionClicked(info, holder);
                }
            });
        }
    }

    public VoiceItemHolder createHolder(ViewGroup parent, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. viewType is not
        // used, so every row shares this layout.
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_soundy_voice_item, parent, false);
        return new VoiceItemHolder(view);
    }

    public final void refresh() {
        // Rereads the icons, then rebinds every row, so tags follow assignments changed elsewhere.
        updateRingIcons();
        notifyDataSetChanged();
    }

    public final SoundyInfo getItem(int position) {
        ArrayList<SoundyInfo> soundyInfos = this.sounds;
        // Returns the stored object itself, so changes made to it show on the next bind.
        return soundyInfos != null && soundyInfos.size() > 0 ? this.sounds.get(position) : null;
    }

    /**
     * Ring icons are re-read first, because the item change may have moved a ring, SMS or
     * notification assignment.
     */
    public final void refreshItem(int position) {
        updateRingIcons();
        // Only this row rebinds. Another row whose assignment moved keeps its old tag until it is
        // bound again.
        notifyItemChanged(position);
    }

    public final class VoiceItemHolder extends RecyclerView.ViewHolder {
        /**
         * Order matters: bindItem uses index 0 for calls, 1 for messages and 2 for notifications.
         * itemView is already set here because the superclass constructor runs before field
         * initialisers.
         */
        private final ArrayList<GlideView> ringsicon = CollectionsKt.arrayListOf(
                (GlideView) itemView.findViewById(R.id.iv_tag1),
                (GlideView) itemView.findViewById(R.id.iv_tag2),
                (GlideView) itemView.findViewById(R.id.iv_tag3));


        /**
         * Returns the live list, not a copy.
         */
        public final ArrayList<GlideView> getRingsicon() {
            return this.ringsicon;
        }

        public VoiceItemHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public /* synthetic */Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
