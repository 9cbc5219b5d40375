/*
 * Runs as an AsyncTask and checks that the configured proxy can be reached, showing a modal
 * progress dialog while it works. In the background it first resolves the DoH URL host to an IPv4
 * host:port, stored in MainActivity.cps.DoHHostPort. It then replaces a proxy hostname in
 * Client.confclient.IPADDR with an IPv4 literal. Unless LazyConnect is set, it asks
 * Tallera.checkconn to test the connection, and any non-empty returned string counts as failure.
 * onPostExecute closes the dialog and reports the result on EventBus as an ExtendMessageEvent.
 */
package com.ixveto.vpn2share.temp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixveto.vpn2share.MainActivity;
import com.ixveto.vpn2share.fragments.Client;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import tallera.Tallera;

public class Check extends AsyncTask {
    ProgressDialog cargando;

    private Activity ctx;
    private String ErrMSG = "";
    private boolean existError = false;
    public static boolean found = false;
    /**
     * Writes the port and proxy straight into the shared Client.confclient, so they are set before
     * the task runs and stay set whatever the check finds.
     */
    public Check(Activity ctx, String port, String proxy) {
        this.ctx = ctx;
        Client.confclient.PortSTR = port;
        Client.confclient.IPADDR = proxy;
    }

    @Override
    protected void onPreExecute() {
        // Not cancelable, so the user cannot dismiss the dialog until onPostExecute closes it.
        cargando = new ProgressDialog(ctx);
        cargando.setIndeterminate(true);
        cargando.setCancelable(false);
        cargando.setTitle("Wait");
        cargando.setMessage("Connecting...");
        cargando.show();
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object[] params) {
        Inet4Address vInet4Address;
        if (MainActivity.cps.enableDoH) {
            URL url;
            try {
                url=new URL(MainActivity.cps.DoHURL);
            } catch (Exception e) {
                existError = true;
                ErrMSG = e.getMessage();
                return null;
            }
            int port;
            if(url.getPort()!=-1)
                port=url.getPort();
            else
                port=url.getDefaultPort();
            // Matches only four dot-separated digit groups and does not check their ranges.
            // Anything else is treated as a hostname to resolve.
            Pattern pattern = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
            if(!pattern.matcher(url.getHost()).matches())
            {
                try {
                    vInet4Address = null;
                    // Keeps the first IPv4 address returned and skips any IPv6 addresses.
                    for (InetAddress inetAddress : InetAddress.getAllByName(url.getHost())) {
                        if (inetAddress instanceof Inet4Address) {
                            vInet4Address = (Inet4Address) inetAddress;
                            break;
                        }
                    }
                    if (vInet4Address == null) {
                        existError = true;
                        ErrMSG = "Cannot find IPV4 DoH";
                        return null;
                    }
                    MainActivity.cps.DoHHostPort=vInet4Address.getHostAddress()+":"+port;
                } catch (Exception e) {
                    existError = true;
                    ErrMSG = "Cannot resolve DoH " + url.getHost();
                    return null;
                }
            }
            else
                MainActivity.cps.DoHHostPort=url.getHost()+":"+port;
        }
        // If the proxy is already a dotted literal, it is used as it is and no lookup is made.
        Pattern pattern = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
        if(!pattern.matcher(Client.confclient.IPADDR).matches())
        {

            try {
                vInet4Address = null;
                for (InetAddress inetAddress : InetAddress.getAllByName(Client.confclient.IPADDR)) {
                    if (inetAddress instanceof Inet4Address) {
                        vInet4Address = (Inet4Address) inetAddress;
                        break;
                    }
                }
                if (vInet4Address == null) {
                    existError = true;
                    ErrMSG = "Cannot find IPV4 only IPV4 valid check your proxy";
                    return null;
                }
                Client.confclient.IPADDR=vInet4Address.getHostAddress();
            } catch (Exception e) {
                existError = true;
                ErrMSG = "Cannot resolve " + Client.confclient.IPADDR;
                return null;
            }

        }
        // With LazyConnect no connection test is made, and ErrMSG is cleared so that success is
        // reported.
        if(!Client.confclient.LazyConnect) {
            ErrMSG = Tallera.checkconn(Client.confclient.IPADDR + ":"
                    + Client.confclient.PortSTR, Client.confclient.ProxyUsername, Client.confclient.ProxyPassword,
                    Client.confclient.ProxyEnable,Client.confclient.proxyType);
            if (!ErrMSG.equals(""))
            {
                existError = true;
            }
        }
        else
            ErrMSG = "";
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        // Skips the dialog call when the activity has already been destroyed, since its window no
        // longer exists.
        if(!ctx.isDestroyed())
            if (cargando != null && cargando.isShowing())
                cargando.dismiss();

        if (existError) {
            // Failure is posted with code 0 and FROM_PROXY, and success with code 4 and NOTHING.
            EventBus.getDefault().post(new ExtendMessageEvent("Cannot connect to the server " + ErrMSG, 0, ERR_STATUS.FROM_PROXY));
        } else {
            EventBus.getDefault().post(new ExtendMessageEvent("", 4, ERR_STATUS.NOTHING));
        }
        super.onPostExecute(o);
    }

}
