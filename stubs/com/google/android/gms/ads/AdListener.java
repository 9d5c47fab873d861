/*
 * Stand-in for the ad service's listener: ads are not rebuilt here, and no ad ever loads, so
 * nothing calls these. The activities override them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
