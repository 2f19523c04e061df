/*
 * Wraps the Play Billing client in one shared helper that connects to the store, looks up product
 * details, launches purchases, finishes them by consuming or acknowledging, and lists owned
 * purchases, reporting outcomes through the callback given to initialize. initialize must run
 * first: it stores the callback, builds the client with a purchase-update listener and sets the
 * ready flag once setup succeeds, and the store operations check that flag before doing anything.
 * retrieveProducts replaces the product list, and the three detail queries it starts fill in that
 * list and set bits in a shared mask, so success is reported once all three have answered.
 * purchase, finishTransaction and the detail listeners look products up in that list, so products
 * must be retrieved before they can be bought or finished. Owned purchases are read by running
 * each purchase query on its own worker thread and blocking on the result; restore, resume, finish
 * and getQueryTransactions all build on that.
 */
package com.drasano.swsdk.iap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Keeps one billing connection and one product list per instance; getSharedInstance hands out a
 * single lazily made instance, so all callers share that connection and that list.
 */
public class SWGooglePlayIAPHelper
{
    /**
     * Written to the log by initialize.
     */
    public static String GOOGLEPLAY_IAP_HELPER_VERSION = "1.0.0.0";
    public static String TAG = "SWGooglePlayHelper";

    /**
     * Created on the first getSharedInstance call and then reused.
     */
    private static SWGooglePlayIAPHelper sharedInstance;
    /**
     * Set by initialize; all results, including not-ready and failure reports, go through it, so
     * initialize with a non-null callback must come before any store call.
     */
    private SWGooglePlayIAPHelperCallback callback;

    /**
     * Guards only checkFetchProductIndex; the three product-detail listeners answer
     * asynchronously, in no fixed order, and each updates the mask through this lock.
     */
    private final Object lock = new Object();

    /**
     * Bitmask of which of the three detail queries in the current retrieveProducts round have
     * answered OK; 7, which is 1|2|4, means all three have. Cleared before each round of queries.
     */
    private int checkFetchProductIndex = 0;
    /**
     * Distinct powers of two, so each query sets its own bit: consumable 1, non-consumable 2,
     * subscription 4.
     */
    private static final int FETCH_CONSUMABLE_PRODUCTS_SUCCEED = 1;
    private static final int FETCH_NON_CONSUMABLE_PRODUCTS_SUCCEED = 2;
    private static final int FETCH_AUTO_SUBSCRIPTION_PRODUCTS_SUCCEED = 4;

    /**
     * Null until initialize; replaced on each later initialize.
     */
    private BillingClient billingClient = null;
    /**
     * Products known to the helper, replaced as a whole by retrieveProducts; the detail listeners
     * update its entries in place, and lookups by product id scan it in order.
     */
    private List<SWGooglePlayIAPProduct> products = new ArrayList<>();
    /**
     * Set at most once by setAccountId, either to the lowercase hex MD5 digest of the given id or,
     * if hashing fails, to the id as given; when set, purchase attaches it to the billing flow.
     */
    private String accountId = null;
    /**
     * True only between a successful billing setup and a disconnect; isAuthorizedForPayments
     * returns it as the gate for store operations.
     */
    private boolean isIAPReady = false;
    private String mainActivityName = "";

    /**
     * Lazily creates the shared instance on the first call; later calls return that same object,
     * so state from initialize and retrieveProducts is seen by all callers.
     */
    public static SWGooglePlayIAPHelper getSharedInstance()
    {
        if (sharedInstance == null)
        {
            sharedInstance = new SWGooglePlayIAPHelper();
        }
        return sharedInstance;
    }

