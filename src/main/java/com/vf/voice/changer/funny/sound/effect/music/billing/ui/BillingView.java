/*
 * One plan cell: a RelativeLayout that inflates layout_billing_view into itself, reads its bv_ XML
 * attributes and applies them to its child views. After that, each setter stores its value and
 * updates its child view at once, so BillingAdapter can rebind a recycled cell. The only
 * constructor takes an AttributeSet, so the view is created by layout inflation.
 */
package com.vf.voice.changer.funny.sound.effect.music.billing.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vf.voice.changer.funny.sound.effect.music.R;

public class BillingView extends RelativeLayout {

    private View selectedIcon;
    private View subscribedIcon;
    private TextView popularLabel;
    private TextView periodView;
    private TextView priceView;
    private TextView descView;

    /**
     * Drives popularLabel, which is hidden with INVISIBLE so its space in the layout stays
     * reserved.
     */
    private boolean popular;
    private boolean selected;

    private Context context;
    private String subscriptionPeriod;
    private String price;
    private String description;
    private int priceColor;
    private boolean subscribed;



    /**
     * initAttributes must run here because every setter uses the child views it looks up.
     */
    public BillingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    /**
     * Empty period, price and description attributes leave the layout's own text in place. The
     * price colour is always applied, and it is black when the attribute is absent.
     */
    private void initViews() {
        selectedIcon = findViewById(R.id.tv_selected);
        popularLabel = (TextView) findViewById(R.id.tv_popular);
        periodView = (TextView) findViewById(R.id.tv_purchase_time);
        priceView = (TextView) findViewById(R.id.tv_price);
        descView = (TextView) findViewById(R.id.tv_des);
        subscribedIcon = findViewById(R.id.iv_subscribed);

        // set selected
        if (selected) {
            selectedIcon.setVisibility(VISIBLE);
        } else {
            selectedIcon.setVisibility(GONE);
        }

        // set popular
        popularLabel.setVisibility(popular ? VISIBLE : INVISIBLE);

        // set subscription period
        if (!TextUtils.isEmpty(subscriptionPeriod)) {
            periodView.setText(subscriptionPeriod);
        }
        // set price
        if (!TextUtils.isEmpty(price)) {
            priceView.setText(price);
        }

        // set price color
        priceView.setTextColor(priceColor);

        if (!TextUtils.isEmpty(description)) {
            descView.setText(description);
        }
    }

    /**
     * The layout is inflated first because initViews looks up its children. The array is recycled
     * once it has been read.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_billing_view, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BillingView, 0, 0);
        price = typedArray.getString(R.styleable.BillingView_bv_price);
        priceColor = typedArray.getColor(R.styleable.BillingView_bv_priceColor, Color.BLACK);
        popular = typedArray.getBoolean(R.styleable.BillingView_bv_popular, false);
        selected = typedArray.getBoolean(R.styleable.BillingView_bv_selected, false);
        subscriptionPeriod = typedArray.getString(R.styleable.BillingView_bv_subscriptionPeriod);
        description = typedArray.getString(R.styleable.BillingView_bv_description);
        typedArray.recycle();

        initViews();
    }

    /**
     * Unlike the other text setters it also writes empty text, which is how setSubscribed(false)
     * clears the label.
     */
    public void setDes(String description) {
        this.description = description;
        descView.setText(this.description);
    }

    public void setPopular(boolean popular) {
        this.popular = popular;
        popularLabel.setVisibility(this.popular ? VISIBLE : INVISIBLE);
    }

    /**
     * Sets the price. Optional
     *
     * @param price Price text such as: $2.99 or 可选
     */
    public void setPrice(String price) {
        // Empty or null prices are ignored, so a rebound cell keeps its previous price text.
        this.price = price;
        if (!TextUtils.isEmpty(this.price)) {
            priceView.setText(this.price);
        }
    }

    /**
     * Sets the price color. Optional
     *
     * @param priceColor color 可选
     */
    public void setPriceColor(int priceColor) {
        this.priceColor = priceColor;
        priceView.setTextColor(this.priceColor);
    }

    @Override
    public void setSelected(boolean selected){
        this.selected = selected;
        selectedIcon.setVisibility(this.selected ? VISIBLE : GONE);
    }

    /**
     * A subscribed cell shows the badge and the "subscribed" text. Otherwise the badge is
     * INVISIBLE and the description is cleared.
     */
    public void setSubscribed(boolean subscribed) {
        this.subscribed = subscribed;
        String des = "";
        if (this.subscribed) {
            subscribedIcon.setVisibility(VISIBLE);
            des = context.getString(R.string.billing_subscribed);
        } else {
            subscribedIcon.setVisibility(INVISIBLE);
        }
        setDes(des);
    }

    /**
     * Sets the subscription period
     *
     * @param subscriptionPeriod the subscription period
     */
    public void setSubscriptionPeriod(String subscriptionPeriod) {
        // As with setPrice, an empty value keeps the previous text.
        this.subscriptionPeriod = subscriptionPeriod;
        if (!TextUtils.isEmpty(this.subscriptionPeriod)) {
            periodView.setText(this.subscriptionPeriod);
        }
    }
}
