package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network AdSize: names the banner size asked for. No ad is
 * ever laid out by the stand-in, so it carries no dimensions.
 */
public class AdSize {

    /**
     * A banner 50dp high, as wide as its container.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();

    private AdSize() {
    }
}
