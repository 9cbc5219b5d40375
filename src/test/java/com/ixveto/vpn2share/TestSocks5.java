/*
 * Plays the handshake part of a SOCKS5 server on a free loopback port. A single thread accepts one
 * connection at a time, runs answer on it and closes it, so the client sees the socket close once
 * the greeting and the RFC 1929 step are done. Tests read greetings and credentials afterwards to
 * see what the client sent.
 */
package com.ixveto.vpn2share;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A SOCKS5 proxy of the test on loopback: answers the greeting and checks RFC 1929 credentials. */
class TestSocks5 implements AutoCloseable {
    final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    /** The methods each greeting offered, and each username:password received. */
    final List<String> greetings = new CopyOnWriteArrayList<>(), credentials = new CopyOnWriteArrayList<>();
    private final String account;

    /** account is "user:password" to ask for, or null for no authentication. */
    TestSocks5(String account) throws IOException {
        this.account = account;
        new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    answer(new DataInputStream(s.getInputStream()), s.getOutputStream());
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    private void answer(DataInputStream in, OutputStream out) throws IOException {
        // The version byte is read and not checked.
        in.readUnsignedByte();
        byte[] methods = new byte[in.readUnsignedByte()];
        in.readFully(methods);
        greetings.add(java.util.Arrays.toString(methods));
        // Chooses method 0 or 2 from account alone, whatever the client offered; for example the
        // greeting 05 01 02 is recorded as "[2]".
        out.write(new byte[]{5, (byte) (account == null ? 0 : 2)});
        if (account == null) return;
        // Subnegotiation: version, user length, user, password length, password. Lengths are
        // single bytes, so each field is at most 255 bytes.
        in.readUnsignedByte();
        byte[] user = new byte[in.readUnsignedByte()];
        in.readFully(user);
        byte[] pass = new byte[in.readUnsignedByte()];
        in.readFully(pass);
        String got = new String(user, StandardCharsets.UTF_8) + ":" + new String(pass, StandardCharsets.UTF_8);
        credentials.add(got);
        // Status 0 only for an exact "user:password" match, otherwise 1.
        out.write(new byte[]{1, (byte) (got.equals(account) ? 0 : 1)});
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
