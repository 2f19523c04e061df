/*
 * Fakes Play Billing for tests with a connection that is ready at once and a purchase flow that
 * always ends in ITEM_UNAVAILABLE.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stublog.StubLog;

/**
 * Stand-in for Google Play Billing's client (no Play Store here). It answers unpaid: setup
 * finishes OK, no product has details, every purchase flow fails with ITEM_UNAVAILABLE through the
 * PurchasesUpdatedListener, and the user owns nothing. Consume and acknowledge act on the store of
 * owned purchases, which nothing here ever fills. Callbacks come on the main thread, except the
 * purchase query, which answers on the calling thread. Requests are recorded in StubLog under
 * "PlayBilling".
 */
public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignored here; the client handles no pending purchases anyway.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * The listener is not checked; Play Billing's build throws when none is set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Purchase> owned = Collections.synchronizedList(new ArrayList<Purchase>());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup always reports OK and never calls onBillingServiceDisconnected, unlike a real
        // connection, which can fail or drop.
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        StubLog.add("PlayBilling", "product details " + params.type + " " + params.skus + ": none");
        main.post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new ArrayList<SkuDetails>()));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        StubLog.add("PlayBilling", "purchase flow " + (params.skuDetails == null ? "without product details"
                : params.skuDetails.getSku()) + ", account " + params.accountId + ": item unavailable");
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), null));
        // Reports OK at launch, so the failure reaches the game only later, through the listener
        // posted above.
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        synchronized (owned) {
            for (Purchase p : owned) {
                if (skuType.equals(p.skuType)) {
                    found.add(p);
                }
            }
        }
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        Purchase p = find(params.purchaseToken);
        if (p != null) {
            owned.remove(p);
            StubLog.add("PlayBilling", "consumed " + p.getOrderId());
        }
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> consumeListener.onConsumeResponse(new BillingResult(code), params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase p = find(params.purchaseToken);
        if (p != null) {
            p.acknowledged = true;
            StubLog.add("PlayBilling", "acknowledged " + p.getOrderId());
        }
        int code = p != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        main.post(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    private Purchase find(String token) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.getPurchaseToken().equals(token)) {
                    return p;
                }
            }
        }
        return null;
    }
}
