// Stand-in for the mobile ads SDK, which is not served here: a plain view that layouts can hold.
// There is no ad to show, so the layout draws the banner's placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    private AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requests a banner. The request is only kept, as there is no ad service to send it to.
     */
    public void loadAd(AdRequest request) {
        lastRequest = request;
    }

    public AdRequest getLastRequest() {
        return lastRequest;
    }
}
