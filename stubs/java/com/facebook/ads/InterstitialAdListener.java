package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network InterstitialAdListener: AdListener plus the
 * full-screen display callbacks, which the stand-in never calls.
 */
public interface InterstitialAdListener extends AdListener {

    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
