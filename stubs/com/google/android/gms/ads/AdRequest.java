/*
 * Stand-in for the Google Mobile Ads ad request. A load answers later on the main thread, never
 * inside the call: loaded when the device has a network connection, else failed with a network error.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.function.IntConsumer;

public class AdRequest {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** Answers this request on the main thread with loaded, or failed and its error code. */
    public void deliver(Context context, Runnable loaded, IntConsumer failed) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Only the network state decides the answer here; the real SDK asks its ad servers and can
        // also fail with no fill.
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (online) {
                loaded.run();
            } else {
                failed.accept(ERROR_CODE_NETWORK_ERROR);
            }
        });
    }

    public static class Builder {
        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
