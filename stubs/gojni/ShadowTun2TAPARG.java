// Stand-in for the native library libgojni (it can't be had here): a Robolectric shadow, named in
// robolectric.properties, that keeps tallera.Tun2TAPARG's fields on the Java side.
package gojni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tallera.Tun2TAPARG;

@Implements(value = Tun2TAPARG.class, isInAndroidSdk = false)
public class ShadowTun2TAPARG {
    private static int refnums;
    private long fd, port;
    private String host, username, password;
    private boolean enableAuth;

    @Implementation
    protected static synchronized int __New() {
        return ++refnums;
    }

    @Implementation
    protected long getFd() {
        return fd;
    }

    @Implementation
    protected void setFd(long v) {
        fd = v;
    }

    @Implementation
    protected String getHost() {
        return host;
    }

    @Implementation
    protected void setHost(String v) {
        host = v;
    }

    @Implementation
    protected long getPort() {
        return port;
    }

    @Implementation
    protected void setPort(long v) {
        port = v;
    }

    @Implementation
    protected boolean getEnableAuth() {
        return enableAuth;
    }

    @Implementation
    protected void setEnableAuth(boolean v) {
        enableAuth = v;
    }

    @Implementation
    protected String getUsername() {
        return username;
    }

    @Implementation
    protected void setUsername(String v) {
        username = v;
    }

    @Implementation
    protected String getPassword() {
        return password;
    }

    @Implementation
    protected void setPassword(String v) {
        password = v;
    }
}
