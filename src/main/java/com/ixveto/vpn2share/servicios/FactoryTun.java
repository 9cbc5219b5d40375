/*
 * Builds the tun2socks runner for a numeric type, giving each runner the same tun descriptor and
 * context held from construction.
 */
package com.ixveto.vpn2share.servicios;

import android.content.Context;
import android.os.ParcelFileDescriptor;

public class FactoryTun {
    public final static int TUN2SOCKSBADVPN=0;
    public final static int TUN2SOCKSASSOC=1;
    public final static int TUN2SOCKSHTTP=2;
    ParcelFileDescriptor interfase;
    Context ctx;
    public FactoryTun(ParcelFileDescriptor inter, Context context)
    {
        this.interfase=inter;
        this.ctx=context;
    }
    public TunRunner create(int type)
    {
        switch (type)
        {
            case TUN2SOCKSBADVPN:
                return new TunSocksBadvpn(interfase,ctx);
            case TUN2SOCKSASSOC:
                return new TunSocksAssoc(interfase,ctx);
            case TUN2SOCKSHTTP:
                return new TunSocksHTTP(interfase,ctx);
        }
        // Any type other than the three constants returns null, so callers must pass one of them.
        return null;

    }
}
