package com.google.android.gms.ads;

/** Stand-in for AdMob's ad request (no targeting options are used by the app). */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
