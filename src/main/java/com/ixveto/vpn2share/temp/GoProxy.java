/*
 * Implements the native library's Lock callback by passing each socket descriptor to
 * VpnService.protect, which keeps that socket's traffic out of the VPN tunnel.
 */
package com.ixveto.vpn2share.temp;

import android.net.VpnService;

import tallera.Lock;

public class GoProxy implements Lock {
    private VpnService ctx;
    public GoProxy(VpnService ctx){this.ctx=ctx;}
    @Override
    public void protect(long fd) {
        // The descriptor arrives as a long and is narrowed to the int that protect takes.
        ctx.protect((int)fd);
    }
}
