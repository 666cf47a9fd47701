package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network Ad type: the ad handed to listener callbacks,
 * implemented by AdView and InterstitialAd.
 */
public interface Ad {
}
