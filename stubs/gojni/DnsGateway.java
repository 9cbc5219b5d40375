// Part of the stand-in for the native library libgojni (ShadowTallera): its DNS gateway. Each UDP
// query is sent to the primary server and, when that gives no answer in time, to the secondary;
// with DoH on it is POSTed to the DoH URL as application/dns-message (RFC 8484) instead.
package gojni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URL;
import java.util.Arrays;

class DnsGateway {
    private final DatagramSocket socket;
    private final String primary, secondary, urlDoh;
    private final boolean isDoH;

    DnsGateway(String listen, String primary, String secondary, boolean isDoH, String urlDoh) throws SocketException {
        socket = new DatagramSocket(address(listen));
        this.primary = primary;
        this.secondary = secondary;
        this.isDoH = isDoH;
        this.urlDoh = urlDoh;
    }

    private static InetSocketAddress address(String hostport) {
        int colon = hostport.lastIndexOf(':');
        return new InetSocketAddress(hostport.substring(0, colon), Integer.parseInt(hostport.substring(colon + 1)));
    }

    void serve() {
        while (!socket.isClosed()) {
            DatagramPacket query = new DatagramPacket(new byte[4096], 4096);
            try {
                socket.receive(query);
            } catch (IOException e) {
                continue; // closed by stopdns
            }
            byte[] data = Arrays.copyOf(query.getData(), query.getLength());
            new Thread(() -> {
                try {
                    byte[] answer = isDoH ? doh(data) : forward(data);
                    if (answer != null)
                        socket.send(new DatagramPacket(answer, answer.length, query.getSocketAddress()));
                } catch (IOException e) {
                    System.err.println("dns gateway: " + e);
                }
            }).start();
        }
    }

    private byte[] forward(byte[] query) throws IOException {
        for (String server : new String[]{primary, secondary}) {
            try (DatagramSocket s = new DatagramSocket()) {
                s.setSoTimeout(2000);
                s.send(new DatagramPacket(query, query.length, address(server)));
                DatagramPacket answer = new DatagramPacket(new byte[4096], 4096);
                s.receive(answer);
                return Arrays.copyOf(answer.getData(), answer.getLength());
            } catch (IOException e) {
                // no answer in time: the next server
            }
        }
        return null;
    }

    private byte[] doh(byte[] query) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(urlDoh).openConnection();
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setRequestProperty("Content-Type", "application/dns-message");
        c.setRequestProperty("Accept", "application/dns-message");
        try (OutputStream out = c.getOutputStream()) {
            out.write(query);
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            return body.toByteArray();
        }
    }

    void close() {
        socket.close();
    }
}
