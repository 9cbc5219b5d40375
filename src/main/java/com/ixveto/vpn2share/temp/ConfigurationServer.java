/*
 * Keeps a port string in a named private SharedPreferences file under the key "PORT". It loads the
 * port on construction and writes it back with SavePreferences.
 */
package com.ixveto.vpn2share.temp;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigurationServer {
    /**
     * Package-private so the client subclass can read the file name it was built with.
     */
    String XML_CONFIG;
    SharedPreferences preferences;
    private Context context;

    public String PortSTR = "";
    String TAGPORT = "PORT";

    public ConfigurationServer(Context context, String XML_CONFIG) {
        this.XML_CONFIG=XML_CONFIG;
        preferences = context.getSharedPreferences(XML_CONFIG, Context.MODE_PRIVATE);
        PortSTR = preferences.getString(TAGPORT, "");
        this.context = context;
    }

    public void SavePreferences() {
        SharedPreferences.Editor editorPreferences = preferences.edit();
        editorPreferences.putString(TAGPORT, PortSTR);
        editorPreferences.apply();
    }
}
