/*
 * Lists the user's saved media in a ViewPager whose adapter reads the `mediaPages` and `tabTitles`
 * lists. onCreate reads the launch extras before initPager builds the pages, because the single
 * page is created with `fromShortcut` and the starting page depends on `fromRecord`. Page playback
 * is stopped on back, while a page swipe settles, on pause (first page only) and on destroy. The
 * `switchShowLayout` control is shown only while position 1 is current.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flurry.android.FlurryAgent;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.fragment.BaseFragment;
import com.vf.voice.changer.funny.sound.effect.music.fragment.SavedVoiceFragment;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;

import java.util.ArrayList;

public class JSavedMediaActivity extends BasePermissionActivity {
    private ActionBar actionBar;
    private LinearLayout layoutVp;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The three launch flags default to false and are filled in onCreate from the intent, before
     * initPager reads them.
     */
    private boolean fromShortcut = false;
    private boolean fromRecord = false;
    private boolean fromNotification = false;
    /**
     * Backs the pager adapter, which reads it on every call. It is also walked to stop playback.
     */
    private ArrayList<BaseFragment> mediaPages = new ArrayList<BaseFragment>();
    /**
     * Indexed by page position in getPageTitle. The adapter's count follows `mediaPages`, so only
     * as many titles as pages are ever read.
     */
    private ArrayList<String> tabTitles = new ArrayList<String>();
    private FrameLayout layoutRoot;
    private FloatingActionButton switchTypeButton;
    private LinearLayout switchShowLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_save_voice;
    }

    @Override
    protected void initViews() {
        // With a translucent status bar the content draws beneath it. A view one status-bar height
        // tall, inserted at index 0 of `layout_vp`, pushes the pager below the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // placeholder view that fills the area under the translucent status bar
            View view = new View(this);
            int statusBarHeight = ScreenUtil.getStatusBarHeight();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            view.setLayoutParams(lp);
            view.setBackgroundColor(getResources().getColor(R.color.color_thrid_transparent));
            layoutVp = (LinearLayout) findViewById(R.id.layout_vp);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            layoutVp.addView(view, 0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(this, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Only for shortcut or notification launches is the main activity started before the
        // default back handling finishes this screen.
        if (fromShortcut || fromNotification) {
            ActivityLauncher.startMainActivity(this);
        }
        super.onBackPressed();
        // Runs after the default back handling, so every page still gets stopPlayback even as the
        // activity finishes.
        stopPagesPlayback();
    }

    private void initPager() {
        actionBar = (ActionBar) findViewById(R.id.actionbar_view);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_view);
        layoutVp = (LinearLayout) findViewById(R.id.layout_vp);
        switchTypeButton = (FloatingActionButton) findViewById(R.id.swicth_show_type);
        switchShowLayout = (LinearLayout) findViewById(R.id.ll_swicth_show);
        layoutRoot = (FrameLayout) findViewById(R.id.layout_root);

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the action-bar back button through onBackPressed, so the shortcut and
                // notification handling and the playback stop apply here too.
                onBackPressed();
            }
        });
        initLayoutTransition();
        tabTitles.add(getResources().getString(R.string.tab_title_del));
        tabTitles.add(getResources().getString(R.string.tab_video_del));
        // The single page receives `fromShortcut`, which onCreate has already read from the
        // intent.
        mediaPages.add(SavedVoiceFragment.newInstance(fromShortcut));
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mediaPages.get(position);
            }

            @Override
            public int getCount() {
                return mediaPages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabTitles.get(position);
            }
        };
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 1 shows the switch-type control, and any other position hides it.
                if (position == 1) {
                    switchShowLayout.setVisibility(View.VISIBLE);
                } else {
                    switchShowLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    // Settling means the pager is animating to a page after the finger lifts, so
                    // playback stops as the page changes.
                    case ViewPager.SCROLL_STATE_SETTLING:
                        stopPagesPlayback();
                        break;
                }
            }
        });

        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab strip is hidden, so pages are reached only by swiping.
        tabLayout.setVisibility(View.GONE);
        // fromRecord chooses position 1 over 0. The visibility set here follows the page the pager
        // is on, as the listener above does, so both stay in step (with one page it stays on 0).
        if (fromRecord) {
            viewPager.setCurrentItem(1, false);
            switchShowLayout.setVisibility(viewPager.getCurrentItem() == 1 ? View.VISIBLE : View.GONE);
        } else {
            viewPager.setCurrentItem(0, false);
            switchShowLayout.setVisibility(View.GONE);
        }
    }

    private void initLayoutTransition() {
        LayoutTransition transition = new LayoutTransition();

        // The null target is filled in by LayoutTransition with each view it animates. An
        // appearing child grows from scale 0 to 1 and fades from half to full opacity, and a
        // disappearing one does the reverse.
        ObjectAnimator appearingAnimation = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 0f, 1f),
                PropertyValuesHolder.ofFloat("alpha", .5f, 1f));
        ObjectAnimator disappearingAnimation = ObjectAnimator.ofPropertyValuesHolder((Object) null,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f),
                PropertyValuesHolder.ofFloat("alpha", 1f, .5f));
        transition.setAnimator(LayoutTransition.APPEARING, appearingAnimation);
        transition.setAnimator(LayoutTransition.DISAPPEARING, disappearingAnimation);
        transition.setDuration(150);
        // Only children added to or removed from `layoutRoot` use these 150 ms animations.
        layoutRoot.setLayoutTransition(transition);
    }

    private void stopPagesPlayback() {
        for (BaseFragment page : mediaPages) {
            page.stopPlayback();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromShortcut = getIntent().getBooleanExtra("FROM_SHORTCUT", false);
        fromRecord = getIntent().getBooleanExtra("isFromRecord", false);
        fromNotification = isFromNotification();

        initPager();
        FlurryAgent.logEvent("SavedMediaActivity--onCreate");
    }

    @Override
    public void onDestroy() {
        for (BaseFragment page : mediaPages) {
            page.stopPlayback();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only the first page is stopped here. get(0) needs a non-empty list, which initPager
        // provides by adding one page during onCreate.
        mediaPages.get(0).stopPlayback();
    }
}
