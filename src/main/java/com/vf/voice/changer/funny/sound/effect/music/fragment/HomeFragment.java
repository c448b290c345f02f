/*
 * Hosts the home screen, which has a horizontal row of up to eight voice effects and a title row.
 * It also shows a banner ad and offers entry points that start recording or a voice message
 * service. Effects come from AudioConst and can be rebuilt when a subscription event arrives;
 * locked effects open a dialog instead of recording. The voice message flow first checks the
 * overlay permission. When that permission is missing it sets permissionRequested, asks the
 * activity to request it, and later expects onPermissionChecked to show the guide dialog. The
 * fragment registers with EventBus in onViewCreated and unregisters in onDestroy.
 */
package com.vf.voice.changer.funny.sound.effect.music.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.ad.multiLayerLoadAd.MultiLayerAd;
import com.android.ad.multiLayerLoadAd.MultiLayerAdManager;
import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.ActivityNavigator;
import com.vf.voice.changer.funny.sound.effect.music.activity.JVC3MainActivity;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdManager;
import com.vf.voice.changer.funny.sound.effect.music.ads.multiad.BannerAdPosition;
import com.vf.voice.changer.funny.sound.effect.music.adapter.HomeStarAdapter;
import com.vf.voice.changer.funny.sound.effect.music.adapter.HomeTitleAdapter;
import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.badge.SwipeBadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.badge.BadgeManager;
import com.vf.voice.changer.funny.sound.effect.music.bean.FmodInfo;
import com.vf.voice.changer.funny.sound.effect.music.bean.IntValueHolder;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.dialog.GuideDialog;
import com.vf.voice.changer.funny.sound.effect.music.dialog.LockedFmodDialog;
import com.vf.voice.changer.funny.sound.effect.music.service.LocalService;
import com.vf.voice.changer.funny.sound.effect.music.util.AppUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.DensityUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionChecker;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends Fragment implements View.OnClickListener {
    private LinearLayout      adContainer;
    private RecyclerView      starsList;
    private RecyclerView      titleList;
    private MultiLayerAdManager adController;
    /**
     * Set when an ad load starts, so a later subscription event that is not subscribed does not
     * start a second load.
     */
    private boolean           isAdShown;
    private HomeStarAdapter starsAdapter;
    /**
     * One-shot flag set by onVoiceMessageClick before the overlay request and cleared in
     * onPermissionChecked. While set, it also picks the smaller Facebook ad layout.
     */
    boolean                permissionRequested = false;
    private ArrayList<FmodInfo> effectList          = new ArrayList<>();
    private String            sourceTag           = "";
    /**
     * Only ever set to 0 in this class, so onClick always uses the first effect in effectList.
     */
    private int               selectedPosition    = 0;

    // Fills the home list with at most 8 effects followed by an empty entry for the "more" item
    private void loadEffects() {
        effectList.clear();
        List<FmodInfo> source;
        // With saved data, presets come first and then the saved list, and the result is cut to
        // eight. For example, 5 presets plus 6 saved items gives 11, of which the first 8 are
        // kept: 5 presets and 3 saved.
        if (AudioConst.INSTANCE.getHasSavedDataList()) {
            source = new ArrayList<>();
            source.addAll(AudioConst.INSTANCE.getPresetEffects());
            source.addAll(AudioConst.INSTANCE.getFmodInfoList());
            if (source.size() >= 8) {
                effectList.addAll(source.subList(0, 8));
            } else {
                effectList.addAll(source);
            }
        } else {
            source = AudioConst.INSTANCE.getPresetEffects();
            if (source.size() >= 8) {
                effectList.addAll(source.subList(0, 8));
            } else {
                effectList.addAll(source);
            }
        }
        effectList.add(new FmodInfo());
    }

    private void openPermissionOverlay() {
        ((JVC3MainActivity) getActivity()).handlePermissionByName("permission_overlay");
    }

    /**
     * Acts only while some permission is still missing. If the user disabled swipe, that always
     * wins. Otherwise swipe is turned on if the user enabled it or the server value equals 1; the
     * default of 0 leaves it off.
     */
    private void checkSwipeToggle() {
        if (!PermissionChecker.isAllPermissionsGranted(getActivity())) {
            boolean swipeDisabledByUser = ApplicationEx.getInstance().getSettingPrefs().getBoolean("swipe_disable_by_user", false);
            boolean swipeEnabledByUser = ApplicationEx.getInstance().getSettingPrefs().getBoolean("swipe_enable_by_user", false);
            int     serverToggle = ApplicationEx.getInstance().getAdPrefs().getInt("pref_swipe_toogle_by_server", 0);
            if (!swipeDisabledByUser && (swipeEnabledByUser || serverToggle == 1)) {
                SwipeBadgeManager.getInstance().enableSwipe();
            }
        }
    }

    private void showGuideDialog() {
        GuideDialog guideDialog = new GuideDialog(getActivity(), false);
        // Dismissal starts the service and records that the guide was shown, so
        // onVoiceMessageClick goes straight to the service the next time.
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                startRecordingService();
                ApplicationEx.getInstance().getDateTimePrefs().edit().putBoolean("guide_window_has_show", true).apply();
            }
        });
        guideDialog.show();
    }

    private void startRecordingService() {
        // If LocalService is already running, an IntValueHolder(0) is posted on EventBus instead
        // of starting the service a second time.
        if (AppUtils.isServiceRunning(getActivity().getApplicationContext(), LocalService.class.getName())) {
            EventBus.getDefault().post(new IntValueHolder(0));
        } else {
            ApplicationEx.getInstance().startLocalService();
        }

    }

    private void initViews(View v) {
        adContainer = (LinearLayout) v.findViewById(R.id.layout_ad);
        starsList =  v.findViewById(R.id.rv_stars);
        titleList =  v.findViewById(R.id.rv_title);


        // effectList is filled before the adapter is created from it, so the first layout already
        // has the effects.
        loadEffects();

        this.selectedPosition = 0;

        LinearLayoutManager starsLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        starsList.setLayoutManager(starsLayoutManager);
        starsAdapter = new HomeStarAdapter(getActivity(), effectList);
        starsAdapter.setListener(new HomeStarAdapter.OnStarClickListener() {

            @Override
            public void onRecordClick() {
                FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment---click_to_StarsSelectActivity");
                ActivityNavigator.INSTANCE.startStarsSelectFromShortcut(getActivity(), false);
            }

            @Override
            public void onItemClick(FmodInfo effect, int i) {
                // Ignores clicks once getActivity() is null or finishing; locked effects open
                // LockedFmodDialog instead of recording.
                if (effect == null || getActivity() == null || getActivity().isFinishing())
                    return;
                if (effect.isLocked()) {
                    new LockedFmodDialog(getActivity(), effect).show();
                    return;
                }
                FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment--choose effect id:" + effect.getId());
                ActivityNavigator.INSTANCE.startRecordChangeFromMain(getActivity(), effect, "", true);
            }
        });
        starsList.setAdapter(starsAdapter);

        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        titleList.setLayoutManager(titleLayoutManager);
        titleList.setAdapter(new HomeTitleAdapter(getActivity()));


        if (getActivity() != null && getActivity().getIntent() != null)
            handleIntent(getActivity().getIntent());
    }

    private void loadAd(View v) {
        adController = BannerAdManager.loadMultiAd(BannerAdPosition.POSITION_AD_HOME, v, true, new MultiLayerAd() {

            @Override
            public void onAdLoaded(String placement, String ad) {
                super.onAdLoaded(placement, ad);
            }

            @Override
            public int getFacebookLayoutId() {
                // Returns the banner layout while an overlay permission request is pending and the
                // large result layout otherwise.
                if (HomeFragment.this.permissionRequested) {
                    return R.layout.layout_facebook_ad_banner;
                }
                return R.layout.layout_facebook_ad_big_result;
            }

            @Override
            public int getAdmobLayoutId() {
                return R.layout.layout_admob_unified_ad_banner;
            }

            @Override
            public int getAdmobBannerWidth() {
                return ScreenUtil.getScreenWidth();
            }

            @Override
            public int getAdmobBannerHeight() {
                return DensityUtil.dpToPx(56);
            }


            @Override
            public void onLoadStart() {
                // Marks the ad as started and shows the container before the load finishes, so the
                // event handler treats this load as active.
                HomeFragment.this.isAdShown = true;
                HomeFragment.this.adContainer.setVisibility(View.VISIBLE);
            }


            @Override
            public void onAdShown() {
                super.onAdShown();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad and drops the EventBus registration made in onViewCreated.
        if (this.adController != null) {
            this.adController.destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_home_vc3, viewGroup, false);
    }

    public void handleIntent(Intent intent) {

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The guard stops a second registration when the view is recreated for the same fragment
        // instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // initViews runs before loadAd, so adContainer exists when onLoadStart makes it visible.
        initViews(view);
        loadAd(view);
    }

    public void startVoiceRecording() {
        // The overlay prompt is shown at most once per PermissionUtil interval. The time is stored
        // before the request, so leaving the prompt does not shorten the wait. Within the
        // interval, or once the permission is granted, the method goes straight to stars
        // selection.
        if (PermissionUtil.needOverlayPermissionRequest() && !PermissionChecker.isOverlayPermissionGranted(getActivity())) {
            long lastShowOverlayPermission = ApplicationEx.getInstance().getDateTimePrefs().getLong("voice_special_permission", 0);
            if (System.currentTimeMillis() - lastShowOverlayPermission > PermissionUtil.getOverlayRequestIntervalMillis()) {
                SharedPreferences.Editor dateTimeEditor = ApplicationEx.getInstance().getDateTimePrefs().edit();
                dateTimeEditor.putLong("voice_special_permission", System.currentTimeMillis());
                dateTimeEditor.apply();
                requestOverlayPermission();
                return;
            }
        }
        ActivityNavigator.INSTANCE.startStarsSelectFromShortcut(getActivity(), false);
    }

    /**
     * The activity is expected to call this after a permission check. If the overlay request came
     * from onVoiceMessageClick, the flag is cleared and the guide is shown; otherwise stars
     * selection opens.
     */
    public void onPermissionChecked() {
        checkSwipeToggle();
        if (this.permissionRequested) {
            this.permissionRequested = false;
            showGuideDialog();
        } else {
            ActivityNavigator.INSTANCE.startStarsSelectFromShortcut(getActivity(), false);
        }
    }

    public void requestOverlayPermission() {
        ((JVC3MainActivity) getActivity()).handlePermissionByName("permission_overlay");
    }

    /**
     * With the overlay permission granted, this starts the service, or shows the guide first if it
     * has never been shown.
     */
    public void onVoiceMessageClick() {
        FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment--voice-message-click");
        if (PermissionUtil.isPermissionGranted(getActivity(), "permission_overlay")) {
            if (ApplicationEx.getInstance().getDateTimePrefs().getBoolean("guide_window_has_show", false)) {
                startRecordingService();
            } else {
                showGuideDialog();
            }
        } else {
            // Set only for the overlay request, so that onPermissionChecked then shows the guide.
            this.permissionRequested = true;
            openPermissionOverlay();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void event(SubscriptionEvent event) {
        Logger.log("BillingManager", " home EventSubscribeRefreshAd");
        // Subscribing hides the ad. Not subscribing reloads the ad only if no load has started
        // yet, and otherwise shows the container again.
        if (event.getSubscribed()) {
            this.adContainer.setVisibility(View.GONE);
        } else if (!this.isAdShown) {
            loadAd(getView());
        } else {
            this.adContainer.setVisibility(View.VISIBLE);
        }

        // effectList is rebuilt in place after any subscription change, then the adapter is asked
        // to refresh and badges are cleared.
        loadEffects();
        starsAdapter.refreshData();
        BadgeManager.getInstance().clearBadge();
    }

    @Override
    public void onClick(View view) {
        // The trailing blank FmodInfo means effectList always has at least one entry, so index 0
        // is valid. sourceTag is always passed as an empty string.
        if (getActivity() == null || getActivity().isFinishing() || view.getId() != R.id.fab_record || effectList.get(this.selectedPosition).isLocked())
            return;
        FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment--choose effect id:" + this.effectList.get(this.selectedPosition).getId());
        ActivityNavigator.INSTANCE.startRecordChange(getActivity(), this.effectList.get(this.selectedPosition), this.sourceTag);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs an event on every resume where both audio permissions and all permissions checked
        // by PermissionChecker are granted.
        if (PermissionUtil.arePermissionsGranted(getActivity(), PermissionUtil.audioPermissions) && PermissionChecker.isAllPermissionsGranted(getActivity())) {
            FlurryAgent.logEvent("JVC3MainActivity--JVC3HomeFragment--all permissions granted");
        }
    }
}
