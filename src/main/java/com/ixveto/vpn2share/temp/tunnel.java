/*
 * Loads the gojni native library at class initialization and declares its native run entry.
 */
package com.ixveto.vpn2share.temp;

import android.content.Context;

public class tunnel {

    private static boolean mLibLoaded;

    static {
        System.loadLibrary("gojni");
    }

    public static native void run(Context context);
}
