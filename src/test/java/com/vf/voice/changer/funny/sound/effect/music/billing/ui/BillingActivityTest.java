/*
 * Opens BillingActivity with no test purchases and checks that it lists three plans and puts the
 * monthly one in the middle, preselected. It must also show the content rather than the failure
 * layout, and stay open and unpaid after a subscribe tap.
 */
package com.vf.voice.changer.funny.sound.effect.music.billing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

    @After
    public void tearDown() {
        // Releases the billing singleton the activity set up, so later tests get a fresh one.
        com.android.billing.BillingManager.getInstance().destroy("test");
    }

    @Test
    public void listsTheThreePlansWithTheMonthInTheMiddle() {
        BillingClient.setTestPurchases();
        ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class).setup();
        // Idling lets the billing client's queued callbacks fill the adapter before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        BillingActivity activity = controller.get();

        BillingAdapter adapter = (BillingAdapter) ((RecyclerView) activity.findViewById(R.id.recycle_view)).getAdapter();
        assertEquals(3, adapter.getItemCount());
        // Position 1 holds P1M although the manager returns it first, so the adapter reorders the
        // plans.
        assertEquals("P1M", adapter.getProduct(1).getSubscriptionPeriod());
        assertEquals("sp20200401month", adapter.getSelectedProduct().getSku());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_failed).getVisibility());

        // Buying as an unpaid user: the flow ends cancelled, the screen stays and nothing turns paid.
        activity.findViewById(R.id.tv_subscribe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertFalse(BillingManager.isSubscriptionValid());
        // Running the activity through the rest of its lifecycle releases what it holds before
        // tearDown destroys the manager.
        controller.pause().stop().destroy();
    }
}
