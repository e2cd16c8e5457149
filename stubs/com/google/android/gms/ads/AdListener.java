// Stand-in for the mobile ads SDK, which is not served here: only the members this app calls.
package com.google.android.gms.ads;

/**
 * Receives an ad's events. Each method does nothing unless overridden.
 */
public class AdListener {

    /**
     * The ad failed to load, with the error code.
     */
    public void onAdFailedToLoad(int errorCode) {
    }

    /**
     * The ad loaded.
     */
    public void onAdLoaded() {
    }

    /**
     * The shown ad was closed.
     */
    public void onAdClosed() {
    }
}
