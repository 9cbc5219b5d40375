package com.ixveto.vpn2share.temp;

import java.util.Locale;

public class CIDRIP {
    String mIp;
    int len;
    public CIDRIP(String ip,String subnet)
    {
        mIp=ip;
        long mask=getInt(subnet)+0x100000000L;
        int len=0;
        while((mask&1)==0)
        {
            mask>>=1;
            len++;
        }

        if(mask!=0x1FFFFFFFFL>>len)
        {
            this.len=32;
        }
        else
            this.len=32-len;

    }
    public CIDRIP(String ip,int len)
    {
        this.len=len;
        mIp=ip;
    }

    public String toString()
    {

        return String.format(Locale.ENGLISH,"%s/%d",mIp,len);
    }

    public boolean normalise()
    {
        long network=getInt(mIp);
        long mask=0xFFFFFFFFL << (32-len);
        long masked=network&mask;
        if(masked!=network) {
            mIp=String.format(Locale.US,"%d.%d.%d.%d",
                    (masked&~0xFFFFFFL )>>24,
                    (masked&0x00FF0000L )>>16,
                    (masked&0x0000FF00L )>>8,
                    (masked&0x000000FFL ));
            return true;

        }
        return false;
    }

    /**
     *
     * @param ipv_str ip like 192.168.0.1
     */
    static long getInt(String ipv_str)
    {
        long ivalue = 0;
        String[] octets=ipv_str.split("\\.");
        // The first octet is parsed as a long so that shifting it by 24 cannot turn an octet above
        // 127 negative. The other octets fit in a positive int.
        ivalue += Long.parseLong(octets[0]) << 24;
        ivalue += Integer.parseInt(octets[1])  << 16;
        ivalue += Integer.parseInt(octets[2]) << 8;
        ivalue += Integer.parseInt(octets[3]);
        return ivalue;
    }

    public long getInt()
    {
        return getInt(mIp);
    }
}
