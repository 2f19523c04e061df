package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's listener for the owned-purchase query.
 */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
