// Part of the stand-in for the native library libgojni (ShadowTallera): the HTTP proxy side of its
// proxy check, and its local SOCKS5 server that carries each CONNECT through an HTTP proxy.
package gojni;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class HttpBridge {
    private final ServerSocket server;
    private final String proxy, user, pass;
    private final boolean useAuth;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    HttpBridge(int port, String proxy, boolean useAuth, String user, String pass) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        this.proxy = proxy;
        this.useAuth = useAuth;
        this.user = user;
        this.pass = pass;
    }

    /** Sends CONNECT target through s, an HTTP proxy, and gives its status line, or null. */
    static String connect(Socket s, String target, boolean useAuth, String user, String pass) throws IOException {
        String request = "CONNECT " + target + " HTTP/1.1\r\nHost: " + target + "\r\n";
        if (useAuth)
            request += "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString(
                    (user + ":" + pass).getBytes(StandardCharsets.UTF_8)) + "\r\n";
        s.getOutputStream().write((request + "\r\n").getBytes(StandardCharsets.UTF_8));
        // the headers are read a byte at a time, so nothing of the tunnel after them is taken
        InputStream in = s.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            head.write(b);
            if (head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) break;
        }
        String text = head.toString(StandardCharsets.ISO_8859_1);
        return text.isEmpty() ? null : text.split("\r\n", 2)[0];
    }

    static int status(String statusLine) {
        String[] parts = statusLine == null ? new String[0] : statusLine.split(" ");
        try {
            return parts.length > 1 ? Integer.parseInt(parts[1]) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Asks the HTTP proxy at hostport to CONNECT to itself; "" when it answers 2xx. */
    static String check(String hostport, String user, String pass, boolean useAuth) {
        try (Socket s = Socks5.connect(hostport)) {
            String line = connect(s, hostport, useAuth, user, pass);
            int code = status(line);
            if (line == null) return "no answer from the HTTP proxy";
            if (code / 100 == 2) return "";
            if (code == 407) return "the HTTP proxy refused the credentials: " + line;
            return "the HTTP proxy answered: " + line;
        } catch (IOException e) {
            return "the proxy is unreachable: " + e.getMessage();
        }
    }

    void serve() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                open.add(client);
                new Thread(() -> carry(client)).start();
            } catch (IOException e) {
                // closed by stopserver
            }
        }
    }

    private void carry(Socket client) {
        Socket upstream = null;
        try {
            String target = Socks5.readConnect(client.getInputStream(), client.getOutputStream());
            if (target == null) return;
            upstream = Socks5.connect(proxy);
            open.add(upstream);
            int code = status(connect(upstream, target, useAuth, user, pass));
            Socks5.reply(client.getOutputStream(), code / 100 == 2 ? 0 : 5);
            if (code / 100 != 2) return;
            upstream.setSoTimeout(0);
            Socket up = upstream;
            Thread back = new Thread(() -> pipe(up, client));
            back.start();
            pipe(client, up);
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client, the proxy or stopserver ended it
        } finally {
            close(client);
            open.remove(client);
            if (upstream != null) {
                close(upstream);
                open.remove(upstream);
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            to.shutdownOutput();
        } catch (IOException e) {
            close(to);
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) close(s);
    }
}
