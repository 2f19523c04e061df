package com.google.android.gms.ads.initialization;

/** Stand-in for AdMob's initialization status (the stand-in has no mediation adapters to list). */
public interface InitializationStatus {
}
