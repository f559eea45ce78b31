// Stand-in for Google Mobile Ads (not on Maven Central): ad life-cycle callbacks.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
