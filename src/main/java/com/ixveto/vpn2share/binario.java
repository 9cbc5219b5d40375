/*
 * Locates the tun2socks helper shipped in the app's native library folder, runs it as a child
 * process and can destroy it, and starts or stops a DNS service from Tallera using
 * MainActivity.cps settings. The process is kept static so StopTun2socks can reach the one
 * RunTun2socks started. Tun2socksPath is only set by SetTun2socksPath, called from
 * ExtraerEjecutables.
 */
package com.ixveto.vpn2share;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import tallera.DNSInfo;
import tallera.Tallera;

public class binario {

    private static Process proceso;
    private static ProcessBuilder p;

    public  static String Tun2socksPath;
    /**
     * Only records the path; the binary already sits in nativeLibraryDir.
     */
    public static void ExtraerEjecutables(Context con) throws IOException {
        SetTun2socksPath(con);
    }
    public static void SetTun2socksPath(Context con){
        Tun2socksPath = con.getApplicationInfo().nativeLibraryDir + "/libtun2socks.so";


    }

    /**
     * Ending the process also lets the waitFor in RunTun2socks return.
     */
    public static void StopTun2socks(){
        if(proceso!=null){

            proceso.destroy();
        }
    }

    /**
     * Blocks the calling thread until the helper exits or StopTun2socks destroys it.
     */
    public static void RunTun2socks(Context con,ArrayList<String> comandos) throws IOException, InterruptedException {


        // Nothing reads the helper's output, so it goes to /dev/null; an unread pipe would fill
        // and block the helper.
        p = new ProcessBuilder(comandos).directory(con.getFilesDir())
                .redirectErrorStream(true).redirectOutput(new File("/dev/null"));
        proceso = p.start(); // Kick off the process
        proceso.waitFor();   // and wait for it to complete

    }
    public static void ServiceGatewayDNS(Context con,boolean isConnected) throws IOException, InterruptedException {
        if(isConnected){
            final DNSInfo info = new DNSInfo();
            // Listens on every interface, port 8395.
            info.setListen("0.0.0.0:8395");
            info.setPrimay(MainActivity.cps.PrimaryDNS + ":53");
            info.setSecondary(MainActivity.cps.SecondaryDNS + ":53");
            info.setCacheDir("/data/data/com.ixveto.tun2tap/cache/cached.bin");
            info.setIsDoH(MainActivity.cps.enableDoH);
            info.setURLDoh(MainActivity.cps.DoHURL);
            info.setIPDirectDoH(MainActivity.cps.DoHHostPort);
            // startdns runs on its own thread so this call returns; stopdns runs on the caller's
            // thread.
            new Thread(() ->{
                Tallera.startdns(info);
            }).start();
        }else{
            Tallera.stopdns();
        }

    }
}
