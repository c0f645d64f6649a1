/*
 * Stand-in for the Google Mobile Ads listener of banners and interstitials:
 * a() is loaded, c() is closed.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }

    public void c() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
