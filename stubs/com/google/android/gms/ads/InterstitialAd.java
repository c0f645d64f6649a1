/*
 * Stand-in for the Google Mobile Ads interstitial. Showing a loaded one closes it at once,
 * as if the person closed it; it then needs a new load.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
    private final Context context;
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        request.deliver(context, () -> {
            loaded = true;
            adListener.a();
        }, errorCode -> adListener.onAdFailedToLoad(errorCode));
    }

    /** Shows the interstitial when it is loaded. */
    public void a() {
        if (!loaded) {
            Log.v("Ads", "interstitial " + adUnitId + " not loaded");
            return;
        }
        loaded = false;
        Log.v("Ads", "interstitial " + adUnitId + " shown");
        // Nothing appears and c() is posted at once, where the real interstitial waits until the
        // person closes it.
        new Handler(Looper.getMainLooper()).post(() -> adListener.c());
    }
}
