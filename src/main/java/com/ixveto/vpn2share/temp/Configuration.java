/*
 * Base for settings objects: it opens a private SharedPreferences file named by XML_CONFIG and an
 * editor for it. It also declares preference key names and public setting fields, but its
 * constructor reads no values into them.
 */
package com.ixveto.vpn2share.temp;

import android.content.Context;
import android.content.SharedPreferences;

public class Configuration {
    /**
     * Key names for SharedPreferences entries. They are package-private so that classes in this
     * package can use them.
     */
    String TYPE_CONNECTION="TYPE_CONNECTION";
    String LISTEN_PORT="LISTEN_PORT";
    String SERVER="SERVER";
    String SNI="SNI";
    String ENABLE_PROXY="ENABLE_PROXY";
    String PROXY_SERVER="PROXY_SERVER";
    String SERVER_REVSSL_PASS="SERVER_REVSSL";
    String SERVER_TARGET_REVSSL="TARGET_REVSSL";
    String START_SESSION_HWID="STARTHWID";
    String HWID="HWID";

    String LOCKED="LOCKED";
    String LOCK_PAYLOAD="lockpay";
    String SD_PATH="SD_PATH";

    public boolean Locked=false;
    public boolean lockPayload=false;
    public String SdPATH="";
    public String Hwid="";
    public boolean StartHWID=false;
    public int TypeConnection;
    public int ListenPort;
    public String ProxyServer;
    public String ServerPassRev;
    public String ServerTarget;
    public String server;
    public String sni;
    public boolean EnableProxy;
    SharedPreferences preferences;
    SharedPreferences.Editor SavePreferences;
    public Configuration(Context ctx, String XML_CONFIG)
    {
        preferences=ctx.getSharedPreferences(XML_CONFIG,Context.MODE_PRIVATE);
        // The editor is created once, here. Subclasses shown elsewhere call preferences.edit()
        // again when they save.
        SavePreferences=preferences.edit();
    }
}
