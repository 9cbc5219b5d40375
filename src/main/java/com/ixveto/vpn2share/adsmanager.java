/*
 * Shows a banner ad inside a layout and loads one interstitial ad at a time, publishing a loaded
 * interstitial through MainActivity.AdsInter. interStates moves from NONE to LOADING to LOADED,
 * and the Mobile Ads callbacks set it back to NONE when the ad is dismissed, fails to show or
 * fails to load. A new interstitial load starts only from NONE. After a dismissal, a "time" in the
 * "intersitialSettings" preferences is set two minutes ahead, and CargarInterstitial refuses to
 * load until the clock passes it.
 */
package com.ixveto.vpn2share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class adsmanager {
    /**
     * Interstitial lifecycle; only NONE lets CargarInterstitial start a load.
     */
    enum INTER_STATES{
       NONE,
       LOADING,
       LOADED
    };

    private View mirador;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;
    /**
     * Written both by CargarInterstitial and by the asynchronous ad callbacks.
     */
    private INTER_STATES interStates = INTER_STATES.NONE;
    private Context ctx;
    private Activity actividad;

    public adsmanager(Context ctx,View mir,Activity act){
        this.ctx = ctx;
        mirador = mir;
        actividad = act;
    }
    /**
     * CargarAdview reads mirador, which this constructor leaves null, so objects built here serve
     * the interstitial path.
     */
    public adsmanager(Context ctx,Activity act){
        actividad = act;
        this.ctx  =ctx;
        interStates = INTER_STATES.NONE;
    }
    public void CargarAdview(){
        MostrarAdview();
    }
    private void MostrarAdview(){

        // A new AdView is built on every call, but it is attached and loaded only when the
        // container is empty, so repeated calls never stack banners.
        mAdView = new AdView(ctx);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        LinearLayout adsense = mirador.findViewById(R.id.adsense);
        if(adsense!=null){
            if(adsense.getChildCount()==0)
            {
                adsense.addView(mAdView);
                AdRequest adRequest = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        }
    }
    public void CargarInterstitial(){
        // -1 when no dismissal was ever stored, so the wait check below always passes.
        long time = ctx.getSharedPreferences("intersitialSettings",Activity.MODE_PRIVATE).getLong("time",-1);
        if(interStates!=INTER_STATES.NONE){
           Log.e("ADMOB_DEBUG","Other state");
            return;
        }
        // Example: dismissed at 1,000,000 ms stores 1,120,000; a call at 1,100,000 logs "wait" and
        // returns.
        if(System.currentTimeMillis() <time){
            Log.e("ADMOB_DEBUG","wait");
            return;
        }
        Log.e("ADMOB_DEBUG","LOADING...");
        // Set before the asynchronous load so a second call while it is in flight stops at the
        // state check.
        interStates = INTER_STATES.LOADING;
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(ctx,"ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        // Attached before the ad is published below, so its dismissal and failure
                        // events always reset the state.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();
                                interStates = INTER_STATES.NONE;
                                MainActivity.AdsInter = null;
                                SharedPreferences preferences = ctx.getSharedPreferences("intersitialSettings",Activity.MODE_PRIVATE);
                                SharedPreferences.Editor edi = preferences.edit();
                                // 60*1000*2 = 120,000 ms, the two-minute gap enforced by
                                // CargarInterstitial.
                                edi.putLong("time",System.currentTimeMillis() + (60*1000*2));
                                edi.apply();

                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                super.onAdFailedToShowFullScreenContent(adError);
                                // No wait time is written here, so the next call may load at once.
                                interStates = INTER_STATES.NONE;
                                MainActivity.AdsInter = null;

                            }
                        });

                        MainActivity.AdsInter = interstitialAd;
                        interStates = INTER_STATES.LOADED;
                        Log.e("ADMOB_DEBUG","iNTERSITAL LOADED");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // AdsInter is not touched, so whatever it held before stays.
                        interStates = INTER_STATES.NONE;
                    }
                });



    }

}
