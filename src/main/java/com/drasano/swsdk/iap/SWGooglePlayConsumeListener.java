package com.drasano.swsdk.iap;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries the product, order and receipt of one purchase. Both billing callbacks do nothing, so
 * their results are not passed on from here.
 */
public class SWGooglePlayConsumeListener implements ConsumeResponseListener, AcknowledgePurchaseResponseListener{

    // the product id
    public String productId;

    // the order id
    public String orderId;

    // the transaction receipt
    public String receipt;

    /**
     * Constructor function.
     *
     * @param productId The product id
     * @param orderId The order id
     * @param receipt The transaction receipt
     */
    public SWGooglePlayConsumeListener(String productId, String orderId, String receipt){
        this.productId = productId;
        this.orderId = orderId;
        this.receipt = receipt;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    	// Empty function
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Empty function
    }

    /**
     * Returns the json string of the object.
     *
     * @return The json string of the object
     */
    public String toJson() {
        // JSONObject.put with a null value removes the key, so any null field is left out of the
        // JSON instead of written as null.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("productId", productId);
            jsonObject.put("orderId", orderId);
            jsonObject.put("receipt", receipt);
        } catch (JSONException e) {
            SWGooglePlayIAPHelperUtil.debugLog("Create consume listener json string failed. \n" + e.getMessage(),
                    SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
