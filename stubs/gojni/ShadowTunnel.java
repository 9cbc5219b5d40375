// Stand-in for the native library libgojni behind com.ixveto.vpn2share.temp.tunnel (it can't be had
// here): a Robolectric shadow, named in robolectric.properties. run has nothing to start here.
package gojni;

import android.content.Context;

import com.ixveto.vpn2share.temp.tunnel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = tunnel.class, isInAndroidSdk = false)
public class ShadowTunnel {
    @Implementation
    protected static void run(Context context) {
    }
}
