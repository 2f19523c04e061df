package com.google.android.gms.ads.rewarded;

/** Stand-in for AdMob's reward (amount and type are set per ad unit in the AdMob console). */
public interface RewardItem {
    int getAmount();

    String getType();
}
