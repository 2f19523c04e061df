package com.drasano.swsdkapi;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Reaches the Google Play helper only through reflection by class name, so this class builds and
 * runs without that helper. When the helper is absent, every call is a no-op or returns null or
 * false.
 */
public class SWIAPHelper {
    /**
     * This Enum is used to keep track of different type of IAP SDKs
     */
    public enum StoreType {
        GOOGLE_PLAY,
    }

    /**
     * Checked at the start of every public method. When false, each method logs and returns, and
     * the getters return null or false.
     */
    public static boolean enableHelper = true;

    public static boolean isIAPModuleInitialized = false;
    public static boolean isBillingServiceReady = false;
    /**
     * Read only at the end of initialization and passed to setIsDebug. Changing it later has no
     * effect until the helper is initialized again.
     */
    public static boolean isForceLogging = false;

    public SWIAPConfig swIAPConfig;

    public StoreType defaultStoreType = StoreType.GOOGLE_PLAY;

    //Google Play callback keys
    // Used for calling onTransactionStatePurchased
    public static String GOOGLEPLAY_TRANSACTION_STATE_PURCHASED_PARMS = "purchasesJson";
    // Used for calling onTransactionStateRestored
    public static String GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS = "purchasesJson";
    // Used for calling onConsumeFinished
    public static String GOOGLEPLAY_COMSUME_SUCCESSFUL_PARMS = "consumeListenerJson";
    // Used for calling onAcknowledgePurchaseFinished
    public static String GOOGLEPLAY_ACKNOWLEDGE_SUCCESSFUL_PARMS = "consumeListenerJson";
    // Used for calling onFetchProductsSucceeded
    public static String GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS = "productsJson";
    // Used for calling the failure callbacks (fetch products, transaction, consume, acknowledge)
    public static String GOOGLEPLAY_ERROR_CODE_PARMS = "errorCode";
    // Used for calling onBillingSetupFinished
    public static String GOOGLEPLAY_BILLING_SERVICE_STATUS_PARMS = "ok";

    private Object swGooglePlayIAPHelperClazzInstance;

    private static SWIAPHelper sharedInstance;

