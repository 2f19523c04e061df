package com.drasano.swsdkapi;

import android.app.Application;

/**
 * The app's Application (named in the manifest): starts the SDK with sdk_init before any activity.
 */
public class SwsdkApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        SwsdkAPI.sdk_init(this);
    }
}