    /**
     * Sets up the billing connection and reports its progress through cb. Calling it again
     * replaces the stored callback and the client.
     */
    public void initialize(Activity activity, Context context, SWGooglePlayIAPHelperCallback cb)
    {
        SWGooglePlayIAPHelperUtil.callSwsdkLog("Init GooglePlay IAP Helper, version : " + GOOGLEPLAY_IAP_HELPER_VERSION, SWGooglePlayIAPHelperUtil.LogLevel.INFO);

        // A null context or callback stops setup with only a log entry, leaving any earlier client
        // and callback in place.
        if (context == null || cb == null)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Cant pass null value to initialize GooglePlay IAP Helper.", SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }

        // Stored before the listeners are built because both the purchase listener and the
        // connection listener read this field, not the cb parameter, when they fire.
        callback = cb;

        // Receives the outcome of every billing flow this client launches: OK with a non-null list
        // reports all its purchases as one JSON list, while a cancel and any other code go to
        // separate callbacks.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, purchases) ->
        {
            // OK with a null purchase list does not match here or the cancel test, so it reaches
            // the failure branch and is reported with code OK.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null)
            {
                List<String> purchaseList = new ArrayList<>();
                for (Purchase purchase : purchases)
                {
                    // The state only changes what is logged; purchased, pending and other-state
                    // purchases are all added to the list below.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                    {
                        // Guarded because getSkus may be empty, and get(0) on an empty list would
                        // throw.
                        if (purchase.getSkus().size() > 0)
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Purchased, sku : " + purchase.getSkus().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                        }
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Purchased, transaction id : " + purchase.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                    }
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                    {
                        if (purchase.getSkus().size() > 0)
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Pending, sku : " + purchase.getSkus().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                        }
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Pending, transaction id : " + purchase.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                    }
                    else
                    {
                        if (purchase.getSkus().size() > 0)
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Other state, sku : " + purchase.getSkus().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                        }
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Other state, transaction id : " + purchase.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                    }

                    // Each purchase is turned into its JSON form and gathered, so the callback
                    // gets one combined string rather than one call per purchase.
                    SWGooglePlayIAPPurchase pur = new SWGooglePlayIAPPurchase(purchase);
                    purchaseList.add(pur.toJson());
                }

                // Pending purchases are included too, so this callback alone does not mean payment
                // has completed.
                callback.onTransactionStatePurchased(SWGooglePlayIAPHelperUtil.listToJsonString(purchaseList), "GooglePlay");
            }
            else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED)
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Purchase cancelled, error code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                // Cancellation is reported without a response code.
                callback.onTransactionStateCancelled("GooglePlay");
            }
            else
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Purchase failed, error code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                // Covers every code other than OK and USER_CANCELED, plus OK with a null list as
                // noted above.
                callback.onTransactionStateFailed(billingResult.getResponseCode(), "GooglePlay");
            }
        };

        // Only a client that reports ready gets endConnection before the field is replaced below.
        if (billingClient != null && billingClient.isReady())
        {
            billingClient.endConnection();
        }

