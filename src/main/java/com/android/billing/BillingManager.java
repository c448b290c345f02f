/*
 * Runs subscription billing through a single shared BillingClient and stores the outcome in
 * preferences. Callers call init first, then queryInventory, queryInventoryInActivity or
 * subscribe, and each of these goes through connect. connect builds the client on first use,
 * checks subscription support, and then either queries right away or starts a connection whose
 * setup callback queries or launches the purchase flow. querySkuDetails stores product details
 * asynchronously. queryPurchases feeds each purchase to handlePurchase, which acknowledges it if
 * needed before updateSubscriptionState saves the state and fires callbacks. The skuDetailsReady
 * and purchaseHandled flags let whichever of the two paths finishes second call destroy.
 */
package com.android.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.android.billing2.LogUtil;
import com.android.billing2.PreferenceHelper;
import com.android.billing2.RomUtil;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager {

    private static final String TAG = "BillingManager";

    /**
     * Preference keys under which updateSubscriptionState saves validity, the last query time,
     * auto-renewal and the current SKU.
     */
    private static final String POST_KEY_PREF_IS_BILLING_SUBSCRIPTION_VALIDITY = "caller_pref_key_is_billing_subscription_validity";
    private static final String KEY_LAST_QUERY_CONTENT_TIME = "last_query_subscribed_content_time";
    private static final String KEY_AUTO_RENEW = "is_auto_renew_enabled";
    private static final String KEY_CURRENT_SUB = "current_subscribed_sku";

    /**
     * Thirty minutes in milliseconds (30 × 60 × 1000 = 1,800,000), the throttle window for
     * queryInventory.
     */
    private static final long CONTENT_EXPIRED = 30 * 60 * 1000;

    private static BillingManager instance;

    private Context context;

    /**
     * Set false only when connect finds subscriptions unsupported; reset to true on the next
     * supported connect.
     */
    private boolean available = true;
    private boolean debugMode;

    /**
     * Once set by subscribe, it makes the setup callback launch the billing flow instead of
     * querying; only destroy clears it.
     */
    private boolean subscribing;
    private boolean querying;
    private boolean skuDetailsReady;

    private boolean purchaseHandled;
    /**
     * When true, queryInventory returns early and the automatic destroy after both results is
     * skipped; queryInventoryInActivity sets it and destroy clears it.
     */
    private boolean destroyed;

    private BillingClient billingClient;


    private PurchaseCallback purchaseListener;
    private SubscriptionCallback callback;
    private List<SkuDetails> skuDetailsList;

    private String currentSku;
    private boolean autoRenew;

    /**
     * Product type passed to the most recent connect, reused by subscribe and by reconnects.
     */
    private String lastTag;

    /**
     * Held so the setup callback can launch the flow once the connection is ready.
     */
    private SkuDetails pendingSkuDetails;
    private Activity activity;


    private BillingManager() {
    }

    public static BillingManager getInstance() {
        // Created on the first call and shared afterwards.
        if (instance == null) {
            synchronized (BillingManager.class) {
                instance = new BillingManager();
            }
        }
        return instance;
    }

    public void init(Application app, boolean debug) {
        // Must run before any connect, because the client builder uses this context.
        context = app.getBaseContext();
        debugMode = debug;
    }

    /**
     * Resets per-session flags and ends the connection, so the next connect builds a new client;
     * callbacks and skuDetailsList are kept.
     */
    public void destroy(String reason) {
        LogUtil.info(TAG, "Destroy billing " + reason);
        destroyed = false;
        subscribing = false;
        querying = false;
        skuDetailsReady = false;
        purchaseHandled = false;
        currentSku = "";
        autoRenew = false;
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * 查询订阅内容，距上次查询不足30分钟则跳过
     *
     * @param callback 订阅监听回调
     */
    public void queryInventory(SubscriptionCallback callback) {

        if (destroyed) {
            return;
        }
        // A default of 0 means the first query always proceeds; if the last save was 20 minutes
        // ago, 20 < 30 minutes and the call returns without querying.
        long lastQueryTime = PreferenceHelper.getLong2(KEY_LAST_QUERY_CONTENT_TIME, 0);
        long now = System.currentTimeMillis();
        if ((now - lastQueryTime) < CONTENT_EXPIRED) {
            return;
        }

        this.callback = callback;

        // "subs" is the product type used both for the detail query and for the purchase query.
        connect("subs", "querySkuInventory");
    }

    public void queryInventoryInActivity(SubscriptionCallback callback) {
        this.callback = callback;
        // This path skips the throttle and sets destroyed, which also stops the automatic destroy
        // until destroy is called.
        destroyed = true;
        connect("subs", "querySkuInventoryInActivity");
    }

    public void subscribe(Activity activity, SkuDetails skuDetails, PurchaseCallback listener) {
        subscribing = true;
        purchaseListener = listener;
        this.activity = activity;
        this.pendingSkuDetails = skuDetails;

        // If the client is not ready, connect is used, and its setup callback sees subscribing and
        // launches with the stored activity and details.
        if (billingClient != null && billingClient.isReady()) {
            launchSubscribe(activity, skuDetails);
        } else {
            connect(lastTag, "subscribe");
        }
    }

    private void launchSubscribe(Activity activity, SkuDetails skuDetails) {
        String currentSub = PreferenceHelper.getString2(KEY_CURRENT_SUB, "");
        // The old SKU is passed only when a different SKU was saved earlier, so the new
        // subscription replaces it; no saved SKU, or the same one, sends null.
        if (TextUtils.isEmpty(currentSub) || currentSub.equals(skuDetails.getSku())) {
            currentSub = null;
        }
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setOldSku(currentSub)
                .build();
        BillingResult result = billingClient.launchBillingFlow(activity, billingFlowParams);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            LogUtil.info(TAG, "subscribe launchBillingFlow");
        } else {
            LogUtil.error(TAG, "subscribe launchBillingFlow failed e:" + result.getDebugMessage());
            if (purchaseListener != null) {
                // The value reported is true only when one of the RomUtil checks passes and the
                // named package is installed.
                boolean purchased = (RomUtil.isMiuiRom() || RomUtil.isMiuiDevice()) && RomUtil.isPackageInstalled(context, "com.android.vending");
                purchaseListener.onPurchaseResult(purchased);
            }
        }
    }

    private void connect(final String tag, final String reason) {
        lastTag = tag;
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(context)
                    .setListener(new MyPurchasesUpdatedListener())
                    .enablePendingPurchases()
                    .build();
        }
        // Only FEATURE_NOT_SUPPORTED marks billing unavailable; any other response code goes on to
        // connect.
        int support = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (support == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
            LogUtil.error(TAG, "connectBillingService 不支持订阅");
            available = false;
            return;
        }
        available = true;
        if (billingClient.isReady()) {
            LogUtil.info(TAG, "connectBillingService is connected start query: " + reason);
            querySkuDetails(tag);
            queryPurchases(tag);
        } else {
            LogUtil.info(TAG, "startConnection " + reason);
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        LogUtil.info(TAG, "connectBillingService connect success");
                        // While subscribing, setup launches the billing flow only and runs no
                        // queries.
                        if (subscribing) {
                            launchSubscribe(activity, pendingSkuDetails);
                        } else {
                            querySkuDetails(tag);
                            queryPurchases(tag);
                        }
                    } else {
                        LogUtil.error(TAG, "connectBillingService connect failed e:" + billingResult.getDebugMessage());
                        // On setup failure only onDataLoaded fires, so the caller stops waiting
                        // but gets no onSubscriptionChecked.
                        if (callback != null) {
                            callback.onDataLoaded();
                        }
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    LogUtil.info(TAG, "connectBillingService onBillingServiceDisconnected");
                    // Reconnects straight away with the last tag, running connect again.
                    connect(lastTag, "onBillingServiceDisconnected");
                }
            });
        }
    }


    private void querySkuDetails(String tag) {
        skuDetailsReady = false;
        LogUtil.info(TAG, "querySkuDetailsAsync start query sku details");
        List<String> skuList = getSubscriptionSkus();
        LogUtil.info(TAG, "querySkuDetailsAsyncs skuList:" + skuList.size());
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(tag);
        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // Stored whatever the result, so the list may be null after a failure.
                BillingManager.this.skuDetailsList = skuDetailsList;
                if (callback != null) {
                    callback.onDataLoaded();
                }
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    LogUtil.info(TAG, "querySkuDetailsAsync query success skuDetailsList:" + (skuDetailsList == null ? 0 : skuDetailsList.size()));
                } else {
                    // On failure, onDataLoaded has already fired above and fires here a second
                    // time.
                    LogUtil.error(TAG, "querySkuDetailsAsync query failed e:" + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onDataLoaded();
                    }
                }
                // Whichever of this response and updateSubscriptionState completes second ends the
                // connection, unless destroyed is set.
                skuDetailsReady = true;
                if (purchaseHandled && !destroyed) {
                    destroy("querySkuDetailsAsync");
                }
            }
        });
    }

    private void queryPurchases(String tag) {
        // Without a ready client this call becomes a connect, whose setup callback runs
        // queryPurchases again unless subscribing.
        if (billingClient == null || !billingClient.isReady()) {
            connect(lastTag, "queryPurchase");
            return;
        }

        // The state is cleared before the results arrive; currentSku and autoRenew are rebuilt
        // from the purchases found.
        skuDetailsReady = false;
        querying = true;
        currentSku = "";
        autoRenew = false;

        // Unlike the detail query, this purchase query returns its result synchronously.
        Purchase.PurchasesResult result = billingClient.queryPurchases(tag);
        List<Purchase> purchases = null;
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            purchases = result.getPurchasesList();
        }
        LogUtil.info(TAG, "queryPurchase  purchasesList:" + (purchases == null ? "null" : purchases.size()));
        // With no purchases, updateSubscriptionState(null) saves a no-subscription state and fires
        // the callbacks.
        if (purchases != null && purchases.size() > 0) {
            for (Purchase purchase : purchases) {
                // Each purchase runs its own update, so with several purchases the last one
                // processed decides the saved values.
                handlePurchase(purchase);
            }
        } else {
            updateSubscriptionState(null);
        }
    }

    public List<SkuDetails> getSkuDetails() {
        return skuDetailsList;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    static public List<String> getSubscriptionSkus() {
        // Builds a new anonymous ArrayList subclass on every call, so callers may change the
        // returned list freely.
        return new ArrayList<String>() {{
            add("sp20200401month");
            add("sp20200327year");
            add("sp20200327month_3");
        }};
    }

    public boolean isAvailable() {
        return available;
    }

    public Context getContext() {
        return context;
    }

    // Any non-null purchase counts as valid.
    private boolean isValidPurchase(Purchase purchase) {
        if (purchase == null) {
            return false;
        }
        purchase.getPurchaseToken();
        return true;
    }

    private void handlePurchase(Purchase purchase) {
        // Purchased items are acknowledged first if needed, and their state is updated in
        // AcknowledgeListener on success; pending ones are only logged; any other state reports
        // onPurchaseResult.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            LogUtil.info(TAG, "handlePurchase getPurchaseState PURCHASED isAcknowledged:" + purchase.isAcknowledged());
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .setDeveloperPayload(purchase.getDeveloperPayload())
                        .build();
                billingClient.acknowledgePurchase(params, new AcknowledgeListener(purchase));
            } else {
                updateSubscriptionState(purchase);
            }

        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            LogUtil.info(TAG, "handlePurchase getPurchaseState PENDING");
        } else {
            LogUtil.info(TAG, "handlePurchase getPurchaseState:" + purchase.getPurchaseState());
            if (purchaseListener != null) {
                boolean purchased = (RomUtil.isMiuiRom() || RomUtil.isMiuiDevice()) && RomUtil.isPackageInstalled(context, "com.android.vending");
                purchaseListener.onPurchaseResult(purchased);
            }
        }
    }

    private void updateSubscriptionState(Purchase purchase) {

        // Non-renewing purchases leave autoRenew and currentSku as queryPurchases reset them, or
        // as an earlier purchase in the same loop set them.
        if (purchase != null && purchase.isAutoRenewing()) {
            autoRenew = true;
            currentSku = purchase.getSku();
        }

        // Any non-null purchase gives true, so validity here only means whether a purchase was
        // passed in.
        boolean validity = isValidPurchase(purchase);

        PreferenceHelper.putBoolean2(POST_KEY_PREF_IS_BILLING_SUBSCRIPTION_VALIDITY, validity);
        // This timestamp is what queryInventory compares against for its 30-minute throttle.
        PreferenceHelper.putLong2(KEY_LAST_QUERY_CONTENT_TIME, System.currentTimeMillis());
        PreferenceHelper.putBoolean2(KEY_AUTO_RENEW, autoRenew);
        PreferenceHelper.putString2(KEY_CURRENT_SUB, currentSku);

        if (querying) {
            String result;
            if (validity && purchase != null) {
                if (this.autoRenew) {
                    result = "查询订阅状态 订阅有效期内 商品id:" + purchase.getSku() + ",自动续订,订阅时间:" + purchase.getPurchaseTime();
                } else {
                    result = "查询订阅状态 订阅有效期内 商品id:" + purchase.getSku() + ",已经取消订阅还未过期，订阅时间:" + purchase.getPurchaseTime();
                }
            } else {
                result = "查询订阅状态 没有订阅";
            }
            LogUtil.info(TAG, result);
        }
        if (subscribing && purchase != null) {
            LogUtil.info(TAG, "点击订阅 订阅成功 商品id:" + purchase.getSku() + ",是否自动续订:" + autoRenew);
        }

        // The callback always gets onDataLoaded before onSubscriptionChecked.
        if (callback != null) {
            callback.onDataLoaded();
            callback.onSubscriptionChecked(validity, autoRenew);
        }

        // onPurchased fires only while the subscribing flag is set.
        if (validity && subscribing && purchaseListener != null) {
            purchaseListener.onPurchased(purchase);
        }

        purchaseHandled = true;
        if (skuDetailsReady && !destroyed) {
            destroy("acknowledgePurchase");
        }
    }

    public interface PurchaseCallback {

        void onPurchased(Purchase purchase);

        void onPurchaseResult(boolean error);
    }

    public interface SubscriptionCallback {
        void onSubscriptionChecked(boolean validity, boolean autoRenew);

        void onDataLoaded();
    }

    /**
     * Receives purchases from the billing flow and sends each one through handlePurchase; results
     * other than OK with a list, or USER_CANCELED, are ignored.
     */
    private class MyPurchasesUpdatedListener implements PurchasesUpdatedListener {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                LogUtil.info(TAG, "MyPurchasesUpdatedListener onPurchasesUpdated OK purchases:" + purchases.size());

                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                // The user cancelled the purchase flow.
                LogUtil.info(TAG, "MyPurchasesUpdatedListener onPurchasesUpdated USER_CANCELED");
            }
        }
    }

    /**
     * Keeps the purchase so its state can be saved once the acknowledgement succeeds.
     */
    private class AcknowledgeListener implements AcknowledgePurchaseResponseListener {

        private Purchase purchase;

        public AcknowledgeListener(Purchase purchase) {
            this.purchase = purchase;
        }

        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                LogUtil.info(TAG, "onAcknowledgePurchaseResponse success");
                updateSubscriptionState(purchase);
            } else {
                LogUtil.error(TAG, "onAcknowledgePurchaseResponse failed e:" + billingResult.getDebugMessage());
                if (purchaseListener != null) {
                    boolean purchased = (RomUtil.isMiuiRom() || RomUtil.isMiuiDevice()) && RomUtil.isPackageInstalled(context, "com.android.vending");
                    purchaseListener.onPurchaseResult(purchased);
                }
                // A failed acknowledgement still counts as handled, so the connection can be
                // released once the details have arrived.
                purchaseHandled = true;
                if (skuDetailsReady && !destroyed) {
                    destroy("onAcknowledgePurchaseResponse");
                }
            }
        }
    }
}
