/*
 * Plays an HTTP proxy on a free loopback port. One thread accepts connections and gives each its
 * own thread. That thread reads the request head, records it, answers with the current status and,
 * on 200, streams the target's output back.
 */
package com.ixveto.vpn2share;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** An HTTP CONNECT proxy of the test on loopback; it answers status to every request it records. */
class TestHttpProxy implements AutoCloseable {
    final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the test may change it while handler threads read it.
     */
    volatile int status = 200;

    TestHttpProxy() throws IOException {
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> answer(s)).start();
                } catch (IOException ignored) {
                }
            }
        }).start();
    }

    private void answer(Socket client) {
        try (Socket s = client) {
            InputStream in = s.getInputStream();
            StringBuilder head = new StringBuilder();
            // Reads one byte at a time up to the blank line, so nothing after the head is
            // consumed. If the stream ends first, nothing is recorded or answered.
            while (!head.toString().endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b == -1) return;
                head.append((char) b);
            }
            requests.add(head.toString());
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + status + " Test\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            // The second token of the request line, for example "example.org:443" in "CONNECT
            // example.org:443 HTTP/1.1".
            String target = head.toString().split(" ")[1];
            // After a status other than 200, or a request aimed at this proxy itself, the
            // connection closes right after the reply. Otherwise only the upstream-to-client
            // direction is copied, until upstream closes.
            if (status != 200 || target.equals("127.0.0.1:" + port())) return;
            String[] hp = target.split(":");
            try (Socket upstream = new Socket(hp[0], Integer.parseInt(hp[1]))) {
                upstream.getInputStream().transferTo(out);
            }
        } catch (IOException ignored) {
        }
    }

    int port() {
        return server.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
