/*
 * Shows the subscription plans in a three-column grid and starts a purchase for the selected plan.
 * onCreate fills the products list from the library's cached details, then builds BillingAdapter
 * on that same list. onResume requests fresh details through ProductsListener, which rewrites the
 * list in place, moves the monthly plan to the second slot and switches between the content,
 * progress and failure views. The adapter reports selection changes as SubscriptionUpdateEvent to
 * refresh the button. awaitingPurchase stops the resume that follows a purchase flow from
 * reloading products, and PurchaseListener reports success or failure and may open a permission
 * screen.
 */
package com.vf.voice.changer.funny.sound.effect.music.billing.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billing.BillingManager.PurchaseCallback;
import com.android.billing.BillingManager.SubscriptionCallback;
import com.android.billingclient.api.SkuDetails;
import com.flurry.android.FlurryAgent;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.activity.BasePermissionActivity;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionEvent;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionUpdateEvent;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.android.billing2.RomUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;
import com.vf.voice.changer.funny.sound.effect.music.util.SystemBarUtils;
import com.vf.voice.changer.funny.sound.effect.music.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BillingActivity extends BasePermissionActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextView subscribeButton;
    private TextView subtitleView;
    private View progressBar;
    private View failedView;
    private View contentView;

    private ProductsListener productsListener;
    private PurchaseListener purchaseListener;
    /**
     * Shared by reference with BillingAdapter. It is cleared and refilled in place and never
     * replaced once the adapter exists, so notifyDataSetChanged sees the new items.
     */
    private List<SkuDetails> products;
    private BillingAdapter adapter;
    /**
     * Set to false in onCreate and by startSubscription(true); PurchaseListener opens the
     * permission screen only while it is false.
     */
    private boolean subscribeInProgress;
    /**
     * Set after launching a purchase so that the next onResume, which follows the purchase flow,
     * skips the product reload; onResume clears it again.
     */
    private boolean awaitingPurchase;

    /**
     * Receives the result of the product request made through BillingManager.removeListener.
     */
    private class ProductsListener implements SubscriptionCallback {

        @Override
        public void onDataLoaded() {
            List<SkuDetails> localProducts = com.android.billing.BillingManager.getInstance().getSkuDetails();
            // A non-empty result replaces the list. An empty or null result leaves earlier
            // products on screen and shows the failure view only when there were none.
            if (localProducts != null && localProducts.size() > 0
            ) {
                // 成功
                if (products == null) {
                    products = new ArrayList<>();
                }
                products.clear();
                products.addAll(localProducts);

                // Moves the first monthly (P1M) plan to index 1 when there are at least two plans,
                // e.g. [week, year, month] becomes [week, month, year]. Breaking right after the
                // remove stops the for-each iterator from advancing over the modified list.
                for (SkuDetails productDetails : products) {
                    if ("P1M".equals(productDetails.getSubscriptionPeriod()) && products.size() > 1) {
                        products.remove(productDetails);
                        products.add(1, productDetails);
                        break;
                    }
                }
                // The views are switched only once initProductViews has created the adapter.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    contentView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    failedView.setVisibility(View.GONE);
                    refreshSubscribeButton();
                }
            } else if (products == null || products.size() <= 0) {
                // 失败
                contentView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onSubscriptionChecked(boolean isSubscribed, boolean isAvailable) {

        }
    }

    private class PurchaseListener implements PurchaseCallback {

        @Override
        public void onPurchaseResult(boolean needLaunchPermissionSetting) {
            // The permission screen opens only when the library asks for it and no subscription is
            // marked in progress; every other result shows the failure toast.
            if (needLaunchPermissionSetting && !subscribeInProgress) {
                startPermissionSettings(BillingActivity.this, 12535);
            } else {
                ToastUtil.show(BillingActivity.this, R.string.billing_subscribe_failed);
            }
        }

        @Override
        public void onPurchased(com.android.billingclient.api.Purchase purchase) {
            // Success is broadcast first so other EventBus subscribers update. The screen then
            // logs analytics (with an extra event on MIUI ROMs), shows the toast and closes.
            EventBus.getDefault().post(new SubscriptionEvent(true));
            FlurryAgent.logEvent("BillingActivity--event--SubscribedSuccess");
            if(RomUtil.isMiuiRom()){
                FlurryAgent.logEvent("BillingActivity--event--xiao_mi_SubscribedSuccess");
            }
            ToastUtil.show(BillingActivity.this, R.string.billing_subscribe_success);
            subtitleView.setText(R.string.billing_des2_subscribe_success);
            onBackPressed();
        }
    }

    /**
     * Called by the subscribe button with true. It does nothing when no product is selected, e.g.
     * when the selected position is past the end of the list. Tapping the plan already stored as
     * subscribed only shows a toast.
     */
    private void startSubscription(boolean needLaunchPermissionSetting) {
        if (needLaunchPermissionSetting) {
            subscribeInProgress = false;
        }
        SkuDetails p = adapter.getSelectedProduct();
        if (p == null || p.getSku() == null) {
            return;
        }
        if (!(p.getSku().equals(BillingManager.getSubscribedSku()))) {
            FlurryAgent.logEvent("BillingActivity--onClick--click_subscription");
            if (purchaseListener == null) {
                purchaseListener = new PurchaseListener();
            }
            com.android.billing.BillingManager.getInstance().subscribe(this, p, purchaseListener);
            // Marks that the purchase flow is covering this screen, so returning to it does not
            // start a product reload.
            awaitingPurchase = true;
        } else {
            ToastUtil.show(this, R.string.billing_subscribed);
        }
    }

    @Override
    protected void initViews() {
        // From KitKat on, the status bar is made translucent and a transparent spacer of
        // status-bar height is inserted as the first child of layout_root, so the content starts
        // below the bar. On Lollipop and later SystemBarUtils is applied as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View statusBar = new View(this);
            int heightPx = ScreenUtil.getStatusBarHeight();
            statusBar.setLayoutParams(
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
            statusBar.setBackgroundColor(getResources().getColor(R.color.color_transparent));

            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_root);
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            linearLayout.addView(statusBar, 0);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SystemBarUtils.setStatusBarTranslucent(BillingActivity.this, true);
        }
    }

    @Override
    protected int getLayoutResId() {
        // Same layout that onCreate passes to setContentView.
        return R.layout.activity_billing;
    }

    /**
     * BillingAdapter posts this when the user picks another plan; the MAIN thread mode keeps the
     * button update on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSubscriptionUpdate(SubscriptionUpdateEvent subscriptionUpdateEvent) {
        refreshSubscribeButton();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fiv_close:
                onBackPressed();
                break;
            case R.id.tv_subscribe:
                startSubscription(true);
                break;
            case R.id.layout_failed:
                // Retry after a failed load: shows the progress view and requests the product
                // details again with the current listener.
                contentView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                BillingManager.removeListener(productsListener);
                break;
            default:
                break;
        }
    }

    /**
     * loadCachedProducts must run before initProductViews. The adapter is built with the products
     * list and its initial selection comes from that list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        subscribeInProgress = false;
        // Guarded because EventBus throws if the same subscriber registers twice; onDestroy
        // unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        loadCachedProducts();
        initProductViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls the library's destroy with this screen's tag before leaving EventBus.
        com.android.billing.BillingManager.getInstance().destroy("BillingActivity");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("BillingActivity--show--all");
        // Logs where the screen was opened from, taken from the come_from extra; unknown or
        // missing values log only the general show event.
        String comeFrom = getIntent().getStringExtra("come_from");
        if ("TO_BILLING_COME_FROM_AD".equals(comeFrom)) {
            FlurryAgent.logEvent("BillingActivity--show--come_from_ad");
        } else if ("TO_BILLING_COME_FROM_SIDESLIP".equals(comeFrom)) {
            FlurryAgent.logEvent("BillingActivity--show--come_from_sideslip");
        } else if ("TO_BILLING_COME_FROM_GUIDE".equals(comeFrom)) {
            FlurryAgent.logEvent("BillingActivity--show--come_from_guide");
        } else if ("TO_BILLING_COME_FROM_MAIN_RIGHT_TOP".equals(comeFrom)) {
            FlurryAgent.logEvent("BillingActivity--show--come_from_main_right_top");
        }
        if(RomUtil.isMiuiRom()){
            FlurryAgent.logEvent("BillingActivity--show--xiao_mi");
        }
        // Requests fresh product details on every resume except the one right after a purchase
        // flow, and a new listener replaces the previous one each time.
        if (!awaitingPurchase) {
            productsListener = new ProductsListener();
            BillingManager.removeListener(productsListener);
        }
        awaitingPurchase = false;
    }

    /**
     * Fills products from the library's getSkuDetails without a new request. The list is created
     * even when nothing is cached, so the adapter always receives a non-null list.
     */
    private void loadCachedProducts() {
        if (products == null) {
            products = new ArrayList<>();
        }
        List<SkuDetails> localProduct = com.android.billing.BillingManager.getInstance().getSkuDetails();
        if (!(localProduct == null || localProduct.size() <= 0)) {
            products.clear();
            products.addAll(localProduct);

            // the monthly plan is shown in the second slot
            for (SkuDetails productDetails : products) {
                if ("P1M".equals(productDetails.getSubscriptionPeriod()) && products.size() > 1) {
                    products.remove(productDetails);
                    products.add(1, productDetails);
                    break;
                }
            }
        }
    }

    private void initProductViews() {
        ImageView ivClose = (ImageView) findViewById(R.id.fiv_close);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        subscribeButton = (TextView) findViewById(R.id.tv_subscribe);
        TextView description1 = (TextView) findViewById(R.id.tv_des1);
        subtitleView = (TextView) findViewById(R.id.tv_des2);
        progressBar = findViewById(R.id.progressbar);
        failedView = findViewById(R.id.layout_failed);
        contentView = findViewById(R.id.layout_content);

        ivClose.setOnClickListener(this);
        subscribeButton.setOnClickListener(this);
        failedView.setOnClickListener(this);


        // Three plans per row; BillingAdapter sizes each item to a third of the screen width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new BillingAdapter(this, products);
        adapter.setSelectedPosition(getInitialSelection());
        recyclerView.setAdapter(adapter);

        // With no cached products the progress view stays up until ProductsListener reports.
        if (products == null || products.size() <= 0) {
            contentView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            failedView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            failedView.setVisibility(View.GONE);
            refreshSubscribeButton();
        }
    }

    /**
     * Selects the plan whose sku matches the stored subscribed sku. Otherwise it returns position
     * 1, the slot the monthly plan is moved to. With fewer than two products, position 1 matches
     * nothing and getSelectedProduct returns null.
     */
    private int getInitialSelection() {
        if (products != null && products.size() > 0) {
            for (SkuDetails skuDetails : products) {
                if (skuDetails.getSku() != null && skuDetails.getSku().equals(BillingManager.getSubscribedSku())) {
                    return products.indexOf(skuDetails);
                }
            }
        }
        return 1;

    }

    /**
     * Shows "subscribed" at half opacity when the selected plan is the stored subscribed one, and
     * "subscribe now" at full opacity otherwise. With no valid selection the button is left
     * unchanged.
     */
    private void refreshSubscribeButton() {
        if (adapter == null) {
            return;
        }
        SkuDetails selectedProduct = adapter.getSelectedProduct();
        if (selectedProduct != null && selectedProduct.getSku() != null) {
            if (selectedProduct.getSku().equals(BillingManager.getSubscribedSku())) {
                subscribeButton.setText(R.string.billing_subscribed);
                subscribeButton.setAlpha(0.5f);
            } else {
                subscribeButton.setText(R.string.billing_subscribe_now);
                subscribeButton.setAlpha(1f);
            }
        }
    }

    /**
     * Chooses a permission editor intent for the package com.android.vending by the string from
     * RomUtil.getMiuiVersion. V8/V9 and V6/V7 target different securitycenter activities, V5 opens
     * the standard app details screen, and any other value sends the editor action with the
     * default category. The result returns under requestCode.
     */
    public void startPermissionSettings(Activity activity, int requestCode) {
        String miuiVersion = RomUtil.getMiuiVersion();
        Logger.log("miui_setting", "miuiVersion: " + miuiVersion);
        Intent intent = null;

        if ("V8".equals(miuiVersion) || "V9".equals(miuiVersion)) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", "com.android.vending");

        } else if ("V6".equals(miuiVersion) || "V7".equals(miuiVersion)) {
            intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
            intent.putExtra("extra_pkgname", "com.android.vending");
        } else if ("V5".equals(miuiVersion)) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + "com.android.vending"));
        } else {
            intent = new Intent();
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("extra_pkgname", "com.android.vending");
        }

        activity.startActivityForResult(intent, requestCode);
    }

}
