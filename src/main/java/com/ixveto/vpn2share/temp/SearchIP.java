/*
 * Scans the local IPv4 subnet in the background for a host accepting TCP connections on a given
 * port, and writes the first responding address into a text field. onPreExecute shows a
 * non-cancelable progress dialog. doInBackground derives the subnet from a broadcast address and
 * starts one Searcher thread per host, in batches. onPostExecute dismisses the dialog and either
 * fills the field as "ip:port" or posts an error event. Results travel through the static found
 * and ipServer fields, which Searcher sets and the constructor clears.
 */
package com.ixveto.vpn2share.temp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.EditText;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class SearchIP extends AsyncTask {
    private Activity ctx;

    private EditText edt;

    /**
     * Set by a Searcher thread to the address that accepted the connection, and read in
     * onPostExecute.
     */
    public static String ipServer = "";
    public static boolean found = false;
    /**
     * Batch size: once the loop index reaches the current limit, the loop waits for all probe
     * threads to end, then raises the limit by this amount.
     */
    int MaxExecution = 50;
    int i;
    ProgressDialog cargando;
    private String port;

    public SearchIP(Activity ctx, EditText edt, String port) {
        this.ctx = ctx;
        this.edt = edt;
        this.port = port;
        found = false;
        ipServer = "";
    }

    @Override
    protected void onPreExecute() {
        cargando = new ProgressDialog(ctx);
        cargando.setIndeterminate(true);
        cargando.setCancelable(false);
        cargando.setTitle("Searching IP");
        cargando.setMessage("Loading...");
        cargando.show();
        super.onPreExecute();
    }

    private String ErrMSG = "";

    @Override
    protected Object doInBackground(Object[] objects) {
        // Placeholder in baseIP that each iteration replaces with the host number.
        String octeto = "[OCTETO]";
        String mask = getIPMask();
        if (mask != null) {
            ThreadGroup g = new ThreadGroup("check Connections");
            String baseIP = mask.substring(0, mask.lastIndexOf('.') + 1) + octeto;
            int l = MaxExecution;
            // Probe every host of the subnet, waiting for each batch of MaxExecution probes to finish
            for (i = 0; i < 256; i++) {
                if (found) {
                    Log.e("TEST", "FOUNDED");
                    break;
                }
                String ip = baseIP.replace(octeto, String.valueOf(i));
                Searcher searcher = new Searcher(ip, Integer.valueOf(port));
                (new Thread(g, searcher)).start();
                // With a limit of 50, threads for hosts 0 to 50 run before the first wait, then
                // hosts 51 to 100, and so on.
                if (i >= l) {
                    while (g.activeCount() != 0) {

                    }
                    l += MaxExecution;
                }
            }
            // Waits for the final partial batch, so that a late success sets found before
            // onPostExecute reads it.
            while (g.activeCount() != 0) {

            }
        } else {
            ErrMSG = "Cannot find ip set manual";
        }
        return null;

    }

    @Override
    protected void onPostExecute(Object o) {
        if (!ctx.isDestroyed())
            cargando.dismiss();
        // A non-empty ErrMSG means no subnet was found, and that error takes precedence over the
        // not-found result.
        if (!ErrMSG.equals("")) {
            EventBus.getDefault().post(new ExtendMessageEvent(ErrMSG, 0, ERR_STATUS.PRE_CONNECTION));
        } else if (!found) {
            EventBus.getDefault().post(new ExtendMessageEvent("Server not found set manually", 0, ERR_STATUS.PRE_CONNECTION));
        } else {
            edt.setText(ipServer + ":" + this.port);
            super.onPostExecute(o);
        }
    }

    /**
     * Returns the broadcast address of the first non-loopback interface address that has one, or
     * null if none has one or enumeration throws SocketException.
     */
    private String getIPMask() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                if (networkInterface.isLoopback())
                    continue;
                for (InterfaceAddress interfaceAddress :
                        networkInterface.getInterfaceAddresses()) {
                    InetAddress inetAddress = interfaceAddress.getBroadcast();
                    if (inetAddress == null)
                        continue;
                    return inetAddress.getHostAddress();
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }
}
