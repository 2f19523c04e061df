package com.helpshift.support;

import android.app.Activity;

import com.helpshift.Core;

import stublog.StubLog;

/**
 * Stand-in for Helpshift's support screens: records each FAQ or conversation screen the app opens,
 * with its options, to StubLog under "Helpshift".
 */
public class Support implements Core.ApiProvider {
    public static String libraryVersion = "helpshift-stand-in";
    private static Support instance;

    public static synchronized Support getInstance() {
        if (instance == null) {
            instance = new Support();
        }
        return instance;
    }

    public static void showFAQs(Activity activity, ApiConfig config) {
        StubLog.add("Helpshift", "showFAQs " + activity.getClass().getSimpleName() + " enableContactUs=" + config.enableContactUs);
    }

    public static void showConversation(Activity activity, ApiConfig config) {
        StubLog.add("Helpshift", "showConversation " + activity.getClass().getSimpleName() + " metadata="
                + (config.metadata == null ? "{}" : config.metadata.values));
    }
}
