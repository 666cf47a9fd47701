package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Facebook Audience Network banner AdView (FAN 6 API as the app calls it): an
 * empty view that can be added to a layout. No ad ever fills it: loadAd reports "No fill" to the
 * config's listener, if any, posted on the main looper. destroy drops a report still pending.
 */
public class AdView extends RelativeLayout implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The options of one load, made by AdViewLoadConfigBuilder.build().
     */
    public static class AdViewLoadConfig {

        private final AdListener adListener;

        AdViewLoadConfig(AdListener adListener) {
            this.adListener = adListener;
        }
    }

    /**
     * Collects the options of one load.
     */
    public static class AdViewLoadConfigBuilder {

        private AdListener adListener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(adListener);
        }
    }

    /**
     * placementId and adSize are ignored here; the real AdView uses them to request a banner of
     * that size for that placement.
     */
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        final AdListener listener = config.adListener;
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(AdView.this, new AdError("No fill"));
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
