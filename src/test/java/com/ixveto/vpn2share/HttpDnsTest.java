/*
 * Robolectric tests that connect and disconnect the app against local test servers and check what
 * really travels: the HTTP CONNECT requests a test proxy receives, the arguments tun2socks runs
 * with, the values ShadowTallera records, and the DNS gateway's answers from plain and DoH
 * upstreams. Each test launches MainActivity, sets options through views or MainActivity.cps,
 * connects through AppHarness.connect, and disconnects so the local listeners are seen to close.
 */
package com.ixveto.vpn2share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import gojni.ShadowTallera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HttpDnsTest extends AppHarness {
    /**
     * Position 1 of the proxy-type spinner is the HTTP entry. idle lets the selection listener run
     * before the test goes on.
     */
    private void chooseHttp() {
        ((Spinner) view(activity, R.id.spinnerTypeProxy)).setSelection(1);
        idle();
    }

    /** Asks the local SOCKS5 server on 127.0.0.1:9000 for 127.0.0.1:port and reads what comes. */
    private static String throughPort9000(int port) throws IOException {
        // This is a minimal SOCKS5 handshake written by hand, so the test needs no client library.
        try (Socket s = new Socket("127.0.0.1", 9000)) {
            OutputStream out = s.getOutputStream();
            DataInputStream in = new DataInputStream(s.getInputStream());
            // The greeting is version 5, one method offered, method 0 (no authentication). The
            // server answers with two bytes: its version and the chosen method.
            out.write(new byte[]{5, 1, 0});
            in.readFully(new byte[2]);
            out.write(new byte[]{5, 1, 0, 1, 127, 0, 0, 1, (byte) (port >> 8), (byte) port});
            // An IPv4 reply is 10 bytes: version, status, reserved, address type, four address
            // bytes and two port bytes. Status 0 means the connect succeeded.
            byte[] reply = new byte[10];
            in.readFully(reply);
            assertEquals(0, reply[1]);
            // Reads until the target closes, which target() does right after its single write.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns true as soon as anything accepts on port 9000. Tests poll it to wait for the local
     * server to come up or go away.
     */
    private static boolean port9000Open() {
        try (Socket s = new Socket("127.0.0.1", 9000)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static ServerSocket target() throws IOException {
        // Port 0 takes a free ephemeral port on loopback, so runs do not depend on a fixed port.
        ServerSocket target = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // Serves exactly one connection: it writes a fixed greeting and closes, which ends the
        // reader's readAllBytes.
        new Thread(() -> {
            try (Socket s = target.accept()) {
                s.getOutputStream().write("hello from the target".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }).start();
        return target;
    }

    @Test
    public void httpModeCarriesSocksThroughTheProxy() throws Exception {
        try (TestHttpProxy proxy = new TestHttpProxy(); ServerSocket target = target()) {
            launch();
            chooseHttp();
            connect("127.0.0.1:" + proxy.port());
            // The first request is the proxy check, which tunnels through the proxy to the proxy's
            // own address.
            assertTrue(proxy.requests.get(0).startsWith("CONNECT 127.0.0.1:" + proxy.port() + " HTTP/1.1\r\n"));
            assertEquals("CONNECTED", text(R.id.cstatus));
            String args = tun2socksArgs();
            // tun2socksArgs pads the command line with spaces, so these checks match whole
            // arguments. tun2socks points at the local server on 9000, which takes no credentials.
            assertTrue(args, args.contains(" --socks-server-addr 127.0.0.1:9000 "));
            assertFalse(args, args.contains("--username"));
            waitFor(HttpDnsTest::port9000Open);
            // Data sent into port 9000 reaches the target only through a CONNECT to the HTTP
            // proxy, as the last recorded request shows.
            assertEquals("hello from the target", throughPort9000(target.getLocalPort()));
            assertTrue(proxy.requests.get(proxy.requests.size() - 1)
                    .startsWith("CONNECT 127.0.0.1:" + target.getLocalPort() + " HTTP/1.1\r\n"));
            disconnect();
            waitFor(() -> !port9000Open());
        }
    }

    @Test
    public void httpCredentialsReachTheProxy() throws Exception {
        try (TestHttpProxy proxy = new TestHttpProxy(); ServerSocket target = target()) {
            launch();
            chooseHttp();
            view(activity, R.id.chkEnableAuth).performClick();
            type(R.id.susername, "alice");
            type(R.id.spassword, "secret");
            connect("127.0.0.1:" + proxy.port());
            waitFor(HttpDnsTest::port9000Open);
            throughPort9000(target.getLocalPort());
            // Basic auth sends user:password in Base64. Both the first check request and the later
            // tunnel request must carry it.
            String basic = "Proxy-Authorization: Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes());
            assertTrue(proxy.requests.get(0).contains(basic));
            assertTrue(proxy.requests.get(proxy.requests.size() - 1).contains(basic));

            disconnect();
            // A 407 answer makes the proxy check fail, so no service is started and connect
            // returns null. The error dialog reports the status code.
            proxy.status = 407;
            assertNull(connect("127.0.0.1:" + proxy.port()));
            assertTrue(dialogText(latestDialog()).contains("Proxy connection error"));
            assertTrue(dialogText(latestDialog()).contains("407"));
        }
    }

    @Test
    public void socks5WithoutBadvpnUsesTheLibrarysTun() throws Exception {
        try (TestSocks5 proxy = new TestSocks5("bob:pw")) {
            launch();
            // badvpn is on by default, so this click turns it off, which also disables the udpgw
            // field.
            view(activity, R.id.enableBadvpn).performClick();
            assertFalse(view(activity, R.id.udpgw).isEnabled());
            view(activity, R.id.chkEnableAuth).performClick();
            type(R.id.susername, "bob");
            type(R.id.spassword, "pw");
            connect("127.0.0.1:" + proxy.port());
            assertEquals("CONNECTED", text(R.id.cstatus));
            // Without badvpn no tun2socks process runs. The descriptor, proxy address and
            // credentials go to the object ShadowTallera records instead.
            waitFor(() -> ShadowTallera.tun != null);
            assertNotEquals(0, ShadowTallera.tun.getFd());
            assertEquals("127.0.0.1", ShadowTallera.tun.getHost());
            assertEquals(proxy.port(), ShadowTallera.tun.getPort());
            assertTrue(ShadowTallera.tun.getEnableAuth());
            assertEquals("bob", ShadowTallera.tun.getUsername());
            assertEquals("pw", ShadowTallera.tun.getPassword());
            assertFalse(tun2socks().isPresent());
            disconnect();
            waitFor(() -> ShadowTallera.tun == null);
        }
    }

    @Test
    public void theDnsGatewayAsksPrimaryThenSecondary() throws Exception {
        try (TestSocks5 proxy = new TestSocks5(null); TestDns primary = new TestDns("127.0.0.2", "primary");
             TestDns secondary = new TestDns("127.0.0.3", "secondary")) {
            launch();
            // The servers are set after launch but before connect. Each TestDns responder is bound
            // on its own loopback address.
            MainActivity.cps.PrimaryDNS = "127.0.0.2";
            MainActivity.cps.SecondaryDNS = "127.0.0.3";
            connect("127.0.0.1:" + proxy.port());
            waitFor(TestDns::listening);
            // Each responder appends its name to the query, so the answer shows which one replied.
            // Silencing the primary forces the fallback to the secondary.
            assertEquals("query1primary", TestDns.ask("query1"));
            primary.silent = true;
            assertEquals("query2secondary", TestDns.ask("query2"));
            disconnect();
            waitFor(() -> !TestDns.listening());
            // After disconnect the gateway stops listening, and a query gets no answer.
            assertNull(TestDns.ask("query3"));
        }
    }

    @Test
    public void dohQueriesArePostedToTheDohServer() throws Exception {
        List<String> posts = new CopyOnWriteArrayList<>();
        HttpServer doh = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        doh.createContext("/dns-query", x -> {
            // ISO-8859-1 maps each byte to one char and back, so the binary DNS message passes
            // through unchanged.
            String query = new String(x.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            posts.add(x.getRequestMethod() + " " + x.getRequestHeaders().getFirst("Content-Type") + " " + query);
            byte[] answer = (query + "doh").getBytes(StandardCharsets.ISO_8859_1);
            x.sendResponseHeaders(200, answer.length);
            x.getResponseBody().write(answer);
            x.close();
        });
        doh.start();
        try (TestSocks5 proxy = new TestSocks5(null)) {
            int port = doh.getAddress().getPort();
            launch();
            MainActivity.cps.enableDoH = true;
            MainActivity.cps.DoHURL = "http://localhost:" + port + "/dns-query";
            connect("127.0.0.1:" + proxy.port());
            // The DoH URL's host is resolved at connect and stored as address:port, so localhost
            // becomes 127.0.0.1.
            assertEquals("127.0.0.1:" + port, MainActivity.cps.DoHHostPort);
            waitFor(TestDns::listening);
            assertEquals("query1doh", TestDns.ask("query1"));
            assertEquals(List.of("POST application/dns-message query1"), posts);
            disconnect();

            // A name under the reserved .invalid domain never resolves. Connect therefore fails
            // before any service starts, and the dialog names the host.
            MainActivity.cps.DoHURL = "http://no-such-host.invalid/dns-query";
            assertNull(connect("127.0.0.1:" + proxy.port()));
            assertTrue(dialogText(latestDialog()).contains("Cannot resolve DoH no-such-host.invalid"));
        } finally {
            // The server is stopped in finally, so its thread and port are released even when an
            // assertion fails.
            doh.stop(0);
        }
    }
}
