package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

import stublog.StubLog;

/**
 * Stand-in for AdMob's rewarded ad (the ad network is not rebuilt). A load with an ad unit id
 * succeeds, one without fails; showing plays "showed, reward earned, dismissed" at once. Callbacks
 * are posted to the main looper and recorded in StubLog under "AdMob".
 */
public class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, final String adUnitId, AdRequest adRequest,
                            final RewardedAdLoadCallback loadCallback) {
        post(new Runnable() {
            @Override
            public void run() {
                // Any non-empty id loads without a network request; the SDK can also fail for no
                // fill or network errors.
                if (adUnitId == null || adUnitId.isEmpty()) {
                    StubLog.add("AdMob", "load failed: no ad unit id");
                    loadCallback.onAdFailedToLoad(new LoadAdError("Invalid request: missing ad unit id"));
                } else {
                    StubLog.add("AdMob", "loaded " + adUnitId);
                    loadCallback.onAdLoaded(new RewardedAd(adUnitId));
                }
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    public void show(Activity activity, final OnUserEarnedRewardListener rewardListener) {
        post(new Runnable() {
            @Override
            public void run() {
                StubLog.add("AdMob", "showed " + adUnitId);
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdShowedFullScreenContent();
                }
            }
        });
        // The reward always follows showing, at 1 coins for every unit; the SDK grants it only
        // after enough viewing, with the unit's set amount and type.
        post(new Runnable() {
            @Override
            public void run() {
                StubLog.add("AdMob", "reward 1 coins " + adUnitId);
                rewardListener.onUserEarnedReward(new RewardItem() {
                    public int getAmount() {
                        return 1;
                    }

                    public String getType() {
                        return "coins";
                    }
                });
            }
        });
        post(new Runnable() {
            @Override
            public void run() {
                StubLog.add("AdMob", "dismissed " + adUnitId);
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdDismissedFullScreenContent();
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
