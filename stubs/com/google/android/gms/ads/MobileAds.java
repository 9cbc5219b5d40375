// Stand-in for the Google Mobile Ads SDK (not served by any registry here): there is no ad network,
// so nothing is initialised and every load fails.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, while the SDK starts its ad adapters here.
     */
    public static void initialize(Context context) {
    }
}
