/*
 * Bridges the app to the Adjust SDK entirely through reflection, so the SDK is an optional
 * dependency: if its classes are absent, each call logs "No Sdk detected" and returns instead of
 * failing. adjust_init must run first; it builds an AdjustConfig from the app token supplied by
 * SwsdkAPI, optionally turns on verbose logging and an app secret, calls Adjust.onCreate, and only
 * then sets isInitSuccess. onResume, onPause and the two track methods check the static flags
 * isInitSuccess and enableHelper, which are shared across the process, and do nothing beyond
 * logging while either is false. Reflective failures are caught inside each method and printed or
 * logged.
 */
package com.drasano.swsdkapi;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AdjustHelper {
    /**
     * Public and static, so any caller can flip it; adjust_init, onResume, onPause and both track
     * methods return early while it is false, and getSdkVersion reports "disabled".
     */
    public static boolean enableHelper = true;
    /**
     * When true, verbose Adjust logging is turned on during adjust_init even if SwsdkAPI.isDebug
     * is false; it is read only inside adjust_init, so setting it after init does not change the
     * logging level.
     */
    public static boolean isForceLogging = false;
    /**
     * Set only at the end of a fully successful adjust_init; every later call checks it so the
     * Adjust SDK is not driven before Adjust.onCreate has run.
     */
    private static boolean isInitSuccess = false;

    /**
     * Only clears enableHelper; isInitSuccess stays as it was, so a helper disabled after init
     * reports "disabled" and stops forwarding events.
     */
    public static void disableHelper() {
        enableHelper = false;
    }

    public static void adjust_init(Context ctx) {
        SwsdkAPI.infoLog("AdjustHelper:adjust_init");

        if (!enableHelper) {
            SwsdkAPI.infoLog("AdjustHelper is disabled");
            return;
        }

        // A null token skips init without setting isInitSuccess, which makes every later event
        // call a no-op.
        if (SwsdkAPI.getAdjustAppToken() == null) {
            SwsdkAPI.infoLog("AdjustHelper:AdjustAppToken is null! return");
            return;
        }

        try {
            Class adjustConfigClass = Class.forName("com.adjust.sdk.AdjustConfig");
            Class adjustClass = Class.forName("com.adjust.sdk.Adjust");

            // The three-argument AdjustConfig constructor receives the context, the app token and
            // the environment name; the environment here is fixed to "production" whatever the
            // debug setting.
            Constructor adjustConfigConstructor = adjustConfigClass.getConstructor(Context.class, String.class, String.class);
            Object adjustConfig = adjustConfigConstructor.newInstance(ctx, SwsdkAPI.getAdjustAppToken(), "production");

            if (SwsdkAPI.isDebug || isForceLogging) {

                // The config's logger is a private field, so it is read with setAccessible rather
                // than through a public method.
                Field f = adjustConfigClass.getDeclaredField("logger");
                f.setAccessible(true);
                Object logger = f.get(adjustConfig);

                Class loggerClass = Class.forName("com.adjust.sdk.Logger");
                Class logLevelClass  = Class.forName("com.adjust.sdk.LogLevel");

                // Enum.valueOf resolves the VERBOSE constant by name because LogLevel is only
                // known at run time.
                Enum VERBOSE = Enum.valueOf(logLevelClass, "VERBOSE");
                Method adjust_setLogLevel = loggerClass.getMethod("setLogLevel", new Class[] {logLevelClass, boolean.class });
                adjust_setLogLevel.invoke(logger, VERBOSE, false);
            }

            // The secret is applied only when the id is present; all five values are parsed as
            // longs, so a missing or non-numeric part throws NumberFormatException, which lands in
            // the generic catch and leaves isInitSuccess false.
            if (SwsdkAPI.getAdjustAppSercetId() != null) {
                Method setAppSecret = adjustConfigClass.getMethod("setAppSecret", long.class, long.class, long.class, long.class, long.class);
                setAppSecret.invoke(adjustConfig,
                        Long.parseLong(SwsdkAPI.getAdjustAppSercetId()),
                        Long.parseLong(SwsdkAPI.getAdjustAppSercetInfo1()),
                        Long.parseLong(SwsdkAPI.getAdjustAppSercetInfo2()),
                        Long.parseLong(SwsdkAPI.getAdjustAppSercetInfo3()),
                        Long.parseLong(SwsdkAPI.getAdjustAppSercetInfo4()));
            }

            // onCreate is static, hence the null receiver; it runs last so the config already
            // carries the logger level and secret.
            Method adjust_onCreate = adjustClass.getMethod("onCreate", new Class[] {adjustConfigClass});
            adjust_onCreate.invoke(null, adjustConfig);

            // Reached only if no call above threw.
            isInitSuccess = true;
        } catch (ClassNotFoundException e) {
            SwsdkAPI.infoLog("No Sdk detected: AdjustHelper: Class not found");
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
     * Returns "disabled" both when the helper is off and when init has not succeeded, "Missing
     * SDK" if any reflective step throws, and otherwise the string from the static
     * Adjust.getSdkVersion.
     */
    public static String getSdkVersion() {
        String sdkVersion;
        if (!enableHelper) {
            sdkVersion = "disabled";
        } else if (!isInitSuccess) {
            sdkVersion = "disabled";
        } else {
            try {
                Class adjustClass = Class.forName("com.adjust.sdk.Adjust");
                Method adjust_getSdkVersion = adjustClass.getMethod("getSdkVersion");
                sdkVersion = (String) adjust_getSdkVersion.invoke(null);
            } catch (Exception e) {
                sdkVersion = "Missing SDK";
            }
        }

        return sdkVersion;
    }

    /**
     * Forwards a resume to the static Adjust.onResume only after a successful init, so calling it
     * before init does nothing.
     */
    public static void onResume() {
        SwsdkAPI.debugLog("AdjustHelper:onResume");

        if (!enableHelper) {
            SwsdkAPI.debugLog("AdjustHelper is disabled");
            return;
        }

        if (!isInitSuccess) {
            return;
        }

        try {
            Class adjustClass = Class.forName("com.adjust.sdk.Adjust");
            Method onResume = adjustClass.getMethod("onResume");
            onResume.invoke(null);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: AdjustHelper: Class not found");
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
     * Mirror of onResume for Adjust.onPause, with the same gating on enableHelper and
     * isInitSuccess.
     */
    public static void onPause() {
        SwsdkAPI.debugLog("AdjustHelper:onPause");

        if (!enableHelper) {
            SwsdkAPI.debugLog("AdjustHelper is disabled");
            return;
        }

        if (!isInitSuccess) {
            return;
        }

        try {
            Class adjustClass = Class.forName("com.adjust.sdk.Adjust");
            Method onPause = adjustClass.getMethod("onPause");
            onPause.invoke(null);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: AdjustHelper: Class not found");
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
     * Creates an AdjustEvent whose constructor takes the event name as its token and sends it
     * through the static Adjust.trackEvent.
     */
    public static void trackEvent(String eventname) {

        // Before init, the error is logged only when a non-empty app token is configured, so apps
        // that never set up Adjust stay silent; the event is dropped either way, not queued.
        if (!isInitSuccess) {
            if (SwsdkAPI.getAdjustAppToken() != null && SwsdkAPI.getAdjustAppToken().length() > 0) {
                SwsdkAPI.debugLog("AdjustHelper:trackEvent:" + eventname);
                SwsdkAPI.errorLog("Error:AdjustHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AdjustHelper:trackEvent:" + eventname);

        // This check follows the init check, so after disableHelper the debug line above is still
        // written before returning.
        if (!enableHelper) {
            SwsdkAPI.debugLog("AdjustHelper is disabled");
            return;
        }

        try {
            Class adjustEventClass = Class.forName("com.adjust.sdk.AdjustEvent");
            Class adjustClass = Class.forName("com.adjust.sdk.Adjust");

            Constructor adjustEventConstructor = adjustEventClass.getConstructor(String.class);
            Object adjustEvent = adjustEventConstructor.newInstance(eventname);//event code

            Method trackEvent = adjustClass.getMethod("trackEvent", new Class[] {adjustEventClass });
            trackEvent.invoke(null, adjustEvent);
        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: AdjustHelper: Class not found");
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
     * Same flow as trackEvent, with iap_code used as the event token and setRevenue attaching
     * amount and currency, e.g. trackRevenueEvent(code, 4.99, "USD") sends one event carrying
     * revenue 4.99 in USD.
     */
    public static void trackRevenueEvent(String iap_code, double iap_price, String iap_currency) {
        if (!isInitSuccess) {
            if (SwsdkAPI.getAdjustAppToken() != null && SwsdkAPI.getAdjustAppToken().length() > 0) {
                SwsdkAPI.debugLog("AdjustHelper:trackRevenueEvent:" + iap_code + " " + iap_price + " " + iap_currency);
                SwsdkAPI.errorLog("Error:AdjustHelper is not init!!");
                SwsdkAPI.errorLog("Error:please log event after SWSDK init success callback!!");
            }

            return;
        }

        SwsdkAPI.debugLog("AdjustHelper:trackRevenueEvent:" + iap_code + " " + iap_price + " " + iap_currency);

        if (!enableHelper) {
            SwsdkAPI.debugLog("AdjustHelper is disabled");
            return;
        }

        try {
            Class adjustEventClass = Class.forName("com.adjust.sdk.AdjustEvent");
            Class adjustClass = Class.forName("com.adjust.sdk.Adjust");

            Constructor adjustEventConstructor = adjustEventClass.getConstructor(String.class);
            Object adjustEvent = adjustEventConstructor.newInstance(iap_code);//event code

            // setRevenue is looked up with a primitive double parameter; Method.invoke unboxes the
            // autoboxed iap_price to match it.
            Method setRevenue = adjustEventClass.getMethod("setRevenue", new Class[] { double.class, String.class });
            setRevenue.invoke(adjustEvent, iap_price, iap_currency);

            Method trackEvent = adjustClass.getMethod("trackEvent", new Class[] {adjustEventClass });
            trackEvent.invoke(null, adjustEvent);

        } catch (ClassNotFoundException e) {
            SwsdkAPI.debugLog("No Sdk detected: AdjustHelper: Class not found");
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
