// Stand-in for the native library libgojni behind tallera.Tallera (it can't be had here): a
// Robolectric shadow, named in robolectric.properties, whose members do the library's work in Java
// on this machine. The expiry check stays in force: this copy is always found expired.
package gojni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.IOException;

import tallera.DNSInfo;
import tallera.ExpireCallback;
import tallera.Lock;
import tallera.Tallera;
import tallera.Tun2TAPARG;

@Implements(value = Tallera.class, isInAndroidSdk = false)
public class ShadowTallera {
    /** What configurarinstancia was given: the library protects its own sockets through it. */
    public static Lock lock;
    /** The library's own tun2socks: the arguments startTUN was given, until closeTUN. */
    public static Tun2TAPARG tun;
    private static HttpBridge bridge;
    private static DnsGateway dns;

    @Implementation
    protected static void _init() {
    }

    @Implementation
    protected static void ring() {
    }

    @Implementation
    protected static void checkthat(ExpireCallback expire) {
        expire.notify("This copy of the app has expired. Install the current version to keep using it.");
    }

    @Implementation
    protected static void configurarinstancia(Lock l) {
        lock = l;
    }

    /** Checks the proxy at p: type 0 SOCKS5, 1 HTTP; "" when it accepts, else what failed. */
    @Implementation
    protected static String checkconn(String p, String user, String pass, boolean useAuth, long type) {
        return type == 1 ? HttpBridge.check(p, user, pass, useAuth) : Socks5.check(p, user, pass, useAuth);
    }

    /** A SOCKS5 server on 127.0.0.1:port carried through the HTTP proxy; blocks while it serves. */
    @Implementation
    protected static void startserver(String port, boolean enableAuth, String username, String password, String proxy) {
        try {
            HttpBridge b = new HttpBridge(Integer.parseInt(port), proxy, enableAuth, username, password);
            synchronized (ShadowTallera.class) {
                bridge = b;
            }
            b.serve();
        } catch (IOException e) {
            System.err.println("startserver: " + e);
        }
    }

    @Implementation
    protected static synchronized void stopserver() {
        if (bridge != null) bridge.close();
        bridge = null;
    }

    @Implementation
    protected static void startTUN(Tun2TAPARG arg) {
        tun = arg;
    }

    @Implementation
    protected static void closeTUN() {
        tun = null;
    }

    /** The DNS gateway on the DNSInfo's Listen address; blocks while it serves. */
    @Implementation
    protected static void startdns(DNSInfo info) {
        try {
            DnsGateway g = new DnsGateway(info.getListen(), info.getPrimay(), info.getSecondary(),
                    info.getIsDoH(), info.getURLDoh());
            synchronized (ShadowTallera.class) {
                dns = g;
            }
            g.serve();
        } catch (IOException e) {
            System.err.println("startdns: " + e);
        }
    }

    @Implementation
    protected static synchronized void stopdns() {
        if (dns != null) dns.close();
        dns = null;
    }

    @Resetter
    public static void reset() {
        stopserver();
        stopdns();
        lock = null;
        tun = null;
    }
}
