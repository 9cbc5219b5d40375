/*
 * Hosts the app's single screen: it installs the Client fragment, prepares executables when the
 * VPN service is not running, builds the banner, interstitial and app-open ad helpers and the
 * ConfigurationApps settings, then runs the consent flow. Static fields (actividad, cps, AdsInter,
 * appOpenAd) let other classes reach the activity, settings and ads without holding a reference.
 * AfterConsent records consent once in cps and asks for the notification permission; onResume then
 * loads ads each time and, once consent is recorded, the banner and the notification request. The
 * menu toggles a saved wakelock setting and opens links, a share chooser and another activity.
 */
package com.ixveto.vpn2share;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.ixveto.vpn2share.fragments.Client;
import com.ixveto.vpn2share.servicios.ServidorVPN;
import com.ixveto.vpn2share.temp.ConfigurationApps;

import java.util.Date;

import ixveto.com.socksip.NotificationPermissionA13;

public class MainActivity extends AppCompatActivity  {

    /**
     * Static slot for a loaded interstitial; this class never assigns it, and
     * ShowIfAvailableInterstitial shows it without clearing it.
     */
    public static InterstitialAd AdsInter;
    public adsmanager ads;

    public static MainActivity actividad;
    public static ConfigurationApps cps;
    private NotificationPermissionA13 notificationPermissionA13;
    public adsmanager adsBanner;
    /**
     * Written by AdsOpenManager when a load succeeds and set back to null by showAdOnOpen when the
     * ad is shown or has expired.
     */
    public static AppOpenAd appOpenAd=null;
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;
    private AdsOpenManager adsOpenManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {




        // Set before super.onCreate so the forced light mode is in place before any view is
        // created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        MobileAds.initialize(this);

        setFragments();

        // Extraction runs only when the VPN service is not already running; a failure only shows a
        // toast and startup carries on.
        if(!ServidorVPN.IsRunning)
        {
            try {
                binario.ExtraerEjecutables(this);
            }catch(Exception ex){
                Toast.makeText(this, "Failed prepare Binary", Toast.LENGTH_LONG).show();
            }
        }
        // Set before the ad managers and consent flow start, since the static helpers WriteLog,
        // ShowIfAvailableInterstitial and showAdOnOpen reach the activity through this field.
        actividad = this;

        // The banner helper is given the main_content view, while the interstitial helper below is
        // built without a view.
        adsBanner=new adsmanager(this,findViewById(R.id.main_content),this);

        ads = new adsmanager(this,this);

        adsOpenManager = new AdsOpenManager(this);

        // cps must exist before requestConsent and onResume run, since AfterConsent and onResume
        // both read cps.isConsented.
        cps = new ConfigurationApps(this,"AppsVPN");

        notificationPermissionA13 = new NotificationPermissionA13(this);

        // Only registration happens here; the permission request itself waits for AfterConsent or
        // a later onResume with consent recorded.
        notificationPermissionA13.TryRegisterIfNeeded();


        requestConsent();





    }
    /**
     * replace removes whatever fragment the container already holds, so recreating the activity
     * leaves one Client instead of stacking copies.
     */
    private void setFragments()
    {
        // add main fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Client fragment = new Client();
        fragmentTransaction.replace(R.id.fragment_Container,fragment);
        fragmentTransaction.commit();
    }

