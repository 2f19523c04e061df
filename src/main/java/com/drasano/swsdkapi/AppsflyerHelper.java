/*
 * Wraps the AppsFlyer SDK through reflection so the app runs whether or not the SDK is linked in.
 * appsflyer_init must be called first with the Application: it fetches the AppsFlyerLib singleton,
 * initialises it with the dev key from SwsdkAPI, turns off IMEI and Android ID collection, sets
 * debug logging, starts it, and only then sets the shared isInitSuccess flag. The three fixed
 * track methods each build a map of AppsFlyer event values and pass it to
 * trackCustomEventWithValue, the one place that calls AppsFlyerLib.logEvent. Events sent before
 * init or while disabled are logged and dropped.
 */
package com.drasano.swsdkapi;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class AppsflyerHelper {
    /**
     * Static and shared; clearing it through disableHelper makes init and every track method
     * return early and getSdkVersion report "disabled".
     */
    public static boolean enableHelper = true;
    /**
     * Read only inside appsflyer_init, to enable SDK debug logging outside debug builds.
     */
    public static boolean isForceLogging = false;
    private static boolean isInitSuccess = false;

    public static void disableHelper() {
        enableHelper = false;
    }

    /**
     * Takes the Application rather than an Activity and passes its application context to both
     * init and start.
     */
    public static void appsflyer_init(Application app) {
        SwsdkAPI.infoLog("AppsflyerHelper:appsflyerInit");

        if (!enableHelper) {
            SwsdkAPI.infoLog("AppsflyerHelper is disabled");
            return;
        }

        if (SwsdkAPI.getAppsFlyerDevKey() == null) {
            SwsdkAPI.infoLog("AppsflyerHelper:AppsFlyerDevKey is null! return");
            return;
        }

        try {
            Class appsFlyerLibClass = Class.forName("com.appsflyer.AppsFlyerLib");
            Class conversionListenerClass = Class.forName("com.appsflyer.AppsFlyerConversionListener");

            Method appsflyer_getInstance = appsFlyerLibClass.getMethod("getInstance");
            Object appsflyer = appsflyer_getInstance.invoke(null);

            Method appsflyer_init = appsFlyerLibClass.getMethod("init", new Class[] {String.class, conversionListenerClass, Context.class});
            // The conversion listener argument is null, so no conversion data callback is
            // registered; the Class array still has to name the listener type to find this
            // overload.
            appsflyer_init.invoke(appsflyer, SwsdkAPI.getAppsFlyerDevKey(), null, app.getApplicationContext());

            // IMEI and Android ID collection and debug logging are configured after init and
            // before start, which is the last SDK call here.
            Method appsflyer_setCollectIMEI = appsFlyerLibClass.getMethod("setCollectIMEI", new Class[] {boolean.class});
            appsflyer_setCollectIMEI.invoke(appsflyer, false);

            Method appsflyer_setCollectAndroidID = appsFlyerLibClass.getMethod("setCollectAndroidID", new Class[] {boolean.class});
            appsflyer_setCollectAndroidID.invoke(appsflyer, false);

            Method appsflyer_setDebugLog = appsFlyerLibClass.getMethod("setDebugLog", new Class[] {boolean.class});
            appsflyer_setDebugLog.invoke(appsflyer, SwsdkAPI.isDebug || isForceLogging);

            Method appsflyer_start = appsFlyerLibClass.getMethod("start", new Class[] {Context.class});
            appsflyer_start.invoke(appsflyer, app.getApplicationContext());

            // Set only when every call above completed; a null dev key or any thrown exception
            // leaves it false, so all later events are dropped.
            isInitSuccess = true;
        } catch (ClassNotFoundException e) {
            SwsdkAPI.infoLog("No Sdk detected: AppsflyerHelper class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the Adjust helper, this does not check isInitSuccess: when enabled it queries the
     * singleton even before init, returning "Missing SDK" only if a reflective step throws.
     */
    public static String getSdkVersion() {
        String sdkVersion;

        if (!enableHelper) {
            sdkVersion = "disabled";
        } else {
            try {
                Class appsFlyerLibClass = Class.forName("com.appsflyer.AppsFlyerLib");

                Method appsflyer_getInstance = appsFlyerLibClass.getMethod("getInstance");
                Object appsflyer = appsflyer_getInstance.invoke(null);

                Method appsflyer_getSdkVersion = appsFlyerLibClass.getMethod("getSdkVersion");
                sdkVersion = (String) appsflyer_getSdkVersion.invoke(appsflyer);

            } catch (Exception e) {
                sdkVersion = "Missing SDK";
            }
        }

        return sdkVersion;
    }

    public static void trackTutorialCompletion(Context ctx) {
        // Before init, the error lines appear only when a non-empty dev key is configured;
        // otherwise the call is silently dropped.
        if (!isInitSuccess) {
            if (SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackTutorialCompletion");
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackTutorialCompletion");

        if (!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        // Sends "af_tutorial_completion" with the single value af_success=true;
        // trackCustomEventWithValue repeats the init and enable checks, so its own debug line is
        // logged as well.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_success", true);

        trackCustomEventWithValue(ctx, "af_tutorial_completion", eventValue);
    }

    public static void trackLevelAchieved(Context ctx, int level) {
        if (!isInitSuccess) {
            if (SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackLevelAchieved:" + level);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackLevelAchieved:" + level);

        if (!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        // For trackLevelAchieved(ctx, 5) the event "af_level_achieved" carries {af_level=5,
        // af_score=0}; the score is always zero.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_level", level);
        eventValue.put("af_score", 0);

        trackCustomEventWithValue(ctx, "af_level_achieved", eventValue);
    }

    public static void trackIapPurchase(Context ctx, String iap_code, double iap_price, String iap_currency) {
        if (!isInitSuccess) {
            if (SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackIapPurchase:" + iap_code + " " + iap_price + " " + iap_currency);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackIapPurchase:" + iap_code + " " + iap_price + " " + iap_currency);

        if (!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        // iap_code fills both af_content_type and af_content_id and the price is boxed to a
        // Double, e.g. ("gems_100", 0.99, "USD") sends "af_purchase" with af_revenue=0.99, both
        // content fields "gems_100" and af_currency="USD".
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_revenue", iap_price);
        eventValue.put("af_content_type", iap_code);
        eventValue.put("af_content_id", iap_code);
        eventValue.put("af_currency", iap_currency);

        trackCustomEventWithValue(ctx, "af_purchase", eventValue);
    }

    /**
     * Public entry point for any event name and also the sink for the three wrappers above, so a
     * change to gating or error handling here affects all of them.
     */
    public static void trackCustomEventWithValue(Context ctx, String eventName, Map<String, Object> eventValue) {
        if (!isInitSuccess) {
            if (SwsdkAPI.getAppsFlyerDevKey() != null && SwsdkAPI.getAppsFlyerDevKey().length() > 0) {
                SwsdkAPI.debugLog("AppsflyerHelper:trackCustomEventWithValue:" + eventName + " " + eventValue);
                SwsdkAPI.errorLog("Error:AppsflyerHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AppsflyerHelper:trackCustomEventWithValue:" + eventName + " " + eventValue);

        if (!enableHelper) {
            SwsdkAPI.debugLog("AppsflyerHelper is disabled");
            return;
        }

        try {
            Class appsFlyerLibClass = Class.forName("com.appsflyer.AppsFlyerLib");

            Method appsflyer_getInstance = appsFlyerLibClass.getMethod("getInstance");
            Object appsflyer = appsflyer_getInstance.invoke(null);

            // logEvent is looked up by the Map interface type, so any Map implementation can be
            // passed; the map is handed on here without being copied.
            Method appsflyer_logEvent = appsFlyerLibClass.getMethod("logEvent", new Class[] { Context.class, String.class, Map.class });
            appsflyer_logEvent.invoke(appsflyer, ctx, eventName, eventValue);

        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: AppsflyerHelper class not found");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
