/*
 * Stand-in for the Google Mobile Ads SDK entry point, under the obfuscated names the app calls.
 * The ad service is not rebuilt: ads load from the device's network state and show nothing real.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MobileAds {

    /** Initialises the SDK for the given app id. */
    public static void a(Context context, String appId) {
        Log.v("Ads", "initialised for " + appId);
    }

    /** Gives the rewarded video ad of this context. */
    public static RewardedVideoAd a(Context context) {
        // Each call makes a new object with its own load state; the real SDK gives one shared
        // instance.
        return new RewardedVideoAd(context);
    }
}
