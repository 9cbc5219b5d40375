// Stand-in for the Google Mobile Ads SDK: a banner's place on the screen; with no ad network no
// banner content ever loads into it, and nobody listens for the failure.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Does nothing and reports nothing, while the SDK loads an ad and tells a listener the
     * outcome.
     */
    public void loadAd(AdRequest request) {
    }
}
