/*
 * Exercises the app's BillingManager over the billing client's test purchases. setTestPurchases
 * decides which subscriptions the client reports, and init queries them. The result reaches the
 * test both through the static getters and as SubscriptionEvents on the default EventBus,
 * collected in posted. Another test covers the plan list and a purchase flow that ends without
 * buying. setUp and tearDown reset the test purchases and the billing singleton so that no test
 * sees another's state.
 */
package com.vf.voice.changer.funny.sound.effect.music.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billing.BillingManager.PurchaseCallback;
import com.android.billing.BillingManager.SubscriptionCallback;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingManagerTest {
    /**
     * One entry per SubscriptionEvent received, in arrival order.
     */
    private final List<Boolean> posted = new ArrayList<>();

    @Subscribe
    public void onSubscription(SubscriptionEvent event) {
        posted.add(event.getSubscribed());
    }

    @Before
    public void setUp() {
        BillingClient.setTestPurchases();
        // Registering this instance is what delivers events to onSubscription; tearDown must
        // unregister it, or the default bus would keep calling old test instances.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Destroying the shared singleton makes the next init start from scratch.
        com.android.billing.BillingManager.getInstance().destroy("test");
        BillingClient.setTestPurchases();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queryPurchasesPostsUnpaidState() {
        BillingManager.init(RuntimeEnvironment.getApplication());
        idle();
        // With no test purchases, init posts exactly one event, false, and leaves no subscribed
        // SKU, reported as the empty string.
        assertEquals(1, posted.size());
        assertFalse(posted.get(0));
        assertFalse(BillingManager.isSubscriptionValid());
        assertEquals("", BillingManager.getSubscribedSku());
    }

    @Test
    public void purchaseSetByTestTurnsStatePaid() {
        // Must be set before init, whose query reads the test purchases.
        BillingClient.setTestPurchases("sp20200327year");
        BillingManager.init(RuntimeEnvironment.getApplication());
        idle();
        assertEquals(1, posted.size());
        assertTrue(posted.get(0));
        assertTrue(BillingManager.isSubscriptionValid());
        assertEquals("sp20200327year", BillingManager.getSubscribedSku());
    }

    @Test
    public void buyingAsUnpaidUserEndsUnpaid() {
        com.android.billing.BillingManager.getInstance().init(RuntimeEnvironment.getApplication(), false);
        final int[] loaded = {0};
        BillingManager.removeListener(new SubscriptionCallback() {
            @Override public void onSubscriptionChecked(boolean validity, boolean autoRenew) {
            }

            @Override public void onDataLoaded() {
                loaded[0]++;
            }
        });
        idle();
        assertTrue(loaded[0] > 0);
        // Plans arrive in month, year, three-month order; the activity test checks how the screen
        // reorders them.
        List<SkuDetails> plans = com.android.billing.BillingManager.getInstance().getSkuDetails();
        assertEquals(3, plans.size());
        assertEquals("P1M", plans.get(0).getSubscriptionPeriod());
        assertEquals("P1Y", plans.get(1).getSubscriptionPeriod());
        assertEquals("P3M", plans.get(2).getSubscriptionPeriod());

        final List<Object> results = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.android.billing.BillingManager.getInstance().subscribe(activity, plans.get(0), new PurchaseCallback() {
            @Override public void onPurchased(Purchase purchase) {
                results.add(purchase);
            }

            @Override public void onPurchaseResult(boolean needPermissionSettings) {
                results.add(needPermissionSettings);
            }
        });
        idle();
        // Neither callback fires: the flow for an unpaid user ends with no purchase and no result,
        // and no true event is ever posted.
        assertTrue(results.isEmpty());
        assertFalse(BillingManager.isSubscriptionValid());
        assertFalse(posted.contains(true));
    }
}
