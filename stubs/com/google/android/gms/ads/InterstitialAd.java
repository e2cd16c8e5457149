// Stand-in for the mobile ads SDK, which is not served here: only the members this app calls.
// A request is answered on the main thread as loaded; showing it closes it at once.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Sets the ad unit id.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Requests an ad. The answer is posted to the main looper, as the SDK's would be.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    /**
     * Whether an ad is loaded and can be shown.
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Shows the ad. With nothing to show, it is closed at once.
     */
    public void show() {
        loaded = false;
        listener.onAdClosed();
    }
}
