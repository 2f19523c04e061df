package com.facebook;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the Facebook SDK's settings: the application id (manifest meta-data
 * com.facebook.sdk.ApplicationId) and name (its label), read from the running app, or null.
 */
public final class FacebookSdk {
    private FacebookSdk() {
    }

    public static String getApplicationId() {
        ApplicationInfo ai = appInfo();
        return ai == null || ai.metaData == null ? null : ai.metaData.getString("com.facebook.sdk.ApplicationId");
    }

    public static String getApplicationName() {
        Application app = app();
        return app == null ? null : app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    private static ApplicationInfo appInfo() {
        Application app = app();
        try {
            return app == null ? null : app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The running application, as the real SDK gets it from its init provider. */
    private static Application app() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
