// Part of the stand-in for the device's tun interface (ShadowVpnBuilder): Robolectric's
// ParcelFileDescriptor shadow lacks detachFd, which hands the tun descriptor to the library's own
// tun2socks (TunSocksAssoc). This one, named in robolectric.properties, answers it.
package gojni;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowTunDescriptor extends ShadowParcelFileDescriptor {
    /**
     * Ownership stays here, unlike Android's detachFd.
     */
    @Implementation
    protected int detachFd() {
        return getFd();
    }
}
