/*
 * Probes one address by attempting a TCP connection with a 1200 ms timeout. On success it records
 * the address in SearchIP's static fields; any exception leaves them unchanged.
 */
package com.ixveto.vpn2share.temp;

import java.net.InetSocketAddress;
import java.net.Socket;

public class Searcher implements Runnable {

    private String targetIP;
    private int puerto;

    public Searcher(String targetIP, int puerto) {
        this.targetIP = targetIP;
        this.puerto = puerto;
    }

    @Override
    public void run() {

        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(targetIP, puerto), 1200);
            SearchIP.found = true;
            SearchIP.ipServer = targetIP;
        } catch (Exception ex) {
        }
    }
}
