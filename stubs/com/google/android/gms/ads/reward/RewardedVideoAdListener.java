/*
 * Stand-in for the Google Mobile Ads rewarded video listener: a() loaded, b() opened, c() started,
 * d() closed, e() left the application.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {

    void a();

    void b();

    void c();

    void d();

    void e();

    void onRewarded(RewardItem rewardItem);

    void onRewardedVideoAdFailedToLoad(int errorCode);
}
