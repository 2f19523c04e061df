package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for Play services' advertising id lookup: the device's advertising id is a random UUID
 * made on the first lookup and kept for the process.
 */
public class AdvertisingIdClient {
    private static String deviceAdId;

    public static synchronized Info getAdvertisingIdInfo(Context context) {
        if (deviceAdId == null) {
            deviceAdId = UUID.randomUUID().toString();
        }
        return new Info(deviceAdId);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
