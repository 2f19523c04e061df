package com.drasano.swsdk.iap;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flat copy of a Google Play purchase. toJson writes each field under its own name.
 */
public class SWGooglePlayIAPPurchase {

    // A unique order identifier for the transaction.
    public String orderId;

    // The application package from which the purchase originated.
    public String packageName;

    // The product id of the purchased item.
    public String productId;

    // The time the product was purchased, in milliseconds since the epoch (Jan 1, 1970)
    public long purchaseTime;

    // A token that uniquely identifies a purchase for a given product and user pair.
    public String purchaseToken;

    // The purchase state of the order
    public int purchaseState;

    // Indicates whether you have acknowledged an in-app billing purchase to Google.
    public boolean acknowledged;

    // Indicates whether the subscription renews automatically.
    public boolean autoRenewing;

    // A JSON string containing details for all purchased SKUs.
    public String originalJson;

    // The signature of the purchase data
    public String signature;

    /**
     * Constructor function.
     *
     * @param orderId A unique order identifier for the transaction
     * @param packageName The application package from which the purchase originated
     * @param productId The product id of the purchased item
     * @param purchaseTime The time the product was purchased, in milliseconds since the epoch
     * @param purchaseToken A token that uniquely identifies a purchase
     * @param purchaseState the purchase state of the order
     * @param acknowledged Indicates whether you have acknowledged an in-app billing purchase
     * @param autoRenewing Indicates whether the subscription renews automatically
     * @param originalJson A JSON string containing details for all purchased SKUs
     * @param signature The signature of the purchase data
     */
    public SWGooglePlayIAPPurchase(String orderId, String packageName, String productId,
                                   long purchaseTime, String purchaseToken,
                                   int purchaseState, boolean acknowledged, boolean autoRenewing,
                                   String originalJson, String signature) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.productId = productId;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.autoRenewing = autoRenewing;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    /**
     * Constructor function.
     *
     * @param purchase Purchase object from Google Billing library
     */
    public SWGooglePlayIAPPurchase(Purchase purchase){
        this.orderId = purchase.getOrderId();
        this.packageName = purchase.getPackageName();
        // Only the first SKU is kept. Any further SKUs are lost, and an empty list throws
        // IndexOutOfBoundsException.
        this.productId = purchase.getSkus().get(0);
        // Milliseconds since the epoch, e.g. 1000 means one second after it.
        this.purchaseTime = purchase.getPurchaseTime();
        this.purchaseToken = purchase.getPurchaseToken();
        // The library's int state: 0 unspecified, 1 purchased, 2 pending.
        this.purchaseState = purchase.getPurchaseState();
        this.acknowledged = purchase.isAcknowledged();
        this.autoRenewing = purchase.isAutoRenewing();
        // Kept unchanged because the signature is computed over these exact bytes. Any
        // reformatting would break verification.
        this.originalJson = purchase.getOriginalJson();
        this.signature = purchase.getSignature();
    }

    /**
     * Returns the json string of the object.
     *
     * @return The json string of the object
     */
    public String toJson() {
        // Null string fields are removed by put, so keys such as orderId can be missing from the
        // output.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("orderId", orderId);
            jsonObject.put("packageName", packageName);
            jsonObject.put("productId", productId);
            jsonObject.put("purchaseTime", purchaseTime);
            jsonObject.put("purchaseToken", purchaseToken);
            jsonObject.put("purchaseState", purchaseState);
            jsonObject.put("acknowledged", acknowledged);
            jsonObject.put("autoRenewing", autoRenewing);
            jsonObject.put("originalJson", originalJson);
            jsonObject.put("signature", signature);
        } catch (JSONException e) {
            SWGooglePlayIAPHelperUtil.debugLog("Create purchase json string failed. \n" + e.getMessage(),
                    SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
