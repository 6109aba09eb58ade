package com.startapp.sdk.adsbase;

import android.content.Context;

/** Stand-in for the ad SDK, which no registry here serves: it shows no ads and does nothing. */
public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
