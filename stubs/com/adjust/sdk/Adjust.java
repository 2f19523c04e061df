package com.adjust.sdk;

import stublog.StubLog;

/**
 * Stand-in for the Adjust SDK entry point (reached by reflection from AdjustHelper): records the
 * start, lifecycle calls and tracked events to StubLog under "Adjust".
 */
public class Adjust {
    public static void onCreate(AdjustConfig adjustConfig) {
        StubLog.add("Adjust", "onCreate token=" + adjustConfig.appToken + " environment=" + adjustConfig.environment
                + " logLevel=" + adjustConfig.logger.logLevel + (adjustConfig.secretId != 0 ? " secretId=" + adjustConfig.secretId : ""));
    }

    public static String getSdkVersion() {
        return "adjust-stand-in";
    }

    public static void onResume() {
        StubLog.add("Adjust", "onResume");
    }

    public static void onPause() {
        StubLog.add("Adjust", "onPause");
    }

    public static void trackEvent(AdjustEvent event) {
        StubLog.add("Adjust", "trackEvent " + event.eventToken
                + (event.currency != null ? " revenue=" + event.revenue + " " + event.currency : ""));
    }
}
