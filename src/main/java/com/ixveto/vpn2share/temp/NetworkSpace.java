package com.ixveto.vpn2share.temp;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * IPv4 blocks that are in or out of the VPN. An address belongs to the VPN when the most specific
 * block that holds it was added as included; getPositiveIPList gives the fewest CIDR blocks that
 * cover exactly those addresses.
 */
public class NetworkSpace {
    private final List<ipAddress> entries = new ArrayList<>();

    public void addIP(CIDRIP ip, boolean included) {
        // cover matches entries only by exact network address and length, so the stored address
        // must be the block's network with no host bits set.
        ip.normalise();
        entries.add(new ipAddress(ip.getInt(), ip.len, included));
    }

    public List<ipAddress> getPositiveIPList() {
        List<ipAddress> result = new ArrayList<>();
        cover(0, 0, false, result);
        return result;
    }

    /**
     * Adds the included part of the block network/len, given whether its closest enclosing entry
     * is included; returns true when the whole block is included.
     */
    private boolean cover(long network, int len, boolean included, List<ipAddress> result) {
        boolean split = false;
        for (ipAddress e : entries) {
            // When several entries name the same block, the last one added decides it.
            if (e.networkMask == len && e.address == network)
                included = e.included;
            else if (e.networkMask > len && ipAddress.contains(network, len, e.address))
                split = true;
        }
        if (!split) {
            if (included)
                result.add(new ipAddress(network, len, true));
            return included;
        }
        // Remembered so that the halves' blocks can be dropped if both halves turn out to be fully
        // included.
        int start = result.size();
        boolean low = cover(network, len + 1, included, result);
        boolean high = cover(network | (1L << (31 - len)), len + 1, included, result);
        // Two fully included halves become one block for the whole, which keeps the list as short
        // as possible.
        if (low && high) {
            result.subList(start, result.size()).clear();
            result.add(new ipAddress(network, len, true));
        }
        return low && high;
    }

    public static class ipAddress {
        private final long address;
        public int networkMask;
        private final boolean included;

        ipAddress(long address, int networkMask, boolean included) {
            this.address = address;
            this.networkMask = networkMask;
            this.included = included;
        }

        static boolean contains(long network, int len, long address) {
            // With len 0 the shift is 32, and the mask becomes 0 after the & so every address
            // matches. With len 24 the mask is 0xFFFFFF00.
            long mask = (0xFFFFFFFFL << (32 - len)) & 0xFFFFFFFFL;
            return (address & mask) == network;
        }

        public String getIPv4Address() {
            return String.format(Locale.US, "%d.%d.%d.%d", (address >> 24) & 0xFF,
                    (address >> 16) & 0xFF, (address >> 8) & 0xFF, address & 0xFF);
        }
    }
}
