/*
 * Sends the SDK's results as broadcasts that only this app receives. Each NotificationType maps to
 * one action string built from the class name. addObserver registers a receiver for one type, and
 * postNotification sends to that action. Each info entry becomes a string extra, so receivers read
 * values with getStringExtra. Receivers stay registered until removeObserver is called with the
 * same context.
 */
package com.drasano.swsdkapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts the SDK's results as broadcasts that stay inside the app: one action per notification
 * type, and the info map's entries as string extras.
 */
public class SwNotificationCenter {

    public enum NotificationType {
        SdkInitSuccess, SdkInitFail,
        SdkReceivePushMsg, SdkAutoFcmToken, SdkManualFcmToken, SdkManualFcmTokenFail,
        LoginInitSuccess, LoginInitFail, LoginGetUserSuccess, LoginGetUserFail,
        LoginNewUserSuccess, LoginNewUserFail, LoginRestoreUserSuccess, LoginRestoreUserFail,
        LogFtueSuccess, LogFtueFail, LogIapPurchaseSuccess, LogIapPurchaseFail,
        LogLevelSuccess, LogLevelFail, LogTutorialCompleteSuccess, LogTutorialCompleteFail,
        LogViPurchaseSuccess, LogViPurchaseFail,
        IAPHelperInitialized, BillingSetupFinished, BillingServiceDisconnected,
        FetchProductsSucceeded, FetchProductsFailed,
        TransactionStatePurchased, TransactionStateFailed, TransactionStateCancelled, TransactionStateRestored,
        ConsumeFinished, ConsumeFailed, AcknowledgePurchaseFinished, AcknowledgePurchaseFailed,
        StoreNotAvailable
    }

    private static String action(NotificationType type) {
        // For example, SdkInitSuccess gives
        // "com.drasano.swsdkapi.SwNotificationCenter.SdkInitSuccess".
        return SwNotificationCenter.class.getName() + "." + type.name();
    }

    public static void addObserver(Context context, NotificationType type, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(action(type));
        // RECEIVER_NOT_EXPORTED exists from API 33 on and keeps broadcasts from other apps away
        // from the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void removeObserver(Context context, BroadcastReceiver receiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException.
            // Catching it lets this be called twice without harm.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered (any more): nothing to remove
        }
    }

    public static void postNotification(Context context, NotificationType type, HashMap<String, String> info) {
        Intent intent = new Intent(action(type));
        // Setting the package limits delivery to this app's own receivers.
        intent.setPackage(context.getPackageName());
        // A null info map sends the broadcast with no extras.
        if (info != null) {
            for (Map.Entry<String, String> entry : info.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.sendBroadcast(intent);
    }
}
