package com.google.android.gms.ads;

/**
 * Ad stand-in (no ad service here): a request carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
