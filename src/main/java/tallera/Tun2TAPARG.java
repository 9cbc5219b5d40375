/*
 * Wraps a native-side record of six settings that Java code fills in and passes to
 * Tallera.startTUN: two longs (Fd, Port), one boolean and three strings. Only refnum lives in Java
 * and each accessor is native, so equality, hashing and the string form read the live native
 * values. The static block runs Tallera's setup first.
 */
package tallera;

import go.Seq;

import java.util.Arrays;

public final class Tun2TAPARG implements Seq.Proxy {
        static { Tallera.touch(); }
        
        /**
         * Names the native object and is set once in a constructor.
         */
        private final int refnum;
        
        /**
         * Registers one more reference for refnum with Seq and returns the number unchanged.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        /**
         * Wraps a native object that already exists under the given refnum and registers it with
         * Seq.
         */
        Tun2TAPARG(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        /**
         * Creates a new native object through __New and tracks its refnum with Seq.
         */
        public Tun2TAPARG() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
        
        private static native int __New();
        
        
        /**
         * Checks Fd, Host, Port, EnableAuth, Username and Password in that order and stops at the
         * first mismatch. The longs and the boolean compare with !=, and the strings treat two
         * nulls as equal.
         */
        @Override public boolean equals(Object o) {
            if (o == null || !(o instanceof Tun2TAPARG)) {
                return false;
            }
            Tun2TAPARG that = (Tun2TAPARG)o;
            
            if (this.getFd() != that.getFd()) {
                return false;
            }
            
            String thisHost = this.getHost();
            String thatHost = that.getHost();
            if (thisHost == null) {
                if (thatHost != null) {
                    return false;
                }
            } else if (!thisHost.equals(thatHost)) {
                return false;
            }
            
            if (this.getPort() != that.getPort()) {
                return false;
            }
            
            if (this.getEnableAuth() != that.getEnableAuth()) {
                return false;
            }
            
            String thisUsername = this.getUsername();
            String thatUsername = that.getUsername();
            if (thisUsername == null) {
                if (thatUsername != null) {
                    return false;
                }
            } else if (!thisUsername.equals(thatUsername)) {
                return false;
            }
            
            String thisPassword = this.getPassword();
            String thatPassword = that.getPassword();
            if (thisPassword == null) {
                if (thatPassword != null) {
                    return false;
                }
            } else if (!thisPassword.equals(thatPassword)) {
                return false;
            }
            
            return true;
        }
        
        @Override public int hashCode() {
            // Boxes Fd and Port as Long and EnableAuth as Boolean so that Arrays.hashCode can mix
            // them with the strings. It covers exactly the fields that equals compares.
            return Arrays.hashCode(new Object[] {this.getFd(), this.getHost(), this.getPort(), this.getEnableAuth(), this.getUsername(), this.getPassword()});
        }
        
        @Override public String toString() {
            StringBuilder b = new StringBuilder();
            // Follows the same pattern as DNSInfo, for example
            // Tun2TAPARG{Fd:3,Host:h,...,Password:p,}, with a trailing comma before the brace.
            b.append("Tun2TAPARG").append("{");
            b.append("Fd:").append(this.getFd()).append(",");
            b.append("Host:").append(this.getHost()).append(",");
            b.append("Port:").append(this.getPort()).append(",");
            b.append("EnableAuth:").append(this.getEnableAuth()).append(",");
            b.append("Username:").append(this.getUsername()).append(",");
            b.append("Password:").append(this.getPassword()).append(",");
            return b.append("}").toString();
        }
        
        public final native long getFd();
        public final native void setFd(long v);
        
        public final native String getHost();
        public final native void setHost(String v);
        
        public final native long getPort();
        public final native void setPort(long v);
        
        public final native boolean getEnableAuth();
        public final native void setEnableAuth(boolean v);
        
        public final native String getUsername();
        public final native void setUsername(String v);
        
        public final native String getPassword();
        public final native void setPassword(String v);
        
    }
