package com.drasano.swsdk.iap;

/**
 * Implemented by the receiving side to get billing results. Most calls carry the tag given with
 * the request, so replies can be matched to it. onTransactionStatePurchased and
 * onTransactionStateCancelled carry only product data and no tag. Failure callbacks pass an int
 * result code instead of a message. Setup reports success as a boolean in onBillingSetupFinished,
 * and a lost connection is reported separately through onBillingServiceDisconnected.
 */
public interface SWGooglePlayIAPHelperCallback {

    /**
     * Called when the helper is initialized.
     *
     * @param tag The tag of the callback
     */
    void onInitialized(String tag);

    /**
     * Called to notify that setup is complete.
     *
     * @param res Whether the setup succeeded
     * @param tag Tag of the callback
     */
    void onBillingSetupFinished(boolean res, String tag);

    /**
     * Called to notify that connection to the billing service was lost.
     *
     * @param tag Tag of the callback
     */
    void onBillingServiceDisconnected(String tag);

    /**
     * Called when the store is not available.
     *
     * @param tag Tag of the callback
     */
    void onStoreNotAvailable(String tag);

    /**
     * Called when query for in-app or subscription product details is finished.
     *
     * @param detailListJson The product detail list text (JSON)
     * @param tag Tag of the callback
     */
    void onFetchProductsSucceeded(String detailListJson, String tag);

    /**
     * Called to notify that there was an error during fetch products.
     *
     * @param res Result code
     * @param tag Tag of the callback
     */
    void onFetchProductsFailed(int res, String tag);

    /**
     * Called when the state of a purchase or renewal changes.
     *
     * @param productId The product id
     * @param receipt The transaction receipt
     */
    void onTransactionStatePurchased(String productId, String receipt);

    /**
     * Called to restore transactions that were initiated outside the application.
     *
     * @param restoredItemList In-app products or subscription list
     * @param tag Tag of the callback
     */
    void onTransactionStateRestored(String restoredItemList, String tag);

    /**
     * Called when purchase failed.
     *
     * @param responseCode Response code
     * @param tag The tag value
     */
    void onTransactionStateFailed(int responseCode, String tag);

    /**
     * Called when purchase cancelled.
     *
     * @param productId The product id
     */
    void onTransactionStateCancelled(String productId);

    /**
     * Called when consuming a product is finished.
     *
     * @param receipt The transaction receipt
     * @param tag Tag of the callback
     */
    void onConsumeFinished(String receipt, String tag);


    /**
     * Called when consuming a product failed.
     *
     * @param res Response code
     * @param tag The tag value
     */
    void onConsumeFailed(int res, String tag);

    /**
     * Called when acknowledging a purchase is finished.
     *
     * @param receipt The transaction receipt
     * @param tag Tag of the callback
     */
    void onAcknowledgePurchaseFinished(String receipt, String tag);


    /**
     * Called when acknowledging a purchase failed.
     *
     * @param res Response code
     * @param tag The tag value
     */
    void onAcknowledgePurchaseFailed(int res, String tag);
}
