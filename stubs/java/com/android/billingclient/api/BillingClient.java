// Stand-in for Google Play Billing Library 2.x (com.android.billingclient:billing), BillingClient.
// It answers unpaid: it connects, returns SKU details for the ids asked (period and price taken from
// the SKU id), owns no purchases, and every purchase flow ends USER_CANCELED. Only a test's own call
// of setTestPurchases gives it purchases; nothing in the app calls it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    private static final Pattern SKU_PERIOD = Pattern.compile("(day|week|month|year)(?:_(\\d+))?$");
    private static final List<Purchase> testPurchases = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the account owns a new, unacknowledged, auto-renewing purchase of each sku (none: owns nothing). */
    public static void setTestPurchases(String... skus) {
        synchronized (testPurchases) {
            testPurchases.clear();
            for (String sku : skus) {
                testPurchases.add(new Purchase(sku, UUID.randomUUID().toString(), System.currentTimeMillis()));
            }
        }
    }

    /**
     * The context is ignored here; the library binds to the Play billing service through it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED, "");
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Always answers OK on the next main-looper turn and never calls onBillingServiceDisconnected,
     * while the library can report a failed or lost connection.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            // "sp20200327month_3" -> P3M, "...year" -> P1Y; an id without a unit has no period.
            Matcher m = SKU_PERIOD.matcher(sku);
            String period = m.find()
                    ? "P" + (m.group(2) != null ? m.group(2) : "1") + Character.toUpperCase(m.group(1).charAt(0)) : "";
            // The price is the sku id itself here, where the library gives the formatted price
            // from Play.
            details.add(new SkuDetails(sku, period, sku));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * The sku type and the connection state are ignored here: every test purchase is returned,
     * while the library filters by type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (testPurchases) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<>(testPurchases));
        }
    }

    /** The flow opens (OK) and the user leaves it unpaid: the listener gets USER_CANCELED on the main looper. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "purchase not completed"), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (testPurchases) {
            for (Purchase purchase : testPurchases) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    purchase.acknowledged = true;
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = new BillingResult(code, code == BillingResponseCode.OK ? "" : "no purchase with this token");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
