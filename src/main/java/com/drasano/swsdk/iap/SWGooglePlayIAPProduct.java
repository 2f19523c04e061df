/*
 * Holds one product's id, its own type label, an availability flag and the Billing library's
 * SkuDetails, and turns them into a JSON string. The constructor fills only id and type, and
 * skuDetails stays null until a caller assigns it. Until then toJson returns null rather than
 * partial JSON.
 */
package com.drasano.swsdk.iap;

import com.android.billingclient.api.SkuDetails;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * isAvailable and skuDetails are public fields that the constructor leaves at false and null.
 */
public class SWGooglePlayIAPProduct {

    // the product id
    public String productId = null;

    // the product type, it can be consumable/non-consumable/auto-subscription
    public IAPType iapType = null;

    // the status of the IAP, true is available on the Google Play
    public boolean isAvailable = false;

    // SkuDetails object from Google Billing library
    public SkuDetails skuDetails = null;

    // The type of IAP
    public enum IAPType {
        /**
         * The toString overrides supply the lowercase labels written as swIAPType.
         */
        CONSUMABLE {
            @Override
            public String toString() { return "consumable"; }
        },
        NON_CONSUMABLE {
            @Override
            public String toString() { return "non-consumable"; }
        },
        AUTO_SUBSCRIPTION {
            @Override
            public String toString() { return "auto-sub"; }
        },
        UNKNOWN {
            @Override
            public String toString() { return "unknown"; }
        },
    }

    /**
     * Constructor function.
     *
     * @param productId The product id
     * @param iapType The IAP type
     */
    public SWGooglePlayIAPProduct(String productId, IAPType iapType){
        this.productId = productId;
        this.iapType = iapType;
        // Every new product starts as unavailable.
        isAvailable = false;
    }

    /**
     * Returns the json string of the object.
     *
     * @return The json string of the object
     */
    public String toJson() {
        // Without SkuDetails there is nothing to describe, so this logs at ERROR level and returns
        // null.
        if (skuDetails == null) {
            SWGooglePlayIAPHelperUtil.debugLog("SkuDetails from Google Play is not obtained.",
                    SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return null;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            // The raw Play JSON is stored as a string value, not as a nested object.
            jsonObject.put("originalJson", skuDetails.getOriginalJson());
            jsonObject.put("productId", skuDetails.getSku());
            // swIAPType carries this class's label, e.g. "auto-sub", while type carries Play's own
            // type string.
            jsonObject.put("swIAPType", iapType.toString());
            jsonObject.put("type", skuDetails.getType());
            jsonObject.put("price", skuDetails.getPrice());
            // Micros are the price times 1,000,000, so 1.99 becomes 1990000.
            jsonObject.put("priceAmountMicros", skuDetails.getPriceAmountMicros());
            jsonObject.put("priceCurrencyCode", skuDetails.getPriceCurrencyCode());
            jsonObject.put("originalPrice", skuDetails.getOriginalPrice());
            jsonObject.put("originalPriceAmountMicros", skuDetails.getOriginalPriceAmountMicros());
            jsonObject.put("title", skuDetails.getTitle());
            jsonObject.put("description", skuDetails.getDescription());
            jsonObject.put("subscriptionPeriod", skuDetails.getSubscriptionPeriod());
            jsonObject.put("freeTrialPeriod", skuDetails.getFreeTrialPeriod());
            jsonObject.put("introductoryPrice", skuDetails.getIntroductoryPrice());
            jsonObject.put("introductoryPriceAmountMicros", skuDetails.getIntroductoryPriceAmountMicros());
            jsonObject.put("introductoryPricePeriod", skuDetails.getIntroductoryPricePeriod());
            jsonObject.put("introductoryPriceCycles", skuDetails.getIntroductoryPriceCycles());
            jsonObject.put("iconUrl", skuDetails.getIconUrl());
        } catch (JSONException e) {
            // On a JSONException the fields added so far are still returned as JSON.
            SWGooglePlayIAPHelperUtil.debugLog("Create product json string failed. \n" + e.getMessage(),
                    SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
