package com.google.firebase.crashlytics;

import stublog.StubLog;

/**
 * Stand-in for Firebase Crashlytics (crash reporting service): non-fatal reports and the user id
 * they carry are recorded in StubLog under "Crashlytics".
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void recordException(Throwable throwable) {
        StubLog.add("Crashlytics", "non-fatal " + throwable.getMessage() + " user=" + userId);
    }

    public void setUserId(String id) {
        userId = id;
        StubLog.add("Crashlytics", "user " + id);
    }
}
