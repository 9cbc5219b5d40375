// Stand-in for the native library libgojni (it can't be had here): a Robolectric shadow, named in
// robolectric.properties, that keeps tallera.DNSInfo's fields on the Java side.
package gojni;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import tallera.DNSInfo;

@Implements(value = DNSInfo.class, isInAndroidSdk = false)
public class ShadowDNSInfo {
    private static int refnums;
    private String listen, primay, secondary, cacheDir, ipDirectDoH, urlDoh;
    private boolean isDoH;

    @Implementation
    protected static synchronized int __New() {
        return ++refnums;
    }

    @Implementation
    protected String getListen() {
        return listen;
    }

    @Implementation
    protected void setListen(String v) {
        listen = v;
    }

    @Implementation
    protected String getPrimay() {
        return primay;
    }

    @Implementation
    protected void setPrimay(String v) {
        primay = v;
    }

    @Implementation
    protected String getSecondary() {
        return secondary;
    }

    @Implementation
    protected void setSecondary(String v) {
        secondary = v;
    }

    @Implementation
    protected String getCacheDir() {
        return cacheDir;
    }

    @Implementation
    protected void setCacheDir(String v) {
        cacheDir = v;
    }

    @Implementation
    protected boolean getIsDoH() {
        return isDoH;
    }

    @Implementation
    protected void setIsDoH(boolean v) {
        isDoH = v;
    }

    @Implementation
    protected String getIPDirectDoH() {
        return ipDirectDoH;
    }

    @Implementation
    protected void setIPDirectDoH(String v) {
        ipDirectDoH = v;
    }

    @Implementation
    protected String getURLDoh() {
        return urlDoh;
    }

    @Implementation
    protected void setURLDoh(String v) {
        urlDoh = v;
    }
}
