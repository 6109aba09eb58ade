package com.startapp.sdk.adsbase;

/** Stand-in for the ad SDK, which no registry here serves: there is no splash ad to turn off. */
public final class StartAppAd {
    private StartAppAd() {
    }

    public static void disableSplash() {
    }
}
