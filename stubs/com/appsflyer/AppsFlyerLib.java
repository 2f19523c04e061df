package com.appsflyer;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

import stublog.StubLog;

/**
 * Stand-in for the AppsFlyer SDK (reached by reflection from AppsflyerHelper): keeps its settings
 * and records the start and each event with its values to StubLog under "AppsFlyer".
 */
public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private String devKey;
    private boolean collectIMEI = true;
    private boolean collectAndroidID = true;
    private boolean debugLog;

    public static synchronized AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void init(String devKey, AppsFlyerConversionListener listener, Context context) {
        // Keeps only the key; the listener and context are ignored, so no attribution callback
        // ever comes, unlike the SDK.
        this.devKey = devKey;
    }

    public void setCollectIMEI(boolean collect) {
        collectIMEI = collect;
    }

    public void setCollectAndroidID(boolean collect) {
        collectAndroidID = collect;
    }

    public void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public void start(Context context) {
        StubLog.add("AppsFlyer", "start devKey=" + devKey + " collectIMEI=" + collectIMEI
                + " collectAndroidID=" + collectAndroidID + " debugLog=" + debugLog);
    }

    public String getSdkVersion() {
        // A fixed text, where the SDK gives its real version.
        return "appsflyer-stand-in";
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        StubLog.add("AppsFlyer", "logEvent " + eventName + " "
                + (eventValues == null ? "{}" : new TreeMap<String, Object>(eventValues)));
    }
}
