package com.google.android.gms.ads;

/**
 * Ad stand-in (no ad service here): the ad events a listener may take.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
