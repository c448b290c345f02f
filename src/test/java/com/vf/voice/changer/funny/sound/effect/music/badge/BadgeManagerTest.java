/*
 * Checks the fallback badge path: with a build brand the manager does not list, updateBadge(5)
 * must post notification 1002 whose number field is 5, and clearBadge must cancel it. The
 * singleton is reset first so that it is rebuilt against the current test's application.
 */
package com.vf.voice.changer.funny.sound.effect.music.badge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import com.vf.voice.changer.funny.sound.effect.music.ApplicationEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

/** The launcher badge on a device of no listed brand: a notification carries the count. */
@RunWith(RobolectricTestRunner.class)
public class BadgeManagerTest {

    @Test
    public void otherBrandsGetACountedNotificationThatZeroRemoves() {
        // Any brand outside the manager's list takes the notification route.
        ShadowBuild.setBrand("Pixel");
        // the singleton keeps the context of the test application that first built it
        ReflectionHelpers.setStaticField(BadgeManager.class, "instance", null);
        NotificationManager nm = (NotificationManager) ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        BadgeManager.getInstance().updateBadge(5);
        assertEquals(5, shadowOf(nm).getNotification(1002).number);
        BadgeManager.getInstance().clearBadge();
        assertNull(shadowOf(nm).getNotification(1002));
    }
}
