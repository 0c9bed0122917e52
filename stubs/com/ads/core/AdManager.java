package com.ads.core;

import android.app.Application;

/**
 * Stand-in for the interstitial ad service the screens call on start and on back. No ad network
 * is reachable or wanted here, so no ad is ever available and showAd() shows nothing.
 */
public final class AdManager {

    private AdManager() {
    }

    public static boolean isAdAvailable(Application application) {
        return false;
    }

    public static void showAd() {
    }
}
