/*
 * Stand-in for the Google Mobile Ads reward that a rewarded video grants.
 */
package com.google.android.gms.ads.reward;

/**
 * Holds no type or amount, unlike the real reward item.
 */
public class RewardItem {
}
