/*
 * Shows a fixed set of four shortcut tiles that are not backed by any data list: each position
 * alone decides the tile's label, icon and click action. Each click logs an analytics event
 * through FlurryAgent and then opens a screen through ActivityLauncher or ActivityNavigator, using
 * the adapter's context. The constructor caches the screen width, which createHolder uses to make
 * every tile a square of the same size.
 */
package com.vf.voice.changer.funny.sound.effect.music.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.ActivityLauncher;
import com.vf.voice.changer.funny.sound.effect.music.activity.ActivityNavigator;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;

public final class HomeTitleAdapter extends RecyclerView.Adapter {
    public static final Companion Companion = new Companion();
    private static final String TAG = "HomeStarAdapter";
    private final Context context;
    private final boolean showTitles = AudioConst.INSTANCE.isLatinRegion();
    private int screenHeight;
    private int screenWidth;

    public final class TitleViewHolder extends RecyclerView.ViewHolder {
        public TitleViewHolder(final View itemView) {
            super(itemView);
        }
    }

    public static final class Companion {
        private Companion() {
        }

    }

    /**
     * Caches the display width in pixels for tile sizing; the context must stay valid because the
     * click handlers launch screens with it.
     */
    public HomeTitleAdapter(Context mContext) {
        this.context = mContext;
        Resources resources = this.context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
    }

    @Override
    public int getItemCount() {
        // Must match the cases in bindTitle's switch; a position with no case falls to default and
        // gets no label, icon or listener.
        return 4;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not used, because every tile shares one layout.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTitle((TitleViewHolder) holder, position);
    }

    /**
     * Each case sets the text and image and picks a listener; the single setOnClickListener after
     * the switch then attaches it to the tile's root layout.
     */
    public void bindTitle(TitleViewHolder holder, int position) {
        RelativeLayout relativeLayout;
        View.OnClickListener onClickListener;
        switch (position) {
            case 0:
                ((TextView) holder.itemView.findViewById(R.id.tv_item)).setText(R.string.funny);
                ((ImageView) holder.itemView.findViewById(R.id.iv_item)).setImageResource(R.drawable.home_title_funny);
                relativeLayout = holder.itemView.findViewById(R.id.rl_item);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment---click_to_FunnyActivity");
                        // Each handler logs its event before starting the screen, so the event is
                        // recorded even if the launch fails.
                        ActivityLauncher.startSoundyListActivity(HomeTitleAdapter.this.context);
                    }
                };
                break;
            case 1:
                ((TextView) holder.itemView.findViewById(R.id.tv_item)).setText(R.string.relax);
                ((ImageView) holder.itemView.findViewById(R.id.iv_item)).setImageResource(R.drawable.home_title_relax);
                relativeLayout = holder.itemView.findViewById(R.id.rl_item);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment---click_to_MoonActivity");
                        ActivityLauncher.startMoonActivity(HomeTitleAdapter.this.context);
                    }
                };
                break;
            case 2:
                ((TextView) holder.itemView.findViewById(R.id.tv_item)).setText(R.string.saved);
                ((ImageView) holder.itemView.findViewById(R.id.iv_item)).setImageResource(R.drawable.home_title_saved);
                relativeLayout = holder.itemView.findViewById(R.id.rl_item);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment---click_to_SaveMediaActivity");
                        ActivityLauncher.startSavedMediaActivity(HomeTitleAdapter.this.context);
                    }
                };
                break;
            case 3:
                ((TextView) holder.itemView.findViewById(R.id.tv_item)).setText(R.string.all);
                ((ImageView) holder.itemView.findViewById(R.id.iv_item)).setImageResource(R.drawable.home_title_all);
                relativeLayout = holder.itemView.findViewById(R.id.rl_item);
                onClickListener = new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment---click_to_StarsSelectActivity");
                        // Unlike the other three tiles, this one opens its screen through
                        // ActivityNavigator and passes false as the second argument.
                        ActivityNavigator.INSTANCE.startStarsSelectFromShortcut(HomeTitleAdapter.this.context, false);
                    }
                };
                break;
            default:
                // Returns before the listener line, leaving the views as they were inflated or
                // last bound.
                return;
        }
        relativeLayout.setOnClickListener(onClickListener);
    }

    public TitleViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.item_home_title, parent, false);
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // Tiles are square at 30% of screen width; for a width of 1080 each is 324 by 324 pixels.
        layoutParams.width = (int) (this.screenWidth * 0.3d);
        layoutParams.height = (int) (this.screenWidth * 0.3d);
        itemView.setLayoutParams(layoutParams);
        return new TitleViewHolder(itemView);
    }
}