        // enablePendingPurchases lets purchases in the PENDING state be delivered to the listener
        // above.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // The connection is set up asynchronously; its outcome sets isIAPReady, which the store
        // methods check before touching the client.
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    // The BillingClient is ready. You can query purchases here.

                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Billing setup finished, code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);

                    // Set before the callback, so code reacting to onBillingSetupFinished(true)
                    // already sees the store as authorized.
                    isIAPReady = true;

                    callback.onBillingSetupFinished(true, "GooglePlay");
                }
                else
                {
                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Billing setup finished, code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);

                    // A failed setup leaves isIAPReady as it was, which is false on a fresh
                    // instance.
                    callback.onBillingSetupFinished(false, "GooglePlay");
                }
            }
            @Override
            public void onBillingServiceDisconnected()
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Billing service disconnected.", SWGooglePlayIAPHelperUtil.LogLevel.WARNING);

                // Cleared so later store calls report onStoreNotAvailable; nothing in this class
                // reconnects, so a new initialize call is the way back to ready.
                isIAPReady = false;

                callback.onBillingServiceDisconnected("GooglePlay");
            }
        });

        // Fired right after startConnection returns, before setup has necessarily finished, so it
        // does not mean the store is ready; onBillingSetupFinished carries that.
        callback.onInitialized("GooglePlay");
    }

    /**
     * Only the first call takes effect; later calls log and return, even with a different id.
     * _accountId must be non-null, since getBytes is called on it unchecked, and it is stored as
     * 32 hex characters from its 16-byte MD5 digest.
     */
    public void setAccountId(String _accountId)
    {
        if (accountId != null)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Account Id in iap module is already set.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            return;
        }

        try
        {
            // Hashing the UTF-8 bytes makes the same id give the same digest on every device.
            byte[] bytesOfMessage = _accountId.getBytes("UTF-8");
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytesOfDigest = md.digest(bytesOfMessage);

            StringBuilder hexString = new StringBuilder();
            for (byte a : bytesOfDigest)
            {
                // Masking with 0xFF turns the signed byte into 0..255, so a byte of -1 gives "ff"
                // rather than the sign-extended "ffffffff".
                String hex = Integer.toHexString(a & 0xFF);
                // Single-digit values are padded so every byte takes exactly two characters: a
                // byte of 10 gives "a", padded to "0a".
                if (hex.length() == 1)
                {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            accountId = hexString.toString();
            SWGooglePlayIAPHelperUtil.callSwsdkLog("obfuscatedAccountId : " + accountId, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
        }
        catch (NoSuchAlgorithmException e)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Error in encrypting account id, error : " + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

            // When hashing cannot run, the raw id is stored instead, so accountId ends up set
            // either way and later calls are still ignored.
            accountId = _accountId;
        }
        catch (UnsupportedEncodingException e)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Error in encrypting account id, error : " + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

            accountId = _accountId;
        }
    }

    /**
     * Returns the ready flag set by the connection listener, logging when it is false; it does not
     * contact the store.
     */
    public boolean isAuthorizedForPayments()
    {
        if (!isIAPReady)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("IAP is not ready.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
        }
        return isIAPReady;
    }

    /**
     * items maps each product id to its type name; entries whose value matches none of the three
     * types become UNKNOWN products that stay in the list but are never queried. items and each of
     * its values must be non-null, since contentEquals is called on the values.
     */
    public void retrieveProducts(Map<String, String> items)
    {
        if (!isAuthorizedForPayments())
        {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        List<SWGooglePlayIAPProduct> _products = new ArrayList<>();
        for (Map.Entry<String, String> entry : items.entrySet())
        {
            SWGooglePlayIAPProduct.IAPType type = SWGooglePlayIAPProduct.IAPType.UNKNOWN;
            // The value is compared exactly, case included, with the text of the enum constant's
            // toString.
            if (entry.getValue().contentEquals(SWGooglePlayIAPProduct.IAPType.CONSUMABLE.toString()))
            {
                type = SWGooglePlayIAPProduct.IAPType.CONSUMABLE;
            }
            else if (entry.getValue().contentEquals(SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE.toString()))
            {
                type = SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE;
            }
            else if (entry.getValue().contentEquals(SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION.toString()))
            {
                type = SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION;
            }
            _products.add(new SWGooglePlayIAPProduct(entry.getKey(), type));
        }
        // The old list, including any skuDetails already fetched, is replaced before the queries
        // start, so a product left out of items can no longer be found by purchase or
        // finishTransaction.
        products = _products;

        // responseList is shared by all three listeners below; each appends the products it
        // resolved, and whichever listener completes the mask sends the combined list.
        List<String> consumableSkuList = new ArrayList<>();
        List<String> nonConsumableSkuList = new ArrayList<>();
        List<String> autoSubscriptionSkuList = new ArrayList<>();
        List<String> responseList = new ArrayList<>();

        for (SWGooglePlayIAPProduct prod : products)
        {
            if (prod.iapType == SWGooglePlayIAPProduct.IAPType.CONSUMABLE)
            {
                consumableSkuList.add(prod.productId);
            }
            else if (prod.iapType == SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE)
            {
                nonConsumableSkuList.add(prod.productId);
            }
            else if (prod.iapType == SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION)
            {
                autoSubscriptionSkuList.add(prod.productId);
            }
        }

        // Must happen before the first query starts, so a bit left from an earlier round cannot
        // count toward this one.
        resetFetchProductsStatus();

        // Consumables and non-consumables are both one-time products to the store, so both queries
        // use SkuType.INAPP; the split lets each query set its own bit.
        SkuDetailsParams consumableParams = SkuDetailsParams.newBuilder()
                .setSkusList(consumableSkuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(consumableParams,
                new SkuDetailsResponseListener()
                {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList)
                    {
                        // Process the result.

                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Consumable product details received. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Consumable product received : " + skuDetailsList.size(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (!skuDetailsList.isEmpty())
                            {
                                for (SkuDetails sd : skuDetailsList)
                                {
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Consumable product, product id : " + sd.getSku(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Consumable product, title : " + sd.getTitle(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Consumable product, description : " + sd.getDescription(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Consumable product, price : " + sd.getPrice(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                                    // Ties the returned details back to the helper's own entry;
                                    // ids the store returns that are not in the list are skipped.
                                    SWGooglePlayIAPProduct product = getProductByProductIdentifier(sd.getSku());
                                    if (product != null)
                                    {
                                        // These fields are what purchase later reads, so a product
                                        // becomes buyable only once its details arrive here.
                                        product.isAvailable = true;
                                        product.skuDetails = sd;
                                        responseList.add(product.toJson());
                                    }
                                }
                            }

                            // Set even when the list is empty, since an OK answer with no products
                            // still completes this type.
                            setFetchProductsStatus(FETCH_CONSUMABLE_PRODUCTS_SUCCEED);

                            // True only for the listener whose bit finishes the mask: consumable
                            // sets 1, subscription makes it 5, and non-consumable brings it to 7,
                            // so in that order the non-consumable listener sends the callback.
                            if (checkFetchProductDetailsCompleted())
                            {
                                callback.onFetchProductsSucceeded(SWGooglePlayIAPHelperUtil.listToJsonString(responseList), "GooglePlay");
                            }
                        }
                        else
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Fetch consumable products failed, error : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);

                            // A failure is reported at once and this bit is not set, so
                            // onFetchProductsSucceeded is not sent for this round; the other
                            // queries still run and set their own bits.
                            callback.onFetchProductsFailed(billingResult.getResponseCode(), "GooglePlay");
                        }
                    }
                });

        // Same handling as the consumable query, but marks bit 2.
        SkuDetailsParams nonConsumableParams = SkuDetailsParams.newBuilder()
                .setSkusList(nonConsumableSkuList).setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(nonConsumableParams,
                new SkuDetailsResponseListener()
                {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList)
                    {
                        // Process the result.

                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Non-consumable product details received. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Non-consumable product received : " + skuDetailsList.size(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (!skuDetailsList.isEmpty())
                            {
                                for (SkuDetails sd : skuDetailsList)
                                {
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Non-consumable product, product id : " + sd.getSku(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Non-consumable product, title : " + sd.getTitle(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Non-consumable product, description : " + sd.getDescription(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Non-consumable product, price : " + sd.getPrice(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                                    SWGooglePlayIAPProduct product = getProductByProductIdentifier(sd.getSku());
                                    if (product != null)
                                    {
                                        product.isAvailable = true;
                                        product.skuDetails = sd;
                                        responseList.add(product.toJson());
                                    }
                                }
                            }

                            setFetchProductsStatus(FETCH_NON_CONSUMABLE_PRODUCTS_SUCCEED);

                            if (checkFetchProductDetailsCompleted())
                            {
                                callback.onFetchProductsSucceeded(SWGooglePlayIAPHelperUtil.listToJsonString(responseList), "GooglePlay");
                            }
                        }
                        else
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Fetch non consumable products failed, error : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);

                            callback.onFetchProductsFailed(billingResult.getResponseCode(), "GooglePlay");
                        }
                    }
                });

        // Subscriptions are queried with SkuType.SUBS and mark bit 4; otherwise handled like the
        // in-app queries.
        SkuDetailsParams autoSubscriptionParams = SkuDetailsParams.newBuilder()
                .setSkusList(autoSubscriptionSkuList).setType(BillingClient.SkuType.SUBS).build();
        billingClient.querySkuDetailsAsync(autoSubscriptionParams,
                new SkuDetailsResponseListener()
                {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList)
                    {
                        // Process the result.

                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Auto subscription product details received. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Auto subscription product received : " + skuDetailsList.size(), SWGooglePlayIAPHelperUtil.LogLevel.INFO);

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            if (!skuDetailsList.isEmpty())
                            {
                                for (SkuDetails sd : skuDetailsList)
                                {
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Auto subscription product, product id : " + sd.getSku(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Auto subscription product, title : " + sd.getTitle(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Auto subscription product, description : " + sd.getDescription(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                                    SWGooglePlayIAPHelperUtil.callSwsdkLog("Auto subscription product, price : " + sd.getPrice(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                                    SWGooglePlayIAPProduct product = getProductByProductIdentifier(sd.getSku());
                                    if (product != null)
                                    {
                                        product.isAvailable = true;
                                        product.skuDetails = sd;
                                        responseList.add(product.toJson());
                                    }
                                }
                            }

                            setFetchProductsStatus(FETCH_AUTO_SUBSCRIPTION_PRODUCTS_SUCCEED);

                            if (checkFetchProductDetailsCompleted())
                            {
                                callback.onFetchProductsSucceeded(SWGooglePlayIAPHelperUtil.listToJsonString(responseList), "GooglePlay");
                            }
                        }
                        else
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Fetch subscription products failed, error : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);

                            // Each failing query calls onFetchProductsFailed on its own, so one
                            // retrieveProducts round can report up to three failures.
                            callback.onFetchProductsFailed(billingResult.getResponseCode(), "GooglePlay");
                        }
                    }
                });
    }

    /**
     * Opens the store's purchase screen for a product resolved by retrieveProducts; the purchase
     * result does not return here but through the listener built in initialize.
     */
    public void purchase(Activity activity, String productIdentifier)
    {
        if (!isAuthorizedForPayments())
        {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        // Only products in the current list can be bought; an unknown id logs an error and sends
        // no callback.
        SWGooglePlayIAPProduct product = getProductByProductIdentifier(productIdentifier);

        if (product == null)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("In purchase, product : " + productIdentifier + " not found.", SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }

        // accountId is attached only once setAccountId has run; otherwise the flow is built from
        // the product details alone.
        BillingFlowParams billingFlowParams;
        if (accountId != null)
        {
            // product.skuDetails is filled only by a successful detail query in retrieveProducts.
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(accountId).setSkuDetails(product.skuDetails).build();
        }
        else
        {
            billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(product.skuDetails).build();
        }

        // This code only says whether the flow could be launched: OK is followed later by the
        // listener's outcome, and any other code is reported at once as a failed transaction.
        int code = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
        if (code != BillingClient.BillingResponseCode.OK)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("In purchase, product : " + productIdentifier + " got error in billing flow.", SWGooglePlayIAPHelperUtil.LogLevel.ERROR);

            callback.onTransactionStateFailed(code, "GooglePlay");
        }
    }

    /**
     * Finishes a purchase found by order id among purchases not yet acknowledged: consumables are
     * consumed so they can be bought again, while non-consumables and subscriptions are
     * acknowledged. Results come back asynchronously through the listeners below.
     */
    public void finishTransaction(String transactionId)
    {
        if (!isAuthorizedForPayments())
        {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        // false asks for unacknowledged purchases only; the call blocks until the purchase queries
        // have answered.
        List<Purchase> queryTransactionList = _getQueryTransactions(false);
        Purchase foundPurchase = null;
        // The loop does not stop at a match, so if two entries shared an order id the last one
        // would be used.
        for (Purchase pur : queryTransactionList)
        {
            if (transactionId.contentEquals(pur.getOrderId()))
            {
                foundPurchase = pur;
            }
        }
        if (foundPurchase == null)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Cant find purchase in list, transaction id : " + transactionId, SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }
        // A purchase without any product id cannot be matched to a product type, so it is left
        // unfinished.
        if (foundPurchase.getSkus().size() < 1)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Cant find sku, transaction id : " + transactionId, SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }

        // Only the purchase's first product id decides how it is finished.
        SWGooglePlayIAPProduct product = getProductByProductIdentifier(foundPurchase.getSkus().get(0));

        // The product must be in the current list from retrieveProducts; otherwise its type is
        // unknown and nothing is finished.
        if (product == null)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Cant find product, transaction id : " + transactionId, SWGooglePlayIAPHelperUtil.LogLevel.ERROR);
            return;
        }

        if (product.iapType == SWGooglePlayIAPProduct.IAPType.CONSUMABLE)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction : " + foundPurchase.getOrderId() + " to be consumed.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

            // Consuming is keyed by the purchase token, not the order id.
            ConsumeParams consumeParams =
                    ConsumeParams.newBuilder()
                            .setPurchaseToken(foundPurchase.getPurchaseToken())
                            .build();

            // The listener is given the purchase's first product id, order id and original JSON;
            // its toJson output is what the finish callback receives.
            SWGooglePlayConsumeListener onConsumeListener = new SWGooglePlayConsumeListener(foundPurchase.getSkus().get(0), foundPurchase.getOrderId(), foundPurchase.getOriginalJson())
            {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
                {
                    super.onConsumeResponse(billingResult, purchaseToken);

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    {
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Consumed, json : " + toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                        callback.onConsumeFinished(toJson(), "GooglePlay");
                    }
                    else
                    {
                        SWGooglePlayIAPHelperUtil.callSwsdkLog("Consumed failed. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);

                        callback.onConsumeFailed(billingResult.getResponseCode(), "GooglePlay");
                    }
                }
            };

            // The response arrives later on the overridden onConsumeResponse.
            billingClient.consumeAsync(consumeParams, onConsumeListener);
        }
        else if (product.iapType == SWGooglePlayIAPProduct.IAPType.NON_CONSUMABLE)
        {
            // An acknowledged purchase is not sent to the store again; the else branch reports
            // success straight away.
            if (!foundPurchase.isAcknowledged())
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction : " + foundPurchase.getOrderId() + " need to acknowledge.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(foundPurchase.getPurchaseToken())
                                .build();

                SWGooglePlayConsumeListener onConsumeListener = new SWGooglePlayConsumeListener(foundPurchase.getSkus().get(0), foundPurchase.getOrderId(), foundPurchase.getOriginalJson())
                {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                    {
                        super.onAcknowledgePurchaseResponse(billingResult);

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Non-consumable product acknowledged, json : " + toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                            callback.onAcknowledgePurchaseFinished(toJson(), "GooglePlay");
                        }
                        else
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Acknowledge failed. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);

                            callback.onAcknowledgePurchaseFailed(billingResult.getResponseCode(), "GooglePlay");
                        }
                    }
                };

                // The same listener type serves acknowledgement, with
                // onAcknowledgePurchaseResponse overridden instead of onConsumeResponse.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, onConsumeListener);
            }
            else
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction : " + foundPurchase.getOrderId() + " no need to acknowledge.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                // Built only to produce the same JSON the acknowledge path reports, so callers see
                // one format either way.
                SWGooglePlayConsumeListener onConsumeListener = new SWGooglePlayConsumeListener(foundPurchase.getSkus().get(0), foundPurchase.getOrderId(), foundPurchase.getOriginalJson());

                callback.onAcknowledgePurchaseFinished(onConsumeListener.toJson(), "GooglePlay");
            }
        }
        else if (product.iapType == SWGooglePlayIAPProduct.IAPType.AUTO_SUBSCRIPTION)
        {
            // Subscriptions are not consumed; they take the same acknowledge-or-report path as
            // non-consumables.
            if (!foundPurchase.isAcknowledged())
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction : " + foundPurchase.getOrderId() + " need to acknowledge.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(foundPurchase.getPurchaseToken())
                                .build();

                SWGooglePlayConsumeListener onConsumeListener = new SWGooglePlayConsumeListener(foundPurchase.getSkus().get(0), foundPurchase.getOrderId(), foundPurchase.getOriginalJson())
                {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult)
                    {
                        super.onAcknowledgePurchaseResponse(billingResult);

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Auto-subscription product acknowledged, json : " + toJson(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                            callback.onAcknowledgePurchaseFinished(toJson(), "GooglePlay");
                        }
                        else
                        {
                            SWGooglePlayIAPHelperUtil.callSwsdkLog("Acknowledge failed. code : " + billingResult.getResponseCode(), SWGooglePlayIAPHelperUtil.LogLevel.WARNING);

                            callback.onAcknowledgePurchaseFailed(billingResult.getResponseCode(), "GooglePlay");
                        }
                    }
                };

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, onConsumeListener);
            }
            else
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction finished.", SWGooglePlayIAPHelperUtil.LogLevel.INFO);
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Transaction : " + foundPurchase.getOrderId() + " no need to acknowledge.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                SWGooglePlayConsumeListener onConsumeListener = new SWGooglePlayConsumeListener(foundPurchase.getSkus().get(0), foundPurchase.getOrderId(), foundPurchase.getOriginalJson());

                callback.onAcknowledgePurchaseFinished(onConsumeListener.toJson(), "GooglePlay");
            }
        }
    }

    /**
     * Reports acknowledged purchases of both kinds as restored, sending the callback even when the
     * list is empty; unacknowledged ones are left for resumePurchases.
     */
    public void restorePurchases()
    {
        if (!isAuthorizedForPayments())
        {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        // true includes acknowledged purchases so they can be picked out here.
        List<Purchase> queryTransactionList = _getQueryTransactions(true);
        List<String> restoreList = new ArrayList<>();

        for (Purchase pur : queryTransactionList)
        {
            if (pur.getSkus().size() > 0)
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Restore transaction, product id : " + pur.getSkus().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Restore transaction, transaction id : " + pur.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Restore transaction, signature : " + pur.getSignature(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

            if (pur.isAcknowledged())
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Is acknowledged, put into restore purchases list.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                SWGooglePlayIAPPurchase iapPur = new SWGooglePlayIAPPurchase(pur);
                restoreList.add(iapPur.toJson());
            }
            else
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Not acknowledged. It is a unfinished transaction.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }
        }

        callback.onTransactionStateRestored(SWGooglePlayIAPHelperUtil.listToJsonString(restoreList), "GooglePlay");
    }

    /**
     * Re-delivers purchases that are unacknowledged through onTransactionStatePurchased, the
     * callback new purchases use, so the caller can finish them with finishTransaction.
     */
    public void resumePurchases()
    {
        if (!isAuthorizedForPayments())
        {
            callback.onStoreNotAvailable("GooglePlay");
            return;
        }

        List<Purchase> queryTransactionList = _getQueryTransactions(true);
        List<String> resumeList = new ArrayList<>();

        for (Purchase pur : queryTransactionList)
        {
            if (pur.getSkus().size() > 0)
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Resume transaction, product id : " + pur.getSkus().get(0), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Resume transaction, transaction id : " + pur.getOrderId(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Resume transaction, signature : " + pur.getSignature(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

            if (pur.isAcknowledged())
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Acknowledged, not an unfinished transaction.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }
            else
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Not acknowledged. It is a unfinished transaction. Put into resume purchases list.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

                SWGooglePlayIAPPurchase iapPur = new SWGooglePlayIAPPurchase(pur);
                resumeList.add(iapPur.toJson());
            }
        }

        // No callback when there is nothing unfinished, unlike restorePurchases.
        if (resumeList.size() > 0)
        {
            callback.onTransactionStatePurchased(SWGooglePlayIAPHelperUtil.listToJsonString(resumeList), "GooglePlay");
        }
    }

    /**
     * Returns the owned purchases as one JSON string, synchronously; when the store is not ready
     * it reports onStoreNotAvailable and builds the string from an empty list.
     */
    public String getQueryTransactions(boolean isIncludeAcknowledgedPurchase)
    {
        List<Purchase> queryTransactionList = _getQueryTransactions(isIncludeAcknowledgedPurchase);

        List<String> purchaseList = new ArrayList<>();
        for (Purchase pur : queryTransactionList)
        {
            SWGooglePlayIAPPurchase iapPur = new SWGooglePlayIAPPurchase(pur);
            purchaseList.add(iapPur.toJson());
        }

        return SWGooglePlayIAPHelperUtil.listToJsonString(purchaseList);
    }

    /**
     * Forwards the debug switch to the shared logging utility; the billing client is not touched.
     */
    public void setIsDebug(boolean _isDebug)
    {
        SWGooglePlayIAPHelperUtil.setIsDebug(_isDebug);
    }

    /**
     * Runs one purchase query for skuType on a new single-thread executor and returns its Future;
     * the worker waits for the query callback and returns its list, or null when the answer was
     * not OK. Returns null after reporting onStoreNotAvailable when the store is not ready.
     */
    private Future<List<Purchase>> getQueryTransactionAsync(boolean isIncludeAcknowledgedPurchase, String skuType)
    {
        if (!isAuthorizedForPayments())
        {
            callback.onStoreNotAvailable("GooglePlay");
            return null;
        }

        // A new executor per call gives each query its own worker thread, so callers block only in
        // Future.get.
        return Executors.newSingleThreadExecutor().submit(new Callable<List<Purchase>>()
        {
            @Override
            public List<Purchase> call() throws Exception
            {
                // flag marks that the query callback has run and ref holds its list; the atomic
                // types make the callback's writes visible to this waiting worker.
                AtomicBoolean flag = new AtomicBoolean(false);
                AtomicReference<List<Purchase>> ref = new AtomicReference<>();
                // INAPP and SUBS are the two types handled here, and _getQueryTransactions passes
                // exactly these.
                if (skuType.contentEquals(BillingClient.SkuType.INAPP))
                {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, list) ->
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            // ref is written only for an OK result, so any other code leaves it
                            // null.
                            ref.set(list);
                        }
                        // Set after ref, so once the wait loop sees true the list is already in
                        // place.
                        flag.set(true);
                    });
                }
                else if (skuType.contentEquals(BillingClient.SkuType.SUBS))
                {
                    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, list) ->
                    {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        {
                            ref.set(list);
                        }
                        flag.set(true);
                    });
                }
                // Busy-wait until the purchase query callback has answered.
                while (flag.get() == false)
                {
                    if (flag.get())
                    {
                        break;
                    }
                }
                // Null for a non-OK answer; the caller's addAll then throws, which its catch
                // handles.
                return ref.get();
            }
        });
    }

    /**
     * Gathers in-app purchases first, then subscriptions, each by blocking on its Future, and
     * keeps only unacknowledged ones unless isIncludeAcknowledgedPurchase is true. Never returns
     * null: not ready gives an empty list, and an error returns whatever was gathered before it.
     */
    private List<Purchase> _getQueryTransactions(boolean isIncludeAcknowledgedPurchase)
    {
        if (!isAuthorizedForPayments())
        {
            callback.onStoreNotAvailable("GooglePlay");
            return new ArrayList<>();
        }

        List<Purchase> queryTransactionList = new ArrayList<>();

        try
        {
            // If the in-app query answers with a non-OK code, its null result makes addAll throw
            // and the subscription query is not started.
            queryTransactionList.addAll(getQueryTransactionAsync(isIncludeAcknowledgedPurchase, BillingClient.SkuType.INAPP).get());
            queryTransactionList.addAll(getQueryTransactionAsync(isIncludeAcknowledgedPurchase, BillingClient.SkuType.SUBS).get());

            for (Purchase pur : queryTransactionList)
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("Get Query Transactions, " + pur.toString(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            }

            if (isIncludeAcknowledgedPurchase)
            {
                return queryTransactionList;
            }

            // Acknowledged purchases are finished ones, so this keeps only those still waiting for
            // finishTransaction.
            List<Purchase> unfinishedTransactionList = new ArrayList<>();

            for (Purchase pur : queryTransactionList)
            {
                if (!pur.isAcknowledged())
                {
                    unfinishedTransactionList.add(pur);
                }
            }

            return unfinishedTransactionList;
        }
        catch (Exception e)
        {
            SWGooglePlayIAPHelperUtil.callSwsdkLog("Error in get query transaction, error : " + e.getMessage(), SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
            e.printStackTrace();
            // Purchases already added, such as the in-app list when the subscription query failed,
            // are returned unfiltered, even when only unacknowledged ones were asked for.
            return queryTransactionList;
        }
    }

    /**
     * Linear scan that returns the first product whose id matches exactly, or null; used by the
     * detail listeners, purchase and finishTransaction. productIdentifier must be non-null for
     * contentEquals.
     */
    private SWGooglePlayIAPProduct getProductByProductIdentifier(String productIdentifier)
    {
        SWGooglePlayIAPHelperUtil.callSwsdkLog("Try to get product from product list, productIdentifier : " + productIdentifier, SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);

        for (SWGooglePlayIAPProduct p : products)
        {
            if (p.productId.contentEquals(productIdentifier))
            {
                SWGooglePlayIAPHelperUtil.callSwsdkLog("product with productIdentifier : " + productIdentifier + " is found.", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
                return p;
            }
        }
        SWGooglePlayIAPHelperUtil.callSwsdkLog("product with productIdentifier : " + productIdentifier + " not found!", SWGooglePlayIAPHelperUtil.LogLevel.DEBUG);
        return null;
    }

    private boolean checkFetchProductDetailsCompleted()
    {
        synchronized (lock)
        {
            // Compares with 7, the OR of all three bits, under the lock so it sees the latest
            // write from every listener.
            return checkFetchProductIndex == (FETCH_CONSUMABLE_PRODUCTS_SUCCEED | FETCH_NON_CONSUMABLE_PRODUCTS_SUCCEED | FETCH_AUTO_SUBSCRIPTION_PRODUCTS_SUCCEED);
        }
    }

    private void setFetchProductsStatus(int value)
    {
        synchronized (lock)
        {
            // OR keeps bits set by other listeners; setting the same bit twice changes nothing.
            checkFetchProductIndex |= value;
        }
    }

    private void resetFetchProductsStatus()
    {
        synchronized (lock)
        {
            // Cleared under the same lock the listeners use, so a new round starts from an empty
            // mask.
            checkFetchProductIndex = 0;
        }
    }
}
