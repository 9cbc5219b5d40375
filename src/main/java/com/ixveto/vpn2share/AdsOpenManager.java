/*
 * Loads one app-open ad at a time and hands it to MainActivity through the static
 * MainActivity.appOpenAd field. fetchAd is guarded by the static isLoadingAd flag, which stays
 * true from the request until the load fails, the shown ad is dismissed or fails to show, or
 * MainActivity.showAdOnOpen takes or discards the ad; so a loaded but unshown ad blocks new
 * requests. Dismissal and show failure both start the next fetch, and loadedTimeAd records the
 * load time that showAdOnOpen uses to age out old ads.
 */
package com.ixveto.vpn2share;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

public class AdsOpenManager {

    private static final String LOG_TAG = "openadd";
    private Activity ctx;
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public AdsOpenManager( Activity contex)
    {
        this.ctx = contex;
    }


    /**
     * Static, so the guard is shared by every manager instance, including the one showAdOnOpen
     * creates after expiry.
     */
    public static boolean isLoadingAd = false;
    /**
     * Milliseconds since the epoch from Date.getTime(); stays 0 until the first load.
     */
    public static long loadedTimeAd = 0;

    public void fetchAd() {
        Log.e(LOG_TAG, "Fetching");
        if (isLoadingAd) {
            // Ad already loading.
            return;
        }
        Log.e(LOG_TAG, "ok direct request");
        isLoadingAd = true;

        // The full-screen listener set below calls fetchAd on this same instance, so each
        // follow-up request reuses ctx.
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        ad.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                isLoadingAd = false;
                                fetchAd();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                Log.e(LOG_TAG, "Errorr showing ad " + adError.getMessage());
                                isLoadingAd=false;
                                fetchAd();
                            }
                        });
                        loadedTimeAd = (new Date()).getTime();
                        MainActivity.appOpenAd = ad;
                        Log.e(LOG_TAG, "loaded ad on open");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.e(LOG_TAG, "Failed get ads " + loadAdError.getMessage());
                        // Only the flag is cleared on failure; no retry is scheduled here, so the
                        // next attempt waits for another fetchAd call.
                        isLoadingAd = false;
                    }
                };

        AdRequest request = new AdRequest.Builder().build();
        AppOpenAd.load(ctx, AD_UNIT_ID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

}
