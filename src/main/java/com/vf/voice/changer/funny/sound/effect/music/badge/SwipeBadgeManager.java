/*
 * A process-wide singleton that reads and writes the swipe flag and combines it with the overlay
 * permission to decide whether to start LocalService. It also sets or clears the launcher badge
 * from the change-list size. init must run with the Application before any other call, because
 * every method reaches context, which is null until then.
 */
package com.vf.voice.changer.funny.sound.effect.music.badge;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.vf.voice.changer.funny.sound.effect.music.audio.AudioConst;
import com.vf.voice.changer.funny.sound.effect.music.service.LocalService;
import com.vf.voice.changer.funny.sound.effect.music.util.AppUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.PermissionChecker;

/**
 * Swipe switch and launcher-badge refresh. The swipe state lives under "swipe_enabled" in the
 * settings preferences, the file JSettingActivity keeps its swipe flags in.
 */
public class SwipeBadgeManager {

    private static final SwipeBadgeManager INSTANCE = new SwipeBadgeManager();

    /**
     * Set by init; null before it.
     */
    private Context context;

    public static SwipeBadgeManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
    }

    public boolean isSwipeEnabled() {
        // Gives false when the key has never been written.
        return getPrefs().getBoolean("swipe_enabled", false);
    }

    public void enableSwipe() {
        // apply writes in the background, but isSwipeEnabled in this process sees the new value at
        // once.
        getPrefs().edit().putBoolean("swipe_enabled", true).apply();
    }

    public void disableSwipe() {
        getPrefs().edit().putBoolean("swipe_enabled", false).apply();
    }

    /**
     * With swipe on and overlays allowed, starts LocalService (which hosts the floating window)
     * if it is not running.
     */
    public void checkSwipeService() {
        // Calling this again while the service runs starts nothing, because the isServiceRunning
        // check guards the start.
        if (isSwipeEnabled() && PermissionChecker.canDrawOverlays(context)
                && !AppUtils.isServiceRunning(context, LocalService.class.getName())) {
            context.startService(new Intent(context, LocalService.class));
        }
    }

    /**
     * While effects are locked, shows the change-list size on the launcher badge (as
     * CommonReceiver does on unlock); else clears it.
     */
    public void refreshBadge() {
        BadgeManager badgeManager = BadgeManager.getInstance();
        // The change list is loaded on every call, even when the badge is then cleared.
        int count = AudioConst.INSTANCE.loadChangeList().size();
        // For example, 3 changes while locked and with badges on show 3, while 0 changes or no
        // lock clears the badge.
        if (badgeManager.isBadgeEnabled() && count > 0 && AudioConst.INSTANCE.isPremiumLocked()) {
            badgeManager.updateBadge(count);
        } else {
            badgeManager.clearBadge();
        }
    }

    private SharedPreferences getPrefs() {
        // Opened on each call, and the framework returns the same cached instance for a given file
        // name.
        return context.getSharedPreferences("setting_ext_com_colorphone_pref", Context.MODE_PRIVATE);
    }
}
