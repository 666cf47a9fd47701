package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network AdError: the reason a load failed, as handed to
 * AdListener.onError.
 */
public class AdError {

    private final String errorMessage;

    public AdError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