    /**
     * Created on first call and then reused for every caller.
     */
    public static SWIAPHelper getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new SWIAPHelper();
        }

        return sharedInstance;
    }

    /**
     * This function initializes the IAP helper.<br/>
     * It will try to load the IAP config JSON from the assets.<br/>
     * Calling function will be responsible for listening to IAP callbacks.<br/>
     * In order for IAP callbacks to work you will need to listen to SwNotificationCenter callbacks<br/>
     * For additional information about SW IAP implementation please refer to SW IAP documentation.
     *
     * @param activity Activity object.
     * @param context  Context object.
     */
    public void initializeIAPHelper(final Activity activity, final Context context) {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }
        // Only the context is checked, and the activity is passed on as given. A missing config
        // asset ends initialization before setIsDebug.
        if (context == null) {
            SwsdkAPI.debugLog("Cant pass null value to iap helper initializer");
            return;
        } else {
            try {
                String iapConfig = GeneralUtil.loadIAPConfigJSONFromAsset(context);

                setupIAPCallback(activity, context, iapConfig);
            } catch (IOException e) {
                SwsdkAPI.debugLog("IAP Helper config file not found.");

                return;
            }
        }

        // Runs after setup so the debug flag reaches the helper instance. If setup failed, the
        // instance is null and setIsDebug only logs.
        setIsDebug(isForceLogging);
    }

    public void initializeIAPHelperWithConfig(final Activity activity, final Context context, String iapConfig) {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }
        // Unlike initializeIAPHelper, a null config is also rejected here, since no asset is read
        // to supply one.
        if (context == null || iapConfig == null) {
            SwsdkAPI.debugLog("Cant pass null value to iap helper initializer");
            return;
        } else {
            setupIAPCallback(activity, context, iapConfig);
        }

        setIsDebug(isForceLogging);
    }

    /**
     * This function passes your account ID to the Google Play IAP helper.
     *
     * @param accountID Your account ID
     */
    public void setAccountId(String accountID) {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }
        // Every store call needs a helper instance and isAuthorizedForPayments to be true.
        // Otherwise it returns silently, with no notification posted.
        if (!isIAPReady()) {
            return;
        }

        try {
            // Looked up by name on each call. A missing class or method is caught and printed, and
            // nothing is posted.
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method setAccountIdMethod = swGooglePlayIAPHelperClass.getMethod("setAccountId", String.class);
            setAccountIdMethod.invoke(swGooglePlayIAPHelperClazzInstance, accountID);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * This function allows to fetch products from store.<br/>
     * Notification name: SwNotificationCenter.FetchProductsSucceeded, SwNotificationCenter.FetchProductsFailed<br/>
     * In order to get products:
     * <pre>
     * <code>
     * SwNotificationCenter.registerNotificationListeners(context, new SwNotificationCenter.NotificationType[]{
     * SwNotificationCenter.NotificationType.FetchProductsSucceeded,
     * SwNotificationCenter.NotificationType.FetchProductsFailed,
     * }, new BroadcastReceiver() {
     *
     * @Override public void onReceive(Context context, Intent intent) {
     * if (intent !=null) {
     * if (intent.getAction() == SwNotificationCenter.FetchProductsSucceeded) {
     * //Check productID and set to button as price if needed
     * } else if (intent.getAction() == SwNotificationCenter.FetchProductsFailed) {
     * //Log error
     * }
     * }
     * }
     * });
     *
     * SWIAPHelper.getSharedInstance().retrieveProducts();
     *
     * //Make sure you invoke unRegisterNotificationListeners after completing IAP operation
     * SwNotificationCenter.unregisterNotificationListeners(context, intentFilter);
     * </code>
     * </pre>
     * Notification name: SwNotificationCenter.FetchProductsSucceeded
     * <table>
     * <tr>
     * <td>Parameter</td>
     * <td>Data type</td>
     * <td>Description</td>
     * </tr>
     * <td>GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS</td>
     * <td>String</td>
     * <td>A list of available product details</td>
     * </table>
     * Notification name: SwNotificationCenter.FetchProductsFailed
     * <table>
     * <tr>
     * <td>Parameter</td>
     * <td>Data type</td>
     * <td>Description</td>
     * </tr>
     * <td>GOOGLEPLAY_ERROR_CODE_PARMS</td>
     * <td>String</td>
     * <td>Error code</td>
     * </table>
     */
    public void retrieveProducts() {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }
        if (!isIAPReady()) {
            return;
        }

        try {
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method retrieveProductsMethod = swGooglePlayIAPHelperClass.getMethod("retrieveProducts", Map.class);
            // Passes the itemsMap parsed from the config given at initialization.
            retrieveProductsMethod.invoke(swGooglePlayIAPHelperClazzInstance, this.swIAPConfig.itemsMap);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoke this function to purchase items.<br/>
     * Notification name: SwNotificationCenter.TransactionStatePurchased, SwNotificationCenter.TransactionStateFailed, NotificationType.TransactionStateCancelled.<br/>
     * In order to set purchase:
     * <pre>
     * <code>
     * SwNotificationCenter.registerNotificationListeners(context, new NotificationType[]{
     * NotificationType.TransactionStatePurchased,
     * NotificationType.TransactionStateFailed,
     * NotificationType.TransactionStateCancelled,
     * }, new BroadcastReceiver() {
     *
     * @Override public void onReceive(Context context, Intent intent) {
     * if (intent !=null) {
     * if (intent.getAction() == SwNotificationCenter.TransactionStatePurchased) {
     * //Process purchase and finish/consume transaction
     * SWIAPHelper.getSharedInstance().finishTransaction(transactionId);
     * } else if (intent.getAction() == SwNotificationCenter.TransactionStateFailed) {
     * //Log error
     * } else if (intent.getAction() == SwNotificationCenter.TransactionStateCancelled) {
     * //Show information of transaction cancelled
     * }
     * }
     * }
     * });
     *
     * SWIAPHelper.getSharedInstance().purchase(activity, productId);
     *
     * //Make sure you invoke unRegisterNotificationListeners after completing IAP operation
     * SwNotificationCenter.unregisterNotificationListeners(context, intentFilter);
     * </code>
     * </pre>
     *
     * @param activity            Activity for dialog.
     * @param storeProductId Product id as set in config.
     */
    public void purchase(Activity activity, String storeProductId) {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }
        if (!isIAPReady()) {
            return;
        }

        // Results arrive only as notifications, so listeners must be registered before this call.
        try {
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method purchaseMethod = swGooglePlayIAPHelperClass.getMethod("purchase", Activity.class, String.class);
            purchaseMethod.invoke(swGooglePlayIAPHelperClazzInstance, activity, storeProductId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * This function marks transaction as complete for Google Play.
     *
     * @param transactionId Transaction id received from Google Play.
     */
    public void finishTransaction(String transactionId) {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }
        if (!isIAPReady()) {
            return;
        }

        try {
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method finishTransactionMethod = swGooglePlayIAPHelperClass.getMethod("finishTransaction", String.class);
            // The id is passed through unchanged, so it must be the transaction id received in the
            // purchased notification.
            finishTransactionMethod.invoke(swGooglePlayIAPHelperClazzInstance, transactionId);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * This function initiates restore transactions process.<br/>
     * Notification name: SwNotificationCenter.TransactionStateRestored<br/>
     * In order to use restore:
     * <pre>
     * <code>
     * SwNotificationCenter.registerNotificationListeners(context, new NotificationType[]{
     * NotificationType.TransactionStateRestored,
     * }, new BroadcastReceiver() {
     *
     * @Override public void onReceive(Context context, Intent intent) {
     * if (intent !=null) {
     * if (intent.getAction() == SwNotificationCenter.TransactionStateRestored) {
     * //Check and update content as per restored transaction
     * UpdateContent();
     * }
     * }
     * }
     * });
     *
     * SWIAPHelper.getSharedInstance().restorePurchases();
     *
     * //Make sure you invoke unRegisterNotificationListeners after completing IAP operation
     * SwNotificationCenter.unregisterNotificationListeners(context, intentFilter);
     * </code>
     * </pre>
     * Notification name: SwNotificationCenter.TransactionStateRestored
     * <table>
     * <tr>
     * <td>Parameter</td>
     * <td>Data type</td>
     * <td>Description</td>
     * </tr>
     * <td>GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS</td>
     * <td>String</td>
     * <td>A list of previously bought items</td>
     * </table>
     */
    public void restorePurchases() {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }
        if (!isIAPReady()) {
            return;
        }

        try {
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method restorePurchasesMethod = swGooglePlayIAPHelperClass.getMethod("restorePurchases");
            restorePurchasesMethod.invoke(swGooglePlayIAPHelperClazzInstance);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * This function asks the Google Play IAP helper to resume purchases.
     */
    public void resumePurchases() {
        // Same readiness rules as the other store calls. Whatever the helper resumes is reported
        // back through the callback notifications.
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }
        if (!isIAPReady()) {
            return;
        }

        try {
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method resumePurchasesMethod = swGooglePlayIAPHelperClass.getMethod("resumePurchases");
            resumePurchasesMethod.invoke(swGooglePlayIAPHelperClazzInstance);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * This function queries the transactions from the Google Play IAP helper.
     *
     * @param shouldIncludeAcknowledgedPurchase whether acknowledged purchases are included
     * @return the transactions as a string, or null if IAP is not ready or the call failed
     */
    public String getQueryTransactions(boolean shouldIncludeAcknowledgedPurchase) {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return null;
        }
        if (!isIAPReady()) {
            return null;
        }

        try {
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method getQueryTransactionsMethod = swGooglePlayIAPHelperClass.getMethod("getQueryTransactions", boolean.class);
            // The helper's result must be a String. Any caught failure falls through to return
            // null.
            return (String) getQueryTransactionsMethod.invoke(swGooglePlayIAPHelperClazzInstance, shouldIncludeAcknowledgedPurchase);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * This function passes the debug flag to the Google Play IAP helper.<br/>
     *
     * @param isDebug boolean field
     */
    public void setIsDebug(boolean isDebug) {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return;
        }

        // Only the instance is required here, not isIAPReady, so the debug flag can be set before
        // payments are authorized.
        if (swGooglePlayIAPHelperClazzInstance == null) {
            SwsdkAPI.debugLog("SWGooglePlayIAPHelper is not initialized.");
            return;
        }

        try {
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method setIsDebugMethod = swGooglePlayIAPHelperClass.getMethod("setIsDebug", boolean.class);
            setIsDebugMethod.invoke(swGooglePlayIAPHelperClazzInstance, isDebug);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * This function returns whether IAP is available or not.
     *
     * @return True/False
     */
    public boolean isIAPReady() {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return false;
        }

        if (swGooglePlayIAPHelperClazzInstance == null) {
            SwsdkAPI.debugLog("SWGooglePlayIAPHelper is not initialized.");
            return false;
        }

        try {
            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Method isAuthorizedForPaymentsMethod = swGooglePlayIAPHelperClass.getMethod("isAuthorizedForPayments");
            // The helper method must return a boolean, which is unboxed here.
            return (Boolean) isAuthorizedForPaymentsMethod.invoke(swGooglePlayIAPHelperClazzInstance);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * This function returns SWIAPConfigItem from SWIAPConfig
     *
     * @param productId Product id as set in config.
     * @return SWIAPConfigItem
     */
    public SWIAPConfig.SWIAPConfigItem getSWIAPConfigItem(String productId) {
        if (!enableHelper) {
            SwsdkAPI.infoLog("IAPHelper is disabled");
            return null;
        }

        // Linear scan in config order. With duplicate product ids, the first item wins. Returns
        // null when nothing matches or no config has been parsed. Does not require isIAPReady.
        if (this.swIAPConfig == null) {
            return null;
        }
        for (SWIAPConfig.SWIAPConfigItem item : this.swIAPConfig.items) {
            if (item.productId.contentEquals(productId)) {
                return item;
            }
        }
        return null;
    }

    //Private Methods
    private void setupIAPCallback(final Activity activity, final Context context, String iapConfig) {
        try {
            // The config is parsed before any reflective lookup. If the helper classes are
            // missing, swIAPConfig is still set, but the held instance stays null, so isIAPReady
            // returns false.
            this.swIAPConfig = new SWIAPConfig(iapConfig);

            Class<?> swGooglePlayIAPHelperClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelper");
            Class<?> swIAPHelperCallbackClass = Class.forName("com.drasano.swsdk.iap.SWGooglePlayIAPHelperCallback");
            ClassLoader classLoader = SWIAPHelper.class.getClassLoader();

            //Get SWGooglePlayIAPHelper getSharedInstance method Reference
            Method getSharedInstanceMethod = swGooglePlayIAPHelperClass.getMethod("getSharedInstance");
            // The object returned by the helper's getSharedInstance becomes the held instance, not
            // the object built by newInstance. newInstance still runs the constructor, so the
            // class needs an accessible no-argument constructor. Without one, the
            // InstantiationException or IllegalAccessException is caught below and the held
            // instance stays null.
            swGooglePlayIAPHelperClazzInstance = getSharedInstanceMethod.invoke(swGooglePlayIAPHelperClass.newInstance());

            // Forward each callback of the Google Play helper as a notification
            Object swIAPCallbackClassProxy = Proxy.newProxyInstance(classLoader, new Class<?>[] { swIAPHelperCallbackClass }, new InvocationHandler() {

                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Argument layout: callbacks with a payload take it at args[0] and the
                    // platform at args[1]. Callbacks without a payload take the platform at
                    // args[0]. Error codes go through toString, so any argument type works, such
                    // as a boxed number. The (String) casts need an actual String.
                    String methodName = method.getName();

                    if (methodName.contentEquals("onInitialized")) {
                        HashMap<String, String> params = new HashMap<>();
                        // Posted when the helper reports it is initialized, with only the
                        // platform.
                        params.put("platform", (String) args[0]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.IAPHelperInitialized, params);
                    } else if (methodName.contentEquals("onBillingSetupFinished")) {
                        HashMap<String, String> params = new HashMap<>();
                        // The billing status argument is converted with toString, so a boxed
                        // boolean arrives as the text "true" or "false".
                        params.put(GOOGLEPLAY_BILLING_SERVICE_STATUS_PARMS, args[0].toString());
                        params.put("platform", (String) args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.BillingSetupFinished, params);
                    } else if (methodName.contentEquals("onBillingServiceDisconnected")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("platform", (String) args[0]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.BillingServiceDisconnected, params);
                    } else if (methodName.contentEquals("onFetchProductsSucceeded")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_FETCH_PRODUCTS_SUCCESSFUL_PARMS, (String) args[0]);
                        params.put("platform", (String) args[1]);

                        // Logs the raw product payload and platform before posting.
                        SwsdkAPI.debugLog("swsdk, onFetchProductsSucceeded called : " + args[0]);
                        SwsdkAPI.debugLog("swsdk, platform : " + args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.FetchProductsSucceeded, params);
                    } else if (methodName.contentEquals("onFetchProductsFailed")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_ERROR_CODE_PARMS, args[0].toString());
                        params.put("platform", (String) args[1]);

                        SwsdkAPI.debugLog("swsdk, onFetchProductsFailed called : " + args[0]);
                        SwsdkAPI.debugLog("swsdk, platform : " + args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.FetchProductsFailed, params);
                    } else if (methodName.contentEquals("onTransactionStatePurchased")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_TRANSACTION_STATE_PURCHASED_PARMS, (String) args[0]);
                        params.put("platform", (String) args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.TransactionStatePurchased, params);
                    } else if (methodName.contentEquals("onTransactionStateFailed")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_ERROR_CODE_PARMS, args[0].toString());
                        params.put("platform", (String) args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.TransactionStateFailed, params);
                    } else if (methodName.contentEquals("onTransactionStateCancelled")) {
                        HashMap<String, String> params = new HashMap<>();
                        // A cancelled transaction carries no error code, only the platform.
                        params.put("platform", (String) args[0]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.TransactionStateCancelled, params);
                    } else if (methodName.contentEquals("onTransactionStateRestored")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_TRANSACTION_STATE_RESTORED_PARMS, (String) args[0]);
                        params.put("platform", (String) args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.TransactionStateRestored, params);
                    } else if (methodName.contentEquals("onConsumeFinished")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_COMSUME_SUCCESSFUL_PARMS, (String) args[0]);
                        params.put("platform", (String) args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.ConsumeFinished, params);
                    } else if (methodName.contentEquals("onConsumeFailed")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_ERROR_CODE_PARMS, args[0].toString());
                        params.put("platform", (String) args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.ConsumeFailed, params);
                    } else if (methodName.contentEquals("onAcknowledgePurchaseFinished")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_ACKNOWLEDGE_SUCCESSFUL_PARMS, (String) args[0]);
                        params.put("platform", (String) args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.AcknowledgePurchaseFinished, params);
                    } else if (methodName.contentEquals("onAcknowledgePurchaseFailed")) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put(GOOGLEPLAY_ERROR_CODE_PARMS, args[0].toString());
                        params.put("platform", (String) args[1]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.AcknowledgePurchaseFailed, params);
                    } else if (methodName.contentEquals("onStoreNotAvailable")) {
                        HashMap<String, String> params = new HashMap<>();
                        // Posted when the store itself is unavailable, with only the platform.
                        params.put("platform", (String) args[0]);
                        SwNotificationCenter.postNotification(context, SwNotificationCenter.NotificationType.StoreNotAvailable, params);
                    }

                    // Every callback, including an unmatched name, returns null, so results from
                    // the callback interface are never used.
                    return null;
                }
            });

            // getDeclaredMethod only finds an initialize declared directly on the helper class,
            // not an inherited one. If none is declared, NoSuchMethodException is caught and only
            // printed, and initialize is never called.
            Method initializeMethod = swGooglePlayIAPHelperClass.getDeclaredMethod("initialize", Activity.class, Context.class, swIAPHelperCallbackClass);
            initializeMethod.invoke(swGooglePlayIAPHelperClazzInstance, activity, context, swIAPCallbackClassProxy);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
