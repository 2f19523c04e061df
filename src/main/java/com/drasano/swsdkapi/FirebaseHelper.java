/*
 * Sends analytics events to Firebase Analytics, guarded by the static enableHelper flag.
 * firebase_init only obtains the instance. The three log helpers build standard events and all
 * pass them through logEventWithValue, which drops the event when the flag is off.
 */
package com.drasano.swsdkapi;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Sends the SDK's analytics events to Firebase Analytics. Push token and topics are in
 * module.FirebaseFcmHelper.
 */
public class FirebaseHelper {
    /**
     * This flag is read on every call, so clearing it later stops all further events.
     */
    public static boolean enableHelper = true;

    public static void firebase_init(Context ctx) {
        SwsdkAPI.infoLog("FirebaseHelper:firebase_init");
        if (!enableHelper) {
            SwsdkAPI.infoLog("FirebaseHelper is disabled");
            return;
        }
        FirebaseAnalytics.getInstance(ctx);
    }

    public static void logLogin(Context ctx) {
        logEventWithValue(ctx, FirebaseAnalytics.Event.LOGIN, null);
    }

    public static void logTutorialComplete(Context ctx) {
        logEventWithValue(ctx, FirebaseAnalytics.Event.TUTORIAL_COMPLETE, null);
    }

    public static void logLevelUp(Context ctx, int level, String levelType) {
        Bundle bundle = new Bundle();
        // The level is stored as a long under the standard LEVEL parameter; level_type is a custom
        // key.
        bundle.putLong(FirebaseAnalytics.Param.LEVEL, level);
        bundle.putString("level_type", levelType);
        logEventWithValue(ctx, FirebaseAnalytics.Event.LEVEL_UP, bundle);
    }

    public static void logEventWithValue(Context ctx, String eventName, Bundle bundle) {
        SwsdkAPI.debugLog("FirebaseHelper:logEvent:" + eventName);
        if (!enableHelper) {
            SwsdkAPI.debugLog("FirebaseHelper is disabled");
            return;
        }
        FirebaseAnalytics.getInstance(ctx).logEvent(eventName, bundle);
    }
}
