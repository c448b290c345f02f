// Stand-in for Google Play Billing Library 2.x: the answer of an acknowledge call.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
