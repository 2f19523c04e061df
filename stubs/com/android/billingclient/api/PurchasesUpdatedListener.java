package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for Google Play Billing's listener for purchase flow outcomes.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
