package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network AdListener: the callbacks of one ad. With the
 * stand-in only onError is ever called, with a "No fill" error.
 */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
