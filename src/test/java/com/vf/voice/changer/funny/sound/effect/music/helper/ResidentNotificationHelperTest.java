/*
 * Creates LocalService three times. With no server reachable, it posts no foreground toolbar.
 * Started with StandInServer up, its creation fetches the server params that turn on the toolbar
 * flag. A third service then shows the toolbar, whose inflated cells are each clicked to check the
 * screen they launch.
 */
package com.vf.voice.changer.funny.sound.effect.music.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.view.View;
import android.widget.FrameLayout;

import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.JMoonActivity;
import com.vf.voice.changer.funny.sound.effect.music.activity.JSavedMediaActivity;
import com.vf.voice.changer.funny.sound.effect.music.activity.JSoundyListActivity;
import com.vf.voice.changer.funny.sound.effect.music.activity.JSplashActivity;
import com.vf.voice.changer.funny.sound.effect.music.activity.JVC3MainActivity;
import com.vf.voice.changer.funny.sound.effect.music.basesdk.serverconfigparam.ServerConfigManager;
import com.vf.voice.changer.funny.sound.effect.music.service.LocalService;
import com.vf.voice.changer.funny.sound.effect.music.standin.StandInServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The resident toolbar LocalService starts with: shown as the server flag says, each cell opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class ResidentNotificationHelperTest {

    @After
    public void tearDown() {
        // Stops the server started mid-test, even when an assertion fails before the end.
        StandInServer.stop();
    }

    @Test
    public void toolbarFollowsTheServerFlagAndItsCellsOpenTheirScreens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // no user choice and no server flag yet (no server answers): no toolbar
        System.setProperty("vc.server", "http://127.0.0.1:1");
        ServiceController<LocalService> first = Robolectric.buildService(LocalService.class).create();
        assertNull(shadowOf(first.get()).getLastForegroundNotification());
        first.destroy();
        // the service's start loads the server's config
        StandInServer.start();
        ServiceController<LocalService> second = Robolectric.buildService(LocalService.class).create();
        // Polls for the fetched flag for up to about 5 s (250 × 20 ms); the hit count shows that
        // the service start made the fetch.
        for (int i = 0; i < 250 && !ServerConfigManager.isShowToolbar(); i++) Thread.sleep(20);
        assertTrue(StandInServer.hits("/server_param.py") > 0);
        second.destroy();

        // A fresh service reads the now-stored flag and goes foreground with notification 8098.
        ServiceController<LocalService> controller = Robolectric.buildService(LocalService.class).create();
        LocalService service = controller.get();
        Notification toolbar = shadowOf(service).getLastForegroundNotification();
        assertEquals(8098, shadowOf(service).getLastForegroundNotificationId());
        // Applying the RemoteViews inflates real views, so clicks fire each cell's pending intent
        // and the started activity is recorded on the application.
        View cells = toolbar.contentView.apply(app, new FrameLayout(app));
        // ids and screens are parallel arrays: the cell at index i must open the screen at index
        // i.
        int[] ids = {R.id.ll_vc, R.id.ll_record, R.id.ll_saved, R.id.ll_soundy, R.id.ll_relax};
        Class<?>[] screens = {JSplashActivity.class, JVC3MainActivity.class, JSavedMediaActivity.class,
                JSoundyListActivity.class, JMoonActivity.class};
        for (int i = 0; i < ids.length; i++) {
            cells.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        controller.destroy();
    }
}
