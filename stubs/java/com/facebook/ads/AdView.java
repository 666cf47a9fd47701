package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/**
 * Stand-in for the Facebook Audience Network banner AdView (FAN 6 API as the app calls it): an
 * empty view that can be added to a layout. No ad ever fills it: loadAd reports "No fill" to the
 * listener given so far, if any, posted on the main looper.
 */
public class AdView extends RelativeLayout implements Ad {

    private AdListener adListener;

    /**
     * Collects load options. withAdListener takes effect on the view at once, so it reaches the
     * next loadAd.
     */
    public class AdViewLoadConfigBuilder {

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            AdView.this.adListener = listener;
            return this;
        }
    }

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd() {
        final AdListener listener = adListener;
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(AdView.this, new AdError("No fill"));
            }
        });
    }
}
