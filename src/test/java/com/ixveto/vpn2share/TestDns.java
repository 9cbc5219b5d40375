/*
 * Stands in for an upstream DNS server and a client of the app's DNS gateway. The constructor
 * starts a thread that answers each datagram with its own bytes followed by the server's name,
 * until close() makes receive throw and the loop see the closed socket. ask sends one query to the
 * gateway on 8395, and listening tells whether that port is taken.
 */
package com.ixveto.vpn2share;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** A DNS server of the test on ip:53: it answers each query with the query and its own name. */
class TestDns implements AutoCloseable {
    final DatagramSocket socket;
    /**
     * When set, queries are still read but get no answer, so a client waiting on this server times
     * out. It is volatile because the test thread sets it while the receiving thread reads it.
     */
    volatile boolean silent;

    TestDns(String ip, String name) throws IOException {
        socket = new DatagramSocket(new InetSocketAddress(ip, 53));
        new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    DatagramPacket q = new DatagramPacket(new byte[512], 512);
                    socket.receive(q);
                    // ISO-8859-1 maps each byte to one char and back, so the query bytes come back
                    // unchanged with the name appended.
                    byte[] answer = (new String(q.getData(), 0, q.getLength(), StandardCharsets.ISO_8859_1) + name)
                            .getBytes(StandardCharsets.ISO_8859_1);
                    if (!silent) socket.send(new DatagramPacket(answer, answer.length, q.getSocketAddress()));
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    /** Whether the DNS gateway holds its port, 8395. */
    static boolean listening() {
        // Binding succeeds only if the port is free, so any IOException, not just "address in
        // use", counts as listening.
        try (DatagramSocket probe = new DatagramSocket(8395)) {
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    /** Sends query to the DNS gateway on 127.0.0.1:8395 and gives the answer, or null. */
    static String ask(String query) throws IOException {
        try (DatagramSocket s = new DatagramSocket()) {
            // Only a 3-second timeout gives null; any other IOException reaches the caller.
            s.setSoTimeout(3000);
            byte[] q = query.getBytes(StandardCharsets.ISO_8859_1);
            s.send(new DatagramPacket(q, q.length, new InetSocketAddress("127.0.0.1", 8395)));
            DatagramPacket a = new DatagramPacket(new byte[512], 512);
            s.receive(a);
            return new String(Arrays.copyOf(a.getData(), a.getLength()), StandardCharsets.ISO_8859_1);
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    @Override
    public void close() {
        socket.close();
    }
}
