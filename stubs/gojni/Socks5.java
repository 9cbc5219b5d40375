// Part of the stand-in for the native library libgojni (ShadowTallera): the SOCKS5 side (RFC 1928,
// RFC 1929) of its proxy check and of its local server.
package gojni;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

class Socks5 {
    static Socket connect(String hostport) throws IOException {
        int colon = hostport.lastIndexOf(':');
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(hostport.substring(0, colon), Integer.parseInt(hostport.substring(colon + 1))), 5000);
        } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
            s.close();
            throw new IOException(e.getMessage(), e);
        }
        s.setSoTimeout(5000);
        return s;
    }

    /** Greets the SOCKS5 proxy at hostport and authenticates when useAuth; "" when it accepts. */
    static String check(String hostport, String user, String pass, boolean useAuth) {
        try (Socket s = connect(hostport)) {
            OutputStream out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            out.write(new byte[]{5, 1, (byte) (useAuth ? 2 : 0)});
            byte[] reply = new byte[2];
            in.readFully(reply);
            if (reply[0] != 5) return "not a SOCKS5 proxy";
            if (reply[1] != (useAuth ? 2 : 0))
                return "the proxy accepts no offered authentication method";
            if (!useAuth) return "";
            byte[] u = user.getBytes(StandardCharsets.UTF_8), p = pass.getBytes(StandardCharsets.UTF_8);
            out.write(1);
            out.write(u.length);
            out.write(u);
            out.write(p.length);
            out.write(p);
            in.readFully(reply);
            return reply[1] == 0 ? "" : "the proxy refused the username and password";
        } catch (IOException e) {
            return "the proxy is unreachable: " + e.getMessage();
        }
    }

    /** Answers a client's greeting with "no authentication" and reads its request's target, or null. */
    static String readConnect(InputStream raw, OutputStream out) throws IOException {
        DataInputStream in = new DataInputStream(raw);
        if (in.readUnsignedByte() != 5) return null;
        in.readFully(new byte[in.readUnsignedByte()]);
        out.write(new byte[]{5, 0});
        byte[] head = new byte[4];
        in.readFully(head);
        String host;
        if (head[3] == 3) {
            byte[] name = new byte[in.readUnsignedByte()];
            in.readFully(name);
            host = new String(name, StandardCharsets.US_ASCII);
        } else {
            byte[] addr = new byte[head[3] == 4 ? 16 : 4];
            in.readFully(addr);
            host = InetAddress.getByAddress(addr).getHostAddress();
            if (head[3] == 4) host = "[" + host + "]";
        }
        int port = in.readUnsignedShort();
        if (head[1] != 1) {
            reply(out, 7);
            return null;
        }
        return host + ":" + port;
    }

    static void reply(OutputStream out, int status) throws IOException {
        out.write(new byte[]{5, (byte) status, 0, 1, 0, 0, 0, 0, 0, 0});
    }
}
