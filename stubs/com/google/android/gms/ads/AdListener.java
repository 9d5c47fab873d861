/*
 * Stand-in for the ad service's listener: ads are not rebuilt here, and no ad ever loads, so
 * nothing calls these. The activities override them.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
