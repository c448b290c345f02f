/*
 * Displays voice-effect cards from a list that the caller owns, with the last position drawn as a
 * different card. That last card has four fixed icons, a record button and a count badge, so the
 * last list entry is never shown as a star. The constructor caches the screen size, and
 * createHolder uses the width to size every card. bindStar chooses the card kind through
 * getItemViewType and sends taps to the OnStarClickListener given to setListener. The caller
 * refills the list in place and then calls refreshData.
 */
package com.vf.voice.changer.funny.sound.effect.music.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.glide.GlideView;

import java.util.ArrayList;

/**
 * Home page stars adapter
 */
public final class HomeStarAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion();
    /**
     * View type codes; createHolder inflates the star layout only for VIEW_TYPE_STAR, and any
     * other value gets the extra layout.
     */
    private static final int VIEW_TYPE_STAR = 0;
    private static int VIEW_TYPE_EXTRA = 1;
    private static final String TAG = "HomeStarAdapter";
    private final Context context;
    private final ArrayList<FmodInfo> fmodInfos;
    /**
     * Read once at construction, so a later change in AudioConst's region answer shows only in a
     * new adapter.
     */
    private final boolean showTitles = AudioConst.INSTANCE.isLatinRegion();
    /**
     * Stays null until setListener is called; both click handlers check it at tap time, so a tap
     * before then does nothing.
     */
    private OnStarClickListener listener;
    private int screenHeight;
    private int screenWidth;

    public static final class Companion {
        private Companion() {
        }

    }

    /**
     * onItemClick fires from a star card's record area with that card's info and position;
     * onRecordClick fires from the extra card.
     */
    public interface OnStarClickListener {
        void onItemClick(FmodInfo fmodInfo, int position);

        void onRecordClick();
    }

    public final class StarViewHolder extends RecyclerView.ViewHolder {
        public StarViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public HomeStarAdapter(Context mContext, ArrayList<FmodInfo> mFmodInfos) {
        this.context = mContext;
        this.fmodInfos = mFmodInfos;
        Resources resources = this.context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    /**
     * Online infos get their name from AudioConst's lookup; local ones use the name stored on the
     * info itself.
     */
    private final String getDisplayName(FmodInfo fmodInfo) {
        return fmodInfo.isOnline() ? AudioConst.INSTANCE.getVoiceName(fmodInfo) : fmodInfo.getLocalVoiceName();
    }

    /**
     * Hiding with INVISIBLE rather than GONE keeps the title's space, so the card layout is the
     * same whether titles are shown or not.
     */
    private final void bindTitle(TextView tv, FmodInfo fmodInfo) {
        if (this.showTitles) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(getDisplayName(fmodInfo));
            return;
        }
        tv.setVisibility(View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so RecyclerView never asks for a view type or a bind.
        return this.fmodInfos != null ? this.fmodInfos.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position holds the extra card with the record button
        if (position == this.fmodInfos.size() - 1) {
            // For a list of 5, positions 0 to 3 are stars and position 4 is the extra card.
            return VIEW_TYPE_EXTRA;
        }
        return VIEW_TYPE_STAR;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds for both view types because createHolder wraps every layout in a
        // StarViewHolder.
        bindStar((StarViewHolder) holder, position);
    }

    /**
     * The list is refilled in place by its owner, so only the rows are redrawn.
     */
    public final void refreshData() {
        notifyDataSetChanged();
    }

    public final void setListener(OnStarClickListener mListener) {
        this.listener = mListener;
    }

    /**
     * Every visibility and text is set in both branches because RecyclerView reuses holders, and a
     * recycled card would otherwise keep the previous card's lock, new or badge state.
     */
    public void bindStar(StarViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_EXTRA) {
            ((ImageView) holder.itemView.findViewById(R.id.iv_title1)).setImageResource(R.drawable.ico_ghost);
            ((ImageView) holder.itemView.findViewById(R.id.iv_title2)).setImageResource(R.drawable.ico_slow);
            ((ImageView) holder.itemView.findViewById(R.id.iv_title3)).setImageResource(R.drawable.ico_allen);
            ((ImageView) holder.itemView.findViewById(R.id.iv_title4)).setImageResource(R.drawable.ico_fast);
            ((FrameLayout) holder.itemView.findViewById(R.id.fl_record)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (HomeStarAdapter.this.listener != null) {
                        OnStarClickListener clickListener = HomeStarAdapter.this.listener;
                        if (clickListener != null) {
                            clickListener.onRecordClick();
                        }
                    }
                }
            });
            // The badge shows the size of AudioConst's change list, only while premium is locked
            // and the list is not empty; a size of 3 shows "3", and otherwise the badge is GONE.
            int changeList = AudioConst.INSTANCE.loadChangeList().size();
            if (AudioConst.INSTANCE.isPremiumLocked() && changeList > 0) {
                TextView textView = holder.itemView.findViewById(R.id.tv_badge_tip);
                textView.setVisibility(View.VISIBLE);
                TextView tv_badge_tip = holder.itemView.findViewById(R.id.tv_badge_tip);
                tv_badge_tip.setText(String.valueOf(changeList));
                return;
            }
            TextView textView = holder.itemView.findViewById(R.id.tv_badge_tip);
            textView.setVisibility(View.GONE);
            return;
        }
        // Null only when the list is empty; the null check then skips the whole bind.
        FmodInfo fmodInfo = getFmodInfo(position);
        if (fmodInfo != null) {
            // Online infos load their icon from a remote address built from the icon name; local
            // ones use a bundled drawable id.
            if (fmodInfo.isOnline()) {
                ((GlideView) holder.itemView.findViewById(R.id.iv_title)).setImageUrl("https://assets.example/icons/" + fmodInfo.getIcon());
            } else {
                ((GlideView) holder.itemView.findViewById(R.id.iv_title)).setImageRes(fmodInfo.getItem_icon_res_id());
            }
            // Locked cards show the locked tip text and the lock icon; unlocked cards show the
            // record text and hide the icon.
            if (fmodInfo.isLocked()) {
                ((TextView) holder.itemView.findViewById(R.id.tv_record)).setText(R.string.voice_fmod_locked_tip_title);
                AppCompatImageView iv_locked = holder.itemView.findViewById(R.id.iv_locked);
                iv_locked.setVisibility(View.VISIBLE);
            } else {
                ((TextView) holder.itemView.findViewById(R.id.tv_record)).setText(R.string.txt_record);
                AppCompatImageView iv_locked = holder.itemView.findViewById(R.id.iv_locked);
                iv_locked.setVisibility(View.GONE);
            }
            ((FrameLayout) holder.itemView.findViewById(R.id.fl_record)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (HomeStarAdapter.this.listener != null) {
                        OnStarClickListener clickListener = HomeStarAdapter.this.listener;
                        if (clickListener != null) {
                            clickListener.onItemClick(fmodInfo, position);
                        }
                    }
                }
            });
            if (fmodInfo.isNew()) {
                ImageView imageView = holder.itemView.findViewById(R.id.iv_new);
                imageView.setVisibility(View.VISIBLE);
            } else {
                ImageView imageView = holder.itemView.findViewById(R.id.iv_new);
                imageView.setVisibility(View.GONE);
            }
            TextView tv_title = holder.itemView.findViewById(R.id.tv_title);
            bindTitle(tv_title, fmodInfo);
        }
    }

    /**
     * Both layouts get the same size, 60% of screen width wide and 75% tall; for a width of 1080
     * that is 648 by 810 pixels.
     */
    public StarViewHolder createHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_STAR) {
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_home_stars, parent, false);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
            layoutParams.width = (int) (this.screenWidth * 0.6d);
            layoutParams.height = (int) (this.screenWidth * 0.75d);
            itemView.setLayoutParams(layoutParams);
            return new StarViewHolder(itemView);
        }
        View itemView2 = LayoutInflater.from(this.context).inflate(R.layout.item_home_extra, parent, false);
        ViewGroup.LayoutParams layoutParams2 = itemView2.getLayoutParams();
        layoutParams2.width = (int) (this.screenWidth * 0.6d);
        layoutParams2.height = (int) (this.screenWidth * 0.75d);
        itemView2.setLayoutParams(layoutParams2);
        return new StarViewHolder(itemView2);
    }

    /**
     * Returns null for a null or empty list; otherwise ArrayList.get throws for a position outside
     * the list.
     */
    public final FmodInfo getFmodInfo(int position) {
        return (this.fmodInfos == null || this.fmodInfos.size() <= 0) ? null : this.fmodInfos.get(position);
    }
}
