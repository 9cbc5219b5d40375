/*
 * Wraps a native-side record of seven settings, six strings and one boolean, that Java code fills
 * in and passes to Tallera.startdns. Java keeps only refnum, and every getter and setter is
 * native, so equals, hashCode and toString call those getters each time and see the current native
 * values rather than a snapshot. The static block makes Tallera's static setup run before any
 * native call here.
 */
package tallera;

import go.Seq;

import java.util.Arrays;

public final class DNSInfo implements Seq.Proxy {
        static { Tallera.touch(); }
        
        /**
         * Names the native object. It is set once in a constructor and is the only state kept on
         * the Java side.
         */
        private final int refnum;
        
        /**
         * Asks Seq to add one more reference for refnum on behalf of this proxy, then returns that
         * same number.
         */
        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        /**
         * Package-private: wraps a native object that already exists under a known refnum and
         * registers it with Seq, instead of creating a new one.
         */
        DNSInfo(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
        
        /**
         * __New creates a fresh native object and returns its refnum, which is then registered
         * with Seq just as in the wrapping constructor.
         */
        public DNSInfo() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
        
        private static native int __New();
        
        
        /**
         * Compares all seven fields in order through the native getters and returns false at the
         * first difference. Two null strings count as equal, while a null and a non-null never do.
         * A null argument or any non-DNSInfo object gives false.
         */
        @Override public boolean equals(Object o) {
            if (o == null || !(o instanceof DNSInfo)) {
                return false;
            }
            DNSInfo that = (DNSInfo)o;
            
            String thisListen = this.getListen();
            String thatListen = that.getListen();
            if (thisListen == null) {
                if (thatListen != null) {
                    return false;
                }
            } else if (!thisListen.equals(thatListen)) {
                return false;
            }
            
            String thisPrimay = this.getPrimay();
            String thatPrimay = that.getPrimay();
            if (thisPrimay == null) {
                if (thatPrimay != null) {
                    return false;
                }
            } else if (!thisPrimay.equals(thatPrimay)) {
                return false;
            }
            
            String thisSecondary = this.getSecondary();
            String thatSecondary = that.getSecondary();
            if (thisSecondary == null) {
                if (thatSecondary != null) {
                    return false;
                }
            } else if (!thisSecondary.equals(thatSecondary)) {
                return false;
            }
            
            String thisCacheDir = this.getCacheDir();
            String thatCacheDir = that.getCacheDir();
            if (thisCacheDir == null) {
                if (thatCacheDir != null) {
                    return false;
                }
            } else if (!thisCacheDir.equals(thatCacheDir)) {
                return false;
            }
            
            // IsDoH is the only primitive field, so a plain != is enough here.
            if (this.getIsDoH() != that.getIsDoH()) {
                return false;
            }
            
            String thisIPDirectDoH = this.getIPDirectDoH();
            String thatIPDirectDoH = that.getIPDirectDoH();
            if (thisIPDirectDoH == null) {
                if (thatIPDirectDoH != null) {
                    return false;
                }
            } else if (!thisIPDirectDoH.equals(thatIPDirectDoH)) {
                return false;
            }
            
            String thisURLDoh = this.getURLDoh();
            String thatURLDoh = that.getURLDoh();
            if (thisURLDoh == null) {
                if (thatURLDoh != null) {
                    return false;
                }
            } else if (!thisURLDoh.equals(thatURLDoh)) {
                return false;
            }
            
            return true;
        }
        
        @Override public int hashCode() {
            // Hashes the same seven values that equals compares, so equal objects get equal
            // hashes. The boolean is boxed, and a null string adds 0 to the hash.
            return Arrays.hashCode(new Object[] {this.getListen(), this.getPrimay(), this.getSecondary(), this.getCacheDir(), this.getIsDoH(), this.getIPDirectDoH(), this.getURLDoh()});
        }
        
        @Override public String toString() {
            StringBuilder b = new StringBuilder();
            // Produces, for example, DNSInfo{Listen:a,Primay:b,...,URLDoh:c,} with a comma left
            // before the closing brace and null fields printed as null.
            b.append("DNSInfo").append("{");
            b.append("Listen:").append(this.getListen()).append(",");
            b.append("Primay:").append(this.getPrimay()).append(",");
            b.append("Secondary:").append(this.getSecondary()).append(",");
            b.append("CacheDir:").append(this.getCacheDir()).append(",");
            b.append("IsDoH:").append(this.getIsDoH()).append(",");
            b.append("IPDirectDoH:").append(this.getIPDirectDoH()).append(",");
            b.append("URLDoh:").append(this.getURLDoh()).append(",");
            return b.append("}").toString();
        }
        
        public final native String getListen();
        public final native void setListen(String v);
        
        public final native String getPrimay();
        public final native void setPrimay(String v);
        
        public final native String getSecondary();
        public final native void setSecondary(String v);
        
        public final native String getCacheDir();
        public final native void setCacheDir(String v);
        
        public final native boolean getIsDoH();
        public final native void setIsDoH(boolean v);
        
        public final native String getIPDirectDoH();
        public final native void setIPDirectDoH(String v);
        
        public final native String getURLDoh();
        public final native void setURLDoh(String v);
        
    }
