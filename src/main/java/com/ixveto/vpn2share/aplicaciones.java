package com.ixveto.vpn2share;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: icon, label, bypass flag and package name; the second constructor
 * argument holds the label, not the package.
 */
class aplicaciones{
     aplicaciones(Drawable drawable, String package_name, boolean b,String package_name2) {
        this.icono = drawable;
        this.appname = package_name;
        this.checked = b;
        this.Paquete = package_name2;
    }
    Drawable icono;
    String appname;
    boolean checked;
    String Paquete;
}
