package com.ixveto.vpn2share.servicios;

import android.content.Context;
import android.os.ParcelFileDescriptor;

/**
 * Holds the tun descriptor and context shared by the runners.
 */
public class TunSocksBase {
    protected ParcelFileDescriptor interfase;
    protected Context ctx;
    public TunSocksBase(ParcelFileDescriptor inter, Context context)
    {
        this.interfase=inter;
        this.ctx=context;
    }

}
