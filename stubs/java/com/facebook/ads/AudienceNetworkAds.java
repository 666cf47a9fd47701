package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK entry point (FAN 6 API as the app calls it):
 * there is no ads service to start, so initialisation does nothing.
 */
public class AudienceNetworkAds {

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        // Nothing to set up: the stand-in never contacts an ads service.
    }
}
