package com.ixveto.vpn2share;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: icon, label and package name.
 */
class aplicaciones{
     aplicaciones(Drawable icono, String appname, String paquete) {
        this.icono = icono;
        this.appname = appname;
        this.Paquete = paquete;
    }
    Drawable icono;
    String appname;
    String Paquete;
}
