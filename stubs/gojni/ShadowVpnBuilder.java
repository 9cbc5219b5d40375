// Stand-in for the device's tun interface: under Robolectric VpnService.Builder's String overloads
// throw and establish() gives null. This shadow, named in robolectric.properties, keeps what the
// service sets, and establish() gives a descriptor that stands for the tun interface; it carries
// no packets.
package gojni;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

@Implements(VpnService.Builder.class)
public class ShadowVpnBuilder {
    /** The builder whose establish() was called last. */
    public static ShadowVpnBuilder established;
    @RealObject
    private VpnService.Builder real;
    public String session;
    public int mtu;
    public final List<String> addresses = new ArrayList<>();
    public final List<String> routes = new ArrayList<>();
    public final List<String> dnsServers = new ArrayList<>();
    public final List<String> disallowed = new ArrayList<>();

    @Implementation
    protected VpnService.Builder setSession(String session) {
        this.session = session;
        return real;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        this.mtu = mtu;
        return real;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Unlike Android, no check of the address or prefix length here.
        addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        routes.add(address + "/" + prefixLength);
        return real;
    }

    /** As on a device, an address that isn't numeric throws IllegalArgumentException. */
    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        if (!address.matches("(\\d{1,3}\\.){3}\\d{1,3}") && !address.contains(":"))
            throw new IllegalArgumentException("Not a numeric address: " + address);
        dnsServers.add(address);
        return real;
    }

    /** As on a device, a package that isn't installed throws NameNotFoundException. */
    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) throws PackageManager.NameNotFoundException {
        RuntimeEnvironment.getApplication().getPackageManager().getApplicationInfo(packageName, 0);
        disallowed.add(packageName);
        return real;
    }

    @Implementation
    protected ParcelFileDescriptor establish() throws FileNotFoundException {
        established = this;
        return ParcelFileDescriptor.open(new File("/dev/null"), ParcelFileDescriptor.MODE_READ_WRITE);
    }

    @Resetter
    public static void reset() {
        established = null;
    }
}
