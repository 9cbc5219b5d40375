/*
 * Client connection settings kept in the "ClientCNF" preferences file. These are the proxy address
 * and credentials, proxy type, host:port, UDP gateway port and flags. The superclass constructor
 * loads the port, this constructor loads the rest, and SavePreferences writes them all back. Check
 * reads these fields through Client.confclient to resolve and test the proxy.
 */
package com.ixveto.vpn2share.temp;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigurationClient extends ConfigurationServer {
    public ConfigurationClient(Context ctx)
    {
        super(ctx,"ClientCNF");
        preferences=ctx.getSharedPreferences(XML_CONFIG,Context.MODE_PRIVATE);
        // The key fields below are set by their initializers after super() returns, so they
        // already hold their values when these reads run.
        IPADDR=preferences.getString(TAGIP,"");
        ProxyEnable=preferences.getBoolean(PROXY_ENABLE,false);
        ProxyUsername=preferences.getString(PROXY_USERNAME,"");
        ProxyPassword=preferences.getString(PROXY_PASSWORD,"");
        // hostport is still "" here, so that is the default when nothing is saved.
        hostport=preferences.getString(HOSTPORT,hostport);
        // The UDP gateway port defaults to 7300 and BadVPN defaults to on.
        UdpGWport=preferences.getInt(UDPGW_PORT,7300);
        enableBadVPN=preferences.getBoolean(ENABLEDBADVPN,true);
        LazyConnect=preferences.getBoolean(LAZYCONNECTION,false);
        proxyType=preferences.getInt(PROXYTYPE,0);
    }


    public boolean ProxyEnable;
    public String ProxyUsername,ProxyPassword;
    public String hostport="";
    public String IPADDR = "";
    public int UdpGWport;
    public boolean enableBadVPN=true,LazyConnect=false;
    public int proxyType=0;
    private String TAGIP = "TAGIP";
    private String PROXY_ENABLE = "ProxyE";
    private String PROXY_USERNAME = "proxyU";
    private String PROXY_PASSWORD = "proxyP";
    private String UDPGW_PORT = "udpgw";
    private String HOSTPORT = "hostport";
    private String ENABLEDBADVPN = "ENABLEUBADVPN";
    private String LAZYCONNECTION = "lazyConn";
    private String PROXYTYPE="proxyType";
    @Override
    public void SavePreferences() {
        SharedPreferences.Editor editorPreferences = preferences.edit();
        editorPreferences.putString(TAGPORT, PortSTR);
        editorPreferences.putString(TAGIP, IPADDR);
        editorPreferences.putBoolean(PROXY_ENABLE, ProxyEnable);
        editorPreferences.putString(PROXY_USERNAME, ProxyUsername);
        editorPreferences.putString(PROXY_PASSWORD, ProxyPassword);
        editorPreferences.putInt(UDPGW_PORT, UdpGWport);
        editorPreferences.putString(HOSTPORT, hostport);
        editorPreferences.putBoolean(ENABLEDBADVPN, enableBadVPN);
        editorPreferences.putBoolean(LAZYCONNECTION, LazyConnect);
        editorPreferences.putInt(PROXYTYPE,proxyType);
        editorPreferences.apply();
    }
}
