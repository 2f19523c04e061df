package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import stublog.StubLog;

/** Stand-in for the Google Mobile Ads SDK entry point: initialization completes on the main looper. */
public class MobileAds {
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        StubLog.add("AdMob", "initialize " + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Completes right after posting with a status that lists no adapters, where the
                // SDK reports each adapter's state.
                listener.onInitializationComplete(new InitializationStatus() {
                });
            }
        });
    }
}
