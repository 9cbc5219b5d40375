package com.ixveto.vpn2share.servicios;

import android.content.Context;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;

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

    /**
     * Sends the tun descriptor from its own thread, so that the caller goes on to start
     * tun2socks, which listens on SockPath.
     */
    protected void SendTunDescriptor(final String SockPath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (true) {
                    try {

                        Thread.sleep(1000);
                        // Each attempt's socket is closed, whether or not the descriptor was sent.
                        try (LocalSocket clientSocket = new LocalSocket()) {
                            clientSocket.connect(new LocalSocketAddress(SockPath, LocalSocketAddress.Namespace.FILESYSTEM));
                            FileDescriptor serverSocketFd = interfase.getFileDescriptor();
                            clientSocket.setFileDescriptorsForSend(new FileDescriptor[]{serverSocketFd});
                            clientSocket.getOutputStream().write(42);
                        }
                        break;
                    } catch (Exception e) {
                    }
                    if (i > 5) break;
                    i++;
                }

            }
        }).start();
    }
}
