/*
 * Lists the relax sounds from AudioConst in a two-column grid and opens the player for a tapped
 * sound through ActivityNavigator. The adapter is built over soundList. onCreate creates the
 * adapter before bindViews attaches it, and loadSounds refills the list in place and defaults the
 * selection to its first entry. setRingtone needs notification policy access; it asks for it when
 * missing and runs again from onPermissionGranted. When the screen was opened from a notification,
 * going back starts the main screen first.
 */
package com.vf.voice.changer.funny.sound.effect.music.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flurry.android.FlurryAgent;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.adapter.SoundListAdapter;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.bean.SoundyInfo;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionChecker;
import com.vf.voice.changer.funny.sound.effect.music.util.RingtoneUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;
import com.vf.voice.changer.funny.sound.effect.music.view.ActionBar;

import java.util.ArrayList;

/**
 * Grid of relax sounds; tapping one opens its player, and setRingtone saves the selected
 * sound through RingtoneUtil.
 */
public class JMoonActivity extends BasePermissionActivity implements SoundListAdapter.OnItemClickListener {
    private boolean selecting = false;
    private boolean fromNotification = false;
    private Vibrator vibrator = null;
    private String savedPath = "";
    /**
     * The adapter is constructed over this list, so the list is cleared and refilled rather than
     * replaced.
     */
    private ArrayList<SoundyInfo> soundList = new ArrayList<>();
    private RecyclerView recyclerView;
    private SoundListAdapter adapter;
    /**
     * The sound that setRingtone saves; loadSounds sets it to the first sound and each tap
     * replaces it.
     */
    private SoundyInfo selectedSound = null;
    private ActionBar actionBar;
    /**
     * Position of the last tapped sound; it stays -1 until the first tap.
     */
    private int selectedIndex = -1;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private View adSeparatorTop;
    private LinearLayout nativeAdContainer;
    private FrameLayout admobContainer;
    private LinearLayout mopubNativeContainer;
    private View adSeparatorBottom;
    private LinearLayout adRootLayout;
    private CardView adCardView;
    private LinearLayout bottomLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_relax;
    }

    @Override
    protected void initViews() {
        toolbar = (Toolbar) findViewById(R.id.appbar_layout_toolbar);
        // Zero content insets let the toolbar's custom content run edge to edge instead of keeping
        // the default start inset.
        toolbar.setContentInsetsAbsolute(0,0);
    }

    private void bindViews() {
        actionBar = findViewById(R.id.action_bar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapse_layout);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        recyclerView = (RecyclerView) findViewById(R.id.rv_magic_voice);
        adSeparatorTop = findViewById(R.id.ad_separator_top);

        nativeAdContainer = (LinearLayout) findViewById(R.id.nativeAdContainer);
        admobContainer = (FrameLayout) findViewById(R.id.layout_admob);
        mopubNativeContainer = (LinearLayout) findViewById(R.id.layout_mopub_native_view);
        adSeparatorBottom = findViewById(R.id.ad_separator_bottom);
        adRootLayout = (LinearLayout) findViewById(R.id.layout_ad_root);
        adCardView = (CardView) findViewById(R.id.layout_ad_view);
        setFloatView(findViewById(R.id.layout_hasnavigationbar));
        bottomLayout = (LinearLayout) findViewById(R.id.llbottom);

        actionBar.setTitle(getString(R.string.relax));

        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        int verticalSpan = 2;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, verticalSpan, GridLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(gridLayoutManager);
        // adapter is null until onCreate creates it, so bindViews must not run before that point.
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reads the saved_path extra, then replaces the list's contents with AudioConst's relax list
     * before telling the adapter to redraw. soundList.get(0) needs at least one sound; an empty
     * list throws IndexOutOfBoundsException here.
     */
    private void loadSounds() {
        savedPath = getIntent().getStringExtra("saved_path");
        soundList.clear();
        soundList.addAll(AudioConst.INSTANCE.getRelaxioList());
        adapter.refreshData();
        selectedSound = soundList.get(0);
        vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    public void onItemClick(SoundyInfo sound, int position, View view) {
        // Clearing every flag first leaves one sound marked: tapping position 3 after position 1
        // unmarks 1 and marks 3.
        for (SoundyInfo it : soundList) {
            it.setSelect(false);
        }
        selectedIndex = position;
        selectedSound = sound;
        soundList.get(position).setSelect(true);
        ActivityNavigator.INSTANCE.startRelaxMedia(this, selectedSound);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        super.onPermissionGranted(requestCode);
        // 1713 is the request code on which setRingtone is resumed after the grant.
        if (requestCode == 1713) {
            setRingtone();
        }
    }

    public void setRingtone() {
        // Without notification policy access, the save is not attempted; the permission is
        // requested and this method returns.
        if (! PermissionChecker.isNotificationPolicyGranted(this)) {
            handlePermissionByName("permission_notification_policy_acCess");
            return;
        }

        // saveSmallIconPref reports success as a boolean, which picks the toast below.
        if (RingtoneUtil.saveSmallIconPref(selectedSound, "android_ring_soundy")) {
            ToastUtil.showToast(this,"set ringRate success");

            Notification notification = new NotificationCompat.Builder(this)
                    .setContentTitle("test")
                    .setContentText("test")
                    .setSmallIcon(R.drawable.icon_small_launcher)
                    .build();

            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Posting with the fixed id 1 replaces any earlier notification posted with that
                // id instead of stacking a new one.
                notificationManager.notify(1, notification);
            }
        } else {
            ToastUtil.showToast(this,"set ringRate failed");
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, the main screen is started before the normal back
        // handling closes this one.
        if (fromNotification) {
            ActivityNavigator.INSTANCE.startMainActivity(this);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter must exist before bindViews, which sets its listener and attaches it to the
        // RecyclerView.
        adapter = new SoundListAdapter(this, soundList);
        fromNotification = isFromNotification();
        bindViews();
        loadSounds();

        FlurryAgent.logEvent("MoonActivity--onCreate");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // fromNotification is not re-evaluated here, so it keeps the value from creation;
        // bindViews attaches the same adapter again under a new grid layout manager.
        super.onNewIntent(intent);

        // Without a setIntent call, getIntent() in loadSounds still returns the intent the
        // activity was created with.
        bindViews();
        loadSounds();

        FlurryAgent.logEvent("MoonActivity--onNewIntent");
    }
}