    /**
     *  Requests the user consent information and shows the consent form when available.
     */
    private void requestConsent(){


        // Every path, whether success, failure, or no form available, ends in AfterConsent, so the
        // notification request is never left waiting on consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // The consent information state was updated.
                        // You are now ready to check if a form is available.
                        if (consentInformation.isConsentFormAvailable())
                            loadForm();
                        else
                        {
                            AfterConsent();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        AfterConsent();
                    }
                });

    }
    /**
     * The form is shown only when the status is REQUIRED, otherwise AfterConsent runs at once.
     * After dismissal the form is loaded again and AfterConsent is called; if the status is no
     * longer REQUIRED the reload calls AfterConsent a second time, which the isConsented guard
     * turns into a no-op.
     */
    private void loadForm(){
        // Loads a consent form. Must be called on the main thread.

        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        MainActivity.this.consentForm = consentForm;
                        if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            // Handle dismissal by reloading form.
                                            consentInformation.getConsentStatus();
                                            loadForm();
                                            AfterConsent();
                                        }
                                    });
                        }
                        else
                        {
                            if(consentInformation.getConsentStatus()!=ConsentInformation.ConsentStatus.REQUIRED)
                            {
                            AfterConsent();}
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error
                        AfterConsent();
                    }
                }
        );

    }
    /**
     * Does work only while isConsented is false; once true is saved, later calls return at once,
     * so this notification request fires only the first time and onResume covers later launches.
     */
    private void AfterConsent()
    {
        if(!cps.isConsented)
        {
           cps.isConsented=true;
           cps.Save();
           notificationPermissionA13.TryRequestNotificationIfNeeded();
        }

    }
    /***
     * Logs
     */
    @SuppressLint("RestrictedApi")

    public static void WriteLog(String texto)
    {
        // Posting to the UI thread lets any thread call this; it needs actividad set and
        // Client.log created. Each call reads the whole log, appends "\r\n" plus the new text and
        // writes it all back, so the cost grows with the log length.
        actividad.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String logval =Client.log.getText().toString();
                logval = logval + "\r\n"+texto;
                Client.log.setText(logval);
            }
        });
    }
    private void showTOS()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("EULA and License");
        alert.setMessage(getString(R.string.politics));
        alert.setPositiveButton("OK", null);
        alert.show();
    }
    // Menu icons are inflated just as they were with actionbar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The check mark mirrors the saved setting each time the menu is built.
        MenuItem item =menu.findItem(R.id.wakelock);
        item.setChecked(cps.EnableWakelock);
        return true;
    }

    private void LanzarURL(String web)
    {
        Intent viewIntent =new Intent("android.intent.action.VIEW", Uri.parse(web));
        startActivity(viewIntent);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The ids are tested in separate ifs rather than else-if, but an item has one id, so at
        // most one branch runs; every path still returns super's result.
        int id = item.getItemId();

        if (id == R.id.wakelock) {
            // Flips the stored value, updates the check mark and saves at once, so the choice
            // survives a restart.
            boolean newval= !cps.EnableWakelock;
            item.setChecked(newval);
            cps.EnableWakelock=newval;
            cps.Save();

        }
        if (id == R.id.license) {

            showTOS();

        }
        if (id == R.id.tg) {

            LanzarURL("https://t.me/examplechannel");
        }
        if (id == R.id.badvpn) {

            LanzarURL("https://www.youtube.com/watch?v=EXAMPLEVIDEO");
        }
        if (id == R.id.share) {

            // The share text ends with the store listing for this app's own package name, taken
            // from getPackageName().
            String APP_PNAME =  "You need share VPN connection and not root? :(, download vpn2share share VPN without root https://play.google.com/store/apps/details?id=" + getPackageName();

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");// This is the type of content send
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, " Share the app "); // Subject
            sendIntent.putExtra(Intent.EXTRA_TEXT, APP_PNAME);
            // createChooser makes the user pick the target app on each share instead of reusing a
            // default.
            startActivity(Intent.createChooser(sendIntent, "SocksIP Tunnel"));
        }
        if (id==R.id.other)
        {
            Intent i = new Intent(this, rutas.class);
            startActivity(i);

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public static void StaticLoadInterstitial()
    {
        // The two null checks let other code call this before onCreate has set actividad and built
        // the helpers.
        if(actividad!=null)
            if(actividad.ads!=null)
            actividad.ads.CargarInterstitial();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one after onCreate; repeat fetchAd calls
        // return early while isLoadingAd is set.
        ads.CargarInterstitial();
        adsOpenManager.fetchAd();

        // The banner is loaded only on a resume after consent is recorded; AfterConsent itself
        // does not load it.
        if(cps.isConsented)
        {
            notificationPermissionA13.TryRequestNotificationIfNeeded();
            adsBanner.CargarAdview();
        }


    }

    public static void ShowIfAvailableInterstitial()
    {
        // Shows a toast first, then the ad on actividad; the ad stays in AdsInter afterwards.
        if(AdsInter!=null)
        {
            Toast.makeText(actividad, "Showing Ad Thank you.", Toast.LENGTH_SHORT).show();

            AdsInter.show(actividad);
        }
    }

    public static void showAdOnOpen()
    {
        if(appOpenAd!=null)
        {
            // 4*3600000 ms is four hours. Example: an ad loaded 3.5 h ago (12,600,000 ms) is
            // shown, while one loaded 4.5 h ago (16,200,000 ms) is dropped and a new
            // AdsOpenManager fetches a replacement.
            boolean valid = ((new Date()).getTime() - AdsOpenManager.loadedTimeAd ) < (4*3600000);
            if(valid)
            {
                appOpenAd.show(actividad);
                appOpenAd = null;
                // Clearing the flag right after show lets the next fetchAd run without waiting for
                // the dismissal callback, which also clears it and fetches.
                AdsOpenManager.isLoadingAd = false;
            }else
            {
                //expiro
                appOpenAd = null;
                // The flag must be cleared before fetchAd, or the new request would return at its
                // isLoadingAd guard.
                AdsOpenManager.isLoadingAd = false;
                AdsOpenManager ads = new AdsOpenManager(actividad);
                ads.fetchAd();

            }
        }
    }

}
