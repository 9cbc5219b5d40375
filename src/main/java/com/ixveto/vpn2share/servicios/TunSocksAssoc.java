/*
 * Runs the tunnel inside the Tallera library rather than an external process: Start passes the tun
 * descriptor and proxy settings to startTUN, and Stop calls closeTUN.
 */
package com.ixveto.vpn2share.servicios;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.ixveto.vpn2share.fragments.Client;

import tallera.Tun2TAPARG;
import tallera.Tallera;

public class TunSocksAssoc extends TunSocksBase implements TunRunner {
    public TunSocksAssoc(ParcelFileDescriptor inter, Context context) {
        super(inter, context);
    }

    @Override
    public void Start() {

        Tun2TAPARG args = new Tun2TAPARG();
        // detachFd passes ownership of the raw descriptor to Tallera; this ParcelFileDescriptor no
        // longer holds it afterwards.
        args.setFd( interfase.detachFd());
        args.setHost(Client.confclient.IPADDR);
        // A PortSTR that is not numeric throws NumberFormatException here.
        args.setPort(Long.valueOf(Client.confclient.PortSTR));
        args.setEnableAuth(Client.confclient.ProxyEnable);
        args.setUsername(Client.confclient.ProxyUsername);
        args.setPassword(Client.confclient.ProxyPassword);
        Tallera.startTUN(args);
    }

    @Override
    public void Stop(ParcelFileDescriptor interfase) {
            Tallera.closeTUN();
    }
}
