package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Facebook Audience Network InterstitialAd (FAN 6 API as the app calls it). No
 * ad ever loads: loadAd reports "No fill" to the config's listener, posted on the main looper,
 * isAdLoaded stays false and show does nothing. destroy drops a report still pending.
 */
public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The options of one load, made by InterstitialAdLoadConfigBuilder.build().
     */
    public static class InterstitialLoadAdConfig {

        private final InterstitialAdListener adListener;

        InterstitialLoadAdConfig(InterstitialAdListener adListener) {
            this.adListener = adListener;
        }
    }

    /**
     * Collects the options of one load.
     */
    public static class InterstitialAdLoadConfigBuilder {

        private InterstitialAdListener adListener;

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.adListener = listener;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(adListener);
        }
    }

    /**
     * Both arguments are ignored here; the real InterstitialAd uses the context and placementId to
     * request an ad for that placement.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        final InterstitialAdListener listener = config.adListener;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(InterstitialAd.this, new AdError("No fill"));
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Always false: no ad ever loads.
     */
    public boolean isAdLoaded() {
        return false;
    }

    /**
     * False: an ad that never loaded has not been invalidated either.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * Shows nothing and returns false, as for an ad that is not loaded.
     */
    public boolean show() {
        return false;
    }
}
