/*
 * Runs the external badvpn tun2socks binary. Start sends the tun descriptor over a unix socket and
 * launches the process with SOCKS, DNS and UDP gateway options, while Stop closes the descriptor
 * and stops the process.
 */
package com.ixveto.vpn2share.servicios;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import com.ixveto.vpn2share.binario;
import com.ixveto.vpn2share.fragments.Client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TunSocksBadvpn extends TunSocksBase implements TunRunner {
    public TunSocksBadvpn(ParcelFileDescriptor inter, Context context) {
        super(inter, context);
    }

    @Override
    public void Start() {
        // The same path is passed as --sock, so the sender thread and the binary meet on this
        // file-system socket.
        final String SockPath = new File(ctx.getFilesDir(), "sock_path").getAbsolutePath();
        // hands the tun descriptor to tun2socks over its unix socket, retrying a few times
        SendTunDescriptor(SockPath);

        ArrayList args = new ArrayList<String>();
        args.add(binario.Tun2socksPath);
        args.add("--netif-ipaddr");
        args.add("172.16.0.1");
        args.add("--netif-netmask");
        args.add("255.240.0.0");
        args.add("--socks-server-addr");
        args.add(Client.confclient.IPADDR + ":" + Client.confclient.PortSTR);
        args.add("--tunmtu");
        args.add("1500");
        args.add("--sock");
        args.add(SockPath);
        args.add("--dnsgw");
        args.add("172.16.0.2:8395");
        args.add("--udpgw-remote-server-addr");
        // UDP is relayed to a udpgw on loopback at UdpGWport.
        args.add("127.0.0.1:" + Client.confclient.UdpGWport);

        // Credentials are appended only when proxy authentication is enabled.
        if (Client.confclient.ProxyEnable) {
            args.add("--username");
            args.add(Client.confclient.ProxyUsername);
            args.add("--password");
            args.add(Client.confclient.ProxyPassword);

        }
        try {
            // Launch failures are swallowed and not reported to the service.
            binario.RunTun2socks(ctx, args);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void Stop(ParcelFileDescriptor interfase) {
        if(interfase!=null) {
            try {
                interfase.close();
            } catch (IOException e) {
            }
        }
        binario.StopTun2socks();
    }
}
