/*
 * Bridges the tun to the upstream proxy through two local pieces. A Tallera server on port 9000 is
 * started with the upstream address and credentials, and the badvpn tun2socks binary uses that
 * local port as its SOCKS server. Stop closes the tun descriptor, stops the binary and then the
 * local server.
 */
package com.ixveto.vpn2share.servicios;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.ixveto.vpn2share.binario;
import com.ixveto.vpn2share.fragments.Client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tallera.Tallera;

public class TunSocksHTTP extends TunSocksBase implements TunRunner {
    public TunSocksHTTP(ParcelFileDescriptor inter, Context context) {
        super(inter, context);
    }

    @Override
    public void Start() {
        // startserver runs on its own thread so Start can go on to send the descriptor and launch
        // tun2socks.
        new Thread(new Runnable() {
            @Override
            public void run() {

                Tallera.startserver("9000",Client.confclient.ProxyEnable,Client.confclient.ProxyUsername, Client.confclient.ProxyPassword,Client.confclient.IPADDR + ":" + Client.confclient.PortSTR);
            }
        }).start();
        final String SockPath = new File(ctx.getFilesDir(), "sock_path").getAbsolutePath();
        // hands the tun descriptor to tun2socks over its unix socket, retrying a few times
        SendTunDescriptor(SockPath);

        ArrayList<String> args = new ArrayList<String>();
        args.add(binario.Tun2socksPath);
        args.add("--netif-ipaddr");
        args.add("172.16.0.1");
        args.add("--netif-netmask");
        args.add("255.240.0.0");
        args.add("--socks-server-addr");
        // Points tun2socks at the local Tallera server instead of the remote proxy; unlike the
        // badvpn runner no udpgw or credentials are passed, since credentials go to startserver.
        args.add("127.0.0.1:9000");
        args.add("--tunmtu");
        args.add("1500");
        args.add("--sock");
        args.add(SockPath);
        args.add("--dnsgw");
        args.add("172.16.0.2:8395");
        try {
            // Launch failures are swallowed here as well.
            binario.RunTun2socks(ctx, args);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void Stop(ParcelFileDescriptor interfase) {
        if (interfase != null) {
            try {
                interfase.close();
            } catch (IOException e) {
            }
        }
        binario.StopTun2socks();
        Tallera.stopserver();
    }

}
