/*
 * Stand-in for the Google Mobile Ads rewarded video. Showing a loaded one opens it, grants the
 * reward and closes it; it then needs a new load.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedVideoAd {
    private final Context context;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public RewardedVideoAd(Context context) {
        this.context = context;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        request.deliver(context, () -> {
            loaded = true;
            listener.a();
        }, errorCode -> listener.onRewardedVideoAdFailedToLoad(errorCode));
    }

    /** Tells whether an ad is loaded. */
    public boolean a() {
        return loaded;
    }

    /** Shows the loaded ad. */
    public void b() {
        if (!loaded) {
            return;
        }
        loaded = false;
        // No video plays here: b(), c(), the reward and d() all come in one posted task, where the
        // real ad spreads them over playback.
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.b();
            listener.c();
            listener.onRewarded(new RewardItem());
            listener.d();
        });
    }
}
