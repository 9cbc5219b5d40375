package com.ixveto.vpn2share;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: icon, label, bypass flag and package name.
 */
class aplicaciones{
     aplicaciones(Drawable icono, String appname, boolean checked,String paquete) {
        this.icono = icono;
        this.appname = appname;
        this.checked = checked;
        this.Paquete = paquete;
    }
    Drawable icono;
    String appname;
    boolean checked;
    String Paquete;
}
