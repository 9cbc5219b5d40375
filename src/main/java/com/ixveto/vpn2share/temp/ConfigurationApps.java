/*
 * Loads app-wide VPN settings from SharedPreferences when constructed, and Save writes them back.
 * These settings are the list of bypassed apps, the DNS servers, a custom route, the wakelock,
 * consent and DoH. The bypass list is kept as one string with ";" after each entry and is rebuilt
 * as map keys on load.
 */
package com.ixveto.vpn2share.temp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ConfigurationApps extends Configuration {
    public boolean EnableCustom=false;
    private String PRIMARYDNS="PRIMARYDNS";
    private String SECONDARYDNS="SECONDARYDNS";
    public String PrimaryDNS="8.8.8.8";
    public String SecondaryDNS="8.8.4.4";
    private String ROUTE="ROUTE";
    private String ENABLECUSTOM="ENABLECUSTOM";
    private String ENABLEWAKELOCK="ENABLEWAKELOCK";
    public boolean isConsented=false;
    private String TAGCONSENT="TAGCONSER";
    private String TAGENABLE_DOH="enable_doh";
    private String TAG_DOH_URL="dohurl";
    private String TAG_DOHHOSTPORT="dohdhostport";
    public String DoHURL="";
    public boolean enableDoH=false;
    public String DoHHostPort="";
    /**
     * Only the keys are stored. Save drops the Boolean values, so every key comes back true on the
     * next load.
     */
    public Map<String,Boolean> byPassApps=new HashMap<>();

    public String CustomRoute;
    public boolean EnableWakelock;
    public ConfigurationApps(Context context ,String XML_CONFIG)
    {

        super(context,XML_CONFIG);
        isConsented=preferences.getBoolean(TAGCONSENT,false);
        String apps = preferences.getString("apps", "");
        CustomRoute=preferences.getString(ROUTE,"");
        EnableCustom=preferences.getBoolean(ENABLECUSTOM,false);
        PrimaryDNS=preferences.getString(PRIMARYDNS,"8.8.8.8");
        SecondaryDNS=preferences.getString(SECONDARYDNS,"8.8.4.4");
        enableDoH=preferences.getBoolean(TAGENABLE_DOH,false);
        // When DoH is on, Check overwrites DoHHostPort with the resolved IPv4 address and port of
        // this URL.
        DoHURL=preferences.getString(TAG_DOH_URL,"https://dns.google/dns-query");
        DoHHostPort=preferences.getString(TAG_DOHHOSTPORT,"127.0.0.1");
        // Splitting drops trailing empty pieces, so "a;b;" gives a and b. An empty stored string
        // still gives one empty key.
        for (String key : apps.split(";")) {
            byPassApps.put(key,true);
        }
        EnableWakelock=preferences.getBoolean(ENABLEWAKELOCK,true);
        // This package is added on every load, so it is always in the bypass map even if it was
        // never saved.
        byPassApps.put("ixveto.revssl",true);
        Log.e("LAODED","APP SVPN");
    }
    public void Save() {
        Set<Map.Entry<String, Boolean>> set = byPassApps.entrySet();
        String apps="";
        // Entries follow HashMap iteration order, so the saved string's order can change between
        // saves.
        for (Map.Entry<String, Boolean> ms : set) {
            if (ms.getKey() == null) continue;
            apps += ms.getKey() + ";";
        }
        Log.e("LLAVE", apps);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("apps", apps);
        editor.putString(PRIMARYDNS,PrimaryDNS);
        editor.putString(SECONDARYDNS,SecondaryDNS);
        editor.putString(ROUTE,CustomRoute);
        editor.putBoolean(ENABLECUSTOM,EnableCustom);
        editor.putBoolean(ENABLEWAKELOCK,EnableWakelock);
        editor.putBoolean(TAGCONSENT,isConsented);
        editor.putBoolean(TAGENABLE_DOH,enableDoH);
        editor.putString(TAG_DOH_URL,DoHURL);
        editor.putString(TAG_DOHHOSTPORT,DoHHostPort);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }
}
