// Stand-in for Google Play Billing Library 2.x: one product's details (the stand-in client fills them from the sku id).
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String subscriptionPeriod;
    private final String price;

    SkuDetails(String sku, String subscriptionPeriod, String price) {
        this.sku = sku;
        this.subscriptionPeriod = subscriptionPeriod;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public String getPrice() {
        return price;
    }
}
