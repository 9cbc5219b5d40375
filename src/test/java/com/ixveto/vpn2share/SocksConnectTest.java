/*
 * Robolectric tests of connecting the app through a SOCKS5 proxy. Each test starts a loopback
 * TestSocks5, or picks a port where nothing listens, and fills the form and connects through the
 * harness. It then checks what the proxy received, the state of the form, the VPN that
 * ShadowVpnBuilder captured and the tun2socks command line. Failure cases check the error dialog
 * text and that connect gives null. ShadowVpnBuilder.established is static, so it is reset before
 * a second connect within one test.
 */
package com.ixveto.vpn2share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.ixveto.vpn2share.servicios.ServidorVPN;

import gojni.ShadowVpnBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class SocksConnectTest extends AppHarness {
    private static long address(String ip) {
        long a = 0;
        for (String part : ip.split("\\.")) a = a << 8 | Integer.parseInt(part);
        return a;
    }

    /**
     * Whether ip falls inside any "a.b.c.d/len" route. Each route address must have its host bits
     * clear to match. For len 0 the shift is 32, which a long allows, and masking with 0xFFFFFFFF
     * leaves mask 0, so /0 matches every address. For len 8 the mask is 0xFF000000.
     */
    private static boolean routed(List<String> routes, String ip) {
        for (String r : routes) {
            int len = Integer.parseInt(r.split("/")[1]);
            long mask = (0xFFFFFFFFL << (32 - len)) & 0xFFFFFFFFL;
            if ((address(ip) & mask) == address(r.split("/")[0])) return true;
        }
        return false;
    }

    /**
     * Counts the addresses the routes cover as the sum of 2^(32-len), so overlapping routes would
     * be counted twice.
     */
    private static long size(List<String> routes) {
        return routes.stream().mapToLong(r -> 1L << (32 - Integer.parseInt(r.split("/")[1]))).sum();
    }

    @Test
    public void connectsThroughSocks5WithBadvpn() throws Exception {
        install("org.example.browser", "Browser", true);
        try (TestSocks5 proxy = new TestSocks5(null)) {
            launch();
            // Both packages are marked to bypass the VPN before connecting, although only the
            // browser is expected in vpn.disallowed.
            MainActivity.cps.byPassApps.put("org.example.browser", true);
            MainActivity.cps.byPassApps.put(app.getPackageName(), true);
            type(R.id.udpgw, "7400");
            ServidorVPN s = connect("127.0.0.1:" + proxy.port());

            assertTrue(dialogText(progress).contains("Connecting..."));
            assertFalse(progress.isShowing());
            // "[0]" means the greeting offered only SOCKS5 method 0, no authentication, as
            // TestSocks5 records the method bytes with Arrays.toString.
            assertEquals(List.of("[0]"), proxy.greetings);
            assertEquals("CONNECTED", text(R.id.cstatus));
            assertEquals(activity.getString(R.string.clientd), text(R.id.accion));
            for (int id : new int[]{R.id.cip, R.id.udpgw, R.id.chkEnableAuth, R.id.spinnerTypeProxy, R.id.enableBadvpn})
                assertFalse(view(activity, id).isEnabled());

            ShadowVpnBuilder vpn = ShadowVpnBuilder.established;
            assertEquals(List.of("172.16.0.2/12"), vpn.addresses);
            assertEquals(1500, vpn.mtu);
            assertEquals(List.of("8.8.8.8", "8.8.4.4"), vpn.dnsServers);
            assertEquals(List.of("org.example.browser"), vpn.disallowed);
            for (String ip : new String[]{"10.1.2.3", "172.20.0.1", "192.168.1.1", "127.0.0.1"})
                assertFalse(ip, routed(vpn.routes, ip));
            for (String ip : new String[]{"8.8.8.8", "127.0.0.2", "172.32.0.1", "192.169.0.1"})
                assertTrue(ip, routed(vpn.routes, ip));
            // Everything except those three blocks and a single /32: 4294967296 - 16777216 -
            // 1048576 - 65536 - 1 = 4277075967 addresses.
            assertEquals((1L << 32) - (1L << 24) - (1L << 20) - (1L << 16) - 1, size(vpn.routes));

            String args = tun2socksArgs();
            // The surrounding spaces keep a port such as 1080 from matching as the start of a
            // longer number such as 10800.
            assertTrue(args, args.contains(" --socks-server-addr 127.0.0.1:" + proxy.port() + " "));
            assertTrue(args, args.contains(" --udpgw-remote-server-addr 127.0.0.1:7400 "));
            assertFalse(args, args.contains("--username"));
            Notification n = shadowOf(s).getLastForegroundNotification();
            assertEquals("vpn2share V1.0 Connected 127.0.0.1:" + proxy.port(),
                    n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The wake lock is held while connected; disconnectRestoresTheForm checks that it is
            // released.
            assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        }
    }

    @Test
    public void aHostNameIsResolvedBeforeTheCheck() throws Exception {
        try (TestSocks5 proxy = new TestSocks5(null)) {
            launch();
            connect("localhost:" + proxy.port());
            assertEquals(1, proxy.greetings.size());
            assertFalse(routed(ShadowVpnBuilder.established.routes, "127.0.0.1"));
            assertTrue(tun2socksArgs().contains(" --socks-server-addr 127.0.0.1:" + proxy.port() + " "));
        }
    }

    @Test
    public void credentialsGoToTheProxyAndTun2socks() throws Exception {
        try (TestSocks5 proxy = new TestSocks5("alice:secret")) {
            launch();
            view(activity, R.id.expandAuth).performClick();
            view(activity, R.id.chkEnableAuth).performClick();
            type(R.id.susername, "alice");
            type(R.id.spassword, "secret");
            connect("127.0.0.1:" + proxy.port());
            // With authentication enabled, the greeting offers only method 2, username and
            // password.
            assertEquals(List.of("[2]"), proxy.greetings);
            assertEquals(List.of("alice:secret"), proxy.credentials);
            assertTrue(tun2socksArgs().contains(" --username alice --password secret "));

            disconnect();
            // This clears the VPN captured by the first connect, so assertNull below concerns only
            // the attempt with the wrong password.
            ShadowVpnBuilder.reset();
            type(R.id.spassword, "wrong");
            // TestSocks5 answers the wrong password with status 1, so connect gives null and no
            // VPN is built.
            assertNull(connect("127.0.0.1:" + proxy.port()));
            assertTrue(dialogText(latestDialog()).contains("Proxy connection error"));
            assertTrue(dialogText(latestDialog()).contains("refused"));
            assertNull(ShadowVpnBuilder.established);
        }
    }

    @Test
    public void disconnectRestoresTheForm() throws Exception {
        try (TestSocks5 proxy = new TestSocks5(null)) {
            launch();
            connect("127.0.0.1:" + proxy.port());
            tun2socksArgs();
            view(activity, R.id.accion).performClick();
            // Clicking the button makes the service stop itself. The form first shows
            // DISCONNECTING... with the button disabled, and only later returns to the clientc
            // label with the fields enabled.
            assertTrue(shadowOf(service).isStoppedBySelf());
            idle();
            assertEquals("DISCONNECTING...", text(R.id.accion));
            assertFalse(view(activity, R.id.accion).isEnabled());

            waitFor(() -> text(R.id.accion).equals(activity.getString(R.string.clientc)));
            assertEquals(activity.getString(R.string.disconnected), text(R.id.cstatus));
            for (int id : new int[]{R.id.accion, R.id.cip, R.id.udpgw, R.id.chkEnableAuth, R.id.spinnerTypeProxy})
                assertTrue(view(activity, id).isEnabled());
            waitFor(() -> tun2socks().isEmpty());
            assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
            Intent stopped = shadowOf(app).getNextStoppedService();
            // The stopped service recorded by the shadow application must be ServidorVPN itself.
            assertEquals(ServidorVPN.class.getName(), stopped.getComponent().getClassName());
        }
    }

    @Test
    public void aBadDnsServerIsShownAndStopsTheService() throws Exception {
        // Crashes on any thread are collected instead of ending the run, and the handler from
        // before is restored in finally. An empty list shows that the non-numeric DNS name was
        // reported through the dialog and did not throw on a background thread.
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        try (TestSocks5 proxy = new TestSocks5(null)) {
            launch();
            MainActivity.cps.PrimaryDNS = "dns.google";
            connect("127.0.0.1:" + proxy.port());
            idle();
            assertTrue(dialogText(latestDialog()).contains("Error starting VPN"));
            assertTrue(dialogText(latestDialog()).contains("Not a numeric address: dns.google"));
            waitFor(() -> text(R.id.accion).equals(activity.getString(R.string.clientc)));
            assertEquals(activity.getString(R.string.disconnected), text(R.id.cstatus));
            assertFalse(ServidorVPN.IsRunning);
            assertEquals(List.of(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void aTun2socksThatLogsMuchDoesNotBlockItsRunner() throws Exception {
        // The command writes 1,000,000 bytes to its output. A runner that does not read that
        // output while the process runs could block on a full pipe. The join waits at most 10
        // seconds, so a blocked runner fails the assertion instead of hanging the test. Exceptions
        // are ignored because only termination is checked.
        Thread runner = new Thread(() -> {
            try {
                binario.RunTun2socks(app, new ArrayList<>(List.of("sh", "-c", "head -c 1000000 /dev/zero")));
            } catch (Exception ignored) {
            }
        });
        runner.start();
        runner.join(10000);
        assertFalse(runner.isAlive());
    }

    @Test
    public void inputMistakesStopBeforeTheCheck() {
        launch();
        // Each pair is an input for the proxy field and the text its error dialog must contain.
        // progress staying null shows that the check stopped before any progress dialog was made.
        String[][] cases = {{"", "a Socks V5 or HTTP proxy server is required"},
                {"127.0.0.1", "The proxy format is invalid"}, {"127.0.0.1:abc", "Invalid port is not a number"}};
        for (String[] c : cases) {
            assertNull(connect(c[0]));
            assertNull(progress);
            assertTrue(dialogText(latestDialog()).contains("Error starting VPN"));
            assertTrue(c[1], dialogText(latestDialog()).contains(c[1]));
        }
        // With authentication enabled and only a password typed, the blank username is rejected in
        // the same way.
        view(activity, R.id.chkEnableAuth).performClick();
        type(R.id.spassword, "secret");
        assertNull(connect("127.0.0.1:1080"));
        assertTrue(dialogText(latestDialog()).contains("The username or password must not be blank"));
        assertNull(progress);
    }

    @Test
    public void aDeadProxyOffersLazyConnect() throws Exception {
        int port;
        // Binding to port 0 and closing at once yields a free port where nothing listens, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        launch();
        assertNull(connect("127.0.0.1:" + port));
        AlertDialog error = (AlertDialog) latestDialog();
        assertTrue(dialogText(error).contains("Proxy connection error"));
        assertTrue(dialogText(error).contains("Cannot connect to the server"));
        Button lazy = error.getButton(Dialog.BUTTON_NEGATIVE);
        assertEquals("Enable lazy connect", lazy.getText().toString());
        lazy.performClick();
        idle();
        // The negative button saves lazyConn as true in the ClientCNF preferences. After that,
        // connecting to the same dead port succeeds and the service runs.
        assertTrue(app.getSharedPreferences("ClientCNF", Context.MODE_PRIVATE).getBoolean("lazyConn", false));

        connect("127.0.0.1:" + port);
        assertEquals("CONNECTED", text(R.id.cstatus));
        assertTrue(ServidorVPN.IsRunning);
    }
}
