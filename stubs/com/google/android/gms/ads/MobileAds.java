package com.google.android.gms.ads;

import android.content.Context;

/**
 * Ad stand-in (no ad service here): nothing to initialise.
 */
public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
