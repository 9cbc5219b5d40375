package com.ixveto.vpn2share;

import static org.junit.Assert.assertEquals;

import com.ixveto.vpn2share.temp.CIDRIP;
import com.ixveto.vpn2share.temp.NetworkSpace;

import org.junit.Test;

import java.util.List;
import java.util.stream.Collectors;

public class NetworkSpaceTest {
    /**
     * Renders each positive entry as address/prefix, keeping the list's order.
     */
    private static List<String> routes(NetworkSpace space) {
        return space.getPositiveIPList().stream().map(a -> a.getIPv4Address() + "/" + a.networkMask)
                .collect(Collectors.toList());
    }

    private static NetworkSpace everythingBut10() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.0.0.0", 8), false);
        return space;
    }

    private static final List<String> ALL_BUT_10 = List.of("0.0.0.0/5", "8.0.0.0/7", "11.0.0.0/8",
            "12.0.0.0/6", "16.0.0.0/4", "32.0.0.0/3", "64.0.0.0/2", "128.0.0.0/1");

    @Test
    public void theDefaultExclusionsLeaveTheSmallestCover() {
        NetworkSpace space = everythingBut10();
        space.addIP(new CIDRIP("192.168.0.0", 16), false);
        space.addIP(new CIDRIP("172.16.0.0", 12), false);
        assertEquals(List.of("0.0.0.0/5", "8.0.0.0/7", "11.0.0.0/8", "12.0.0.0/6", "16.0.0.0/4",
                "32.0.0.0/3", "64.0.0.0/2", "128.0.0.0/3", "160.0.0.0/5", "168.0.0.0/6", "172.0.0.0/12",
                "172.32.0.0/11", "172.64.0.0/10", "172.128.0.0/9", "173.0.0.0/8", "174.0.0.0/7",
                "176.0.0.0/4", "192.0.0.0/9", "192.128.0.0/11", "192.160.0.0/13", "192.169.0.0/16",
                "192.170.0.0/15", "192.172.0.0/14", "192.176.0.0/12", "192.192.0.0/10", "193.0.0.0/8",
                "194.0.0.0/7", "196.0.0.0/6", "200.0.0.0/5", "208.0.0.0/4", "224.0.0.0/3"), routes(space));
    }

    @Test
    public void theMostSpecificEntryDecides() {
        NetworkSpace nested = everythingBut10();
        // A narrower exclusion inside a block that is already excluded changes nothing.
        nested.addIP(new CIDRIP("10.1.0.0", 16), false);
        assertEquals(ALL_BUT_10, routes(nested));

        NetworkSpace hole = everythingBut10();
        hole.addIP(new CIDRIP("10.1.0.0", 16), true);
        assertEquals(List.of("0.0.0.0/5", "8.0.0.0/7", "10.1.0.0/16", "11.0.0.0/8", "12.0.0.0/6",
                "16.0.0.0/4", "32.0.0.0/3", "64.0.0.0/2", "128.0.0.0/1"), routes(hole));
    }

    @Test
    public void hostBitsOfAnEntryAreCleared() {
        NetworkSpace space = new NetworkSpace();
        space.addIP(new CIDRIP("0.0.0.0", 0), true);
        space.addIP(new CIDRIP("10.1.2.3", 8), false);
        assertEquals(ALL_BUT_10, routes(space));
    }
}
