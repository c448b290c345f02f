/*
 * Binds the plan list into BillingView cells and keeps a single selected position. bindItem fills
 * each cell from its SkuDetails and stores the cell's position as the view tag. A tap reads that
 * tag, rebinds every cell and posts SubscriptionUpdateEvent so BillingActivity can refresh its
 * button. The list is the activity's own list, so the adapter sees its in-place updates.
 */
package com.vf.voice.changer.funny.sound.effect.music.billing.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.vf.voice.changer.funny.sound.effect.music.R;
import com.vf.voice.changer.funny.sound.effect.music.billing.BillingManager;
import com.vf.voice.changer.funny.sound.effect.music.billing.event.SubscriptionUpdateEvent;
import com.vf.voice.changer.funny.sound.effect.music.util.Logger;
import com.vf.voice.changer.funny.sound.effect.music.util.ScreenUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BillingAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SkuDetails> products;
    /**
     * Starts at 1 to match the second-slot monthly plan. It is not bounds-checked, and getProduct
     * returns null for any position outside the list.
     */
    private int selectedPosition = 1;

    class BillingViewHolder extends RecyclerView.ViewHolder {
        BillingView billingView;

        public BillingViewHolder(View itemView) {
            super(itemView);
            billingView = (BillingView) itemView.findViewById(R.id.billing_view);

            billingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is null until the holder has been bound once.
                    if (billingView.getTag() != null) {
                        selectedPosition = (int) billingView.getTag();
                        // A full refresh is used because both the previously selected cell and the
                        // newly selected cell change.
                        notifyDataSetChanged();
                        EventBus.getDefault().post(new SubscriptionUpdateEvent());
                    }
                }
            });
        }
    }

    public BillingAdapter(Context context, List<SkuDetails> products) {
        this.context = context;
        this.products = products;
    }

    /**
     * The item height is a third of the screen width but never below ScreenUtil.dpToPx(120). For
     * example, a 900 px wide screen gives 300, which is raised to 360 if dpToPx(120) returns 360.
     * The cast expects layout params built by the RecyclerView's GridLayoutManager, which the
     * activity sets before the adapter.
     */
    private void adjustItemHeight(View itemView) {
        int itemHeight = ScreenUtil.getScreenWidth() / 3;
        if (itemHeight < ScreenUtil.dpToPx(120)) {
            itemHeight = ScreenUtil.dpToPx(120);
        }
        GridLayoutManager.LayoutParams itemLayoutParams = (GridLayoutManager.LayoutParams) itemView.getLayoutParams();
        itemLayoutParams.height = itemHeight;
        itemView.setLayoutParams(itemLayoutParams);
    }

    @Override
    public int getItemCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BillingViewHolder) holder, position);
    }

    public void bindItem(BillingViewHolder billingViewHolder, int position) {
        // A position with no product leaves the cell as it was last bound.
        SkuDetails skuDetails = getProduct(position);
        if (skuDetails == null) {
            return;
        }

        if (position == selectedPosition) {
            billingViewHolder.billingView.setSelected(true);
        } else {
            billingViewHolder.billingView.setSelected(false);
        }
        billingViewHolder.billingView.setPrice(skuDetails.getPrice());
        // Only the monthly plan gets the popular label. P1Y and P3M have their own text, and every
        // other period, null included, is shown as one week.
        if ("P1M".equals(skuDetails.getSubscriptionPeriod())) {
            billingViewHolder.billingView.setSubscriptionPeriod(context.getString(R.string.billing_1_month));
            billingViewHolder.billingView.setPopular(true);

        } else {
            if ("P1Y".equals(skuDetails.getSubscriptionPeriod())) {
                billingViewHolder.billingView.setSubscriptionPeriod( context.getString(R.string.billing_1_year));
            } else if ("P3M".equals(skuDetails.getSubscriptionPeriod())){
                billingViewHolder.billingView.setSubscriptionPeriod(context.getString(R.string.billing_3_month));
            } else {
                billingViewHolder.billingView.setSubscriptionPeriod(context.getString(R.string.billing_1_Week));
            }
            billingViewHolder.billingView.setPopular(false);
        }

        String productId = skuDetails.getSku() ;
        // The empty check stops a product with an empty sku from matching the empty stored value
        // that means no subscription.
        if (!TextUtils.isEmpty(productId) && productId.equals(BillingManager.getSubscribedSku())) {
            billingViewHolder.billingView.setSubscribed(true);
        } else {
            billingViewHolder.billingView.setSubscribed(false);
        }
        // Read back by the click listener to set selectedPosition.
        billingViewHolder.billingView.setTag(position);
        Logger.log("BillingAdapter", "price:" + skuDetails.getPrice() + ",SubscriptionPeriod:" + skuDetails.getSubscriptionPeriod());
    }

    public BillingViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_billing_item_view, parent, false);
        adjustItemHeight(itemView);
        return new BillingViewHolder(itemView);
    }

    public SkuDetails getSelectedProduct() {
        return getProduct(selectedPosition);
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public SkuDetails getProduct(int position) {
        // Returns null for a null list or for any position outside 0..size-1.
        if (products != null && position >= 0 && position <= products.size() - 1) {
            return products.get(position);
        }
        return null;
    }
}
