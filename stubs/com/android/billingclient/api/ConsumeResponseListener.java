package com.android.billingclient.api;

/**
 * Stand-in for Google Play Billing's listener for a consume request.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
