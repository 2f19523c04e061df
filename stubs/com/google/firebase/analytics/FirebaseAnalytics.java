package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeSet;

import stublog.StubLog;

/**
 * Stand-in for Firebase Analytics: one instance per process that records each event it is given
 * (name and parameters) to StubLog under "FirebaseAnalytics".
 */
public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String LOGIN = "login";
        public static final String TUTORIAL_COMPLETE = "tutorial_complete";
        public static final String LEVEL_UP = "level_up";
    }

    public static final class Param {
        public static final String LEVEL = "level";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Records any name as given and sends nothing, without the SDK's checks on event name length
     * and reserved names.
     */
    public void logEvent(String name, Bundle params) {
        StringBuilder text = new StringBuilder("logEvent " + name + " {");
        if (params != null) {
            for (String key : new TreeSet<String>(params.keySet())) {
                if (text.charAt(text.length() - 1) != '{') text.append(", ");
                text.append(key).append('=').append(params.get(key));
            }
        }
        StubLog.add("FirebaseAnalytics", text.append('}').toString());
    }
}
