/*
 * Declares only static native functions, in the pairs startserver/stopserver, startTUN/closeTUN
 * and startdns/stopdns, plus checkconn and getters and setters for three package-level values.
 * Callers build a Tun2TAPARG or DNSInfo and pass it in, and they hand Lock and ExpireCallback
 * objects to configurarinstancia and checkthat. The static initializer runs once, so any class
 * that calls touch() first gets this setup before its own native calls.
 */
package tallera;

import go.Seq;

public abstract class Tallera {
        static {
            // Seq.touch() comes first so that Seq's own static setup is finished before _init
            // calls into native code.
            Seq.touch();
            _init();
        }
        
        private Tallera() {} // uninstantiable
        
        // touch is called to initialize this package
        public static void touch() {}
        
        private static native void _init();
        
        public static native void ring();
        
        public static native void startserver(String port, boolean enableAuth, String username, String password, String proxyHostPort);
        
        public static native void stopserver();
        
        public static native void startTUN(Tun2TAPARG arg);
        
        public static native void closeTUN();
        
        public static native void checkthat(ExpireCallback expire);
        
        public static native void configurarinstancia(Lock lock);
        
        public static native void startdns(DNSInfo dns);
        
        public static native void stopdns();
        
        public static native String checkconn(String hostPort, String username, String password, boolean useAuth, long proxyType);
        
        public static native String getSignHarcoded();
        
        public static native void setSignHarcoded(String v);
        
        public static native byte[] getOK_CLIENT();
        
        public static native void setOK_CLIENT(byte[] v);
        
        public static native byte[] getNEL_CLIENT();
        
        public static native void setNEL_CLIENT(byte[] v);
        
        /**
         * Java face for an ExpireCallback held on the native side: notify goes straight to native
         * code for the object named by refnum.
         */
        private static final class proxyExpireCallback implements Seq.Proxy, ExpireCallback {
            private final int refnum;
            
            @Override public final int incRefnum() {
                Seq.incGoRef(refnum, this);
                return refnum;
            }
            
            proxyExpireCallback(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
            
            @Override public native void notify(String msg);
        }
        
        /**
         * Java face for a Lock held on the native side: protect is passed to native code for the
         * object named by refnum.
         */
        private static final class proxyLock implements Seq.Proxy, Lock {
            private final int refnum;
            
            @Override public final int incRefnum() {
                Seq.incGoRef(refnum, this);
                return refnum;
            }
            
            proxyLock(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
            
            @Override public native void protect(long fd);
        }
        
    }
