/*
 * Runs the device VPN. On each start command it configures a VpnService.Builder with the tun
 * address, DNS servers, routes and excluded apps, then establishes the tun descriptor. It
 * registers a GoProxy with Tallera and, on a worker thread, hands the descriptor to a tun2socks
 * runner chosen from the client proxy settings. It then goes foreground with a notification and
 * may hold a wake lock. The static server and IsRunning fields let other classes stop the service
 * and read its state, and onDestroy undoes these steps off the main thread and posts status
 * events.
 */
package com.ixveto.vpn2share.servicios;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.net.VpnService;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixveto.vpn2share.MainActivity;
import com.ixveto.vpn2share.R;
import com.ixveto.vpn2share.binario;
import com.ixveto.vpn2share.fragments.Client;
import com.ixveto.vpn2share.temp.CIDRIP;
import com.ixveto.vpn2share.temp.ERR_STATUS;
import com.ixveto.vpn2share.temp.ExtendMessageEvent;
import com.ixveto.vpn2share.temp.GoProxy;
import com.ixveto.vpn2share.temp.NetworkSpace;

import java.io.IOException;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import tallera.Tallera;

public class ServidorVPN extends VpnService {
    /**
     * Set only after a successful start and cleared first in onDestroy; StopSELF and the delayed
     * status thread read it.
     */
    private static ServidorVPN server;
    /**
     * True from a successful start until 1.5 s after destroy, unless a newer instance has set
     * server by then.
     */
    public static boolean IsRunning = false;
    private Context ctx;
    private PowerManager.WakeLock wakeLock;
    public NotificationCompat.Builder mBuilder;
    public NotificationManagerCompat notificationManager;
    /**
     * The established tun descriptor, null before start or when establish returns null; onDestroy
     * closes it directly when no runner was created.
     */
    private ParcelFileDescriptor pf;
    private Builder builder;
    String DEFAULT_CHANNEL_ID;


    /**
     * Written by the StartTun2Socks worker thread; stays null if proxyType is neither 0 nor 1.
     */
    private TunRunner TunManagerRunnerHandler;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("SERVICE VPN", "has started");
        // A fresh Builder for each start command, so addresses, routes and DNS servers from an
        // earlier start are not added twice.
        builder = new Builder();
        this.ctx = this;
        try {

            // establish creates the interface from whatever the builder holds at that moment, so
            // routing must be configured first.
            routeTraffic();

            // establish returns null when the app is not prepared for VPN use or permission was
            // revoked; the service then stops itself.
            this.pf = builder.establish();
            if (pf == null) {
                stopSelf();
                return super.onStartCommand(intent, flags, startId);
            }
            // Tallera is configured before the runner thread starts, since the Assoc and HTTP
            // runners call into it.
            Tallera.configurarinstancia(new GoProxy(this));
            StartTun2Socks(pf);

            // State is published only after the runner thread is launched; an exception above
            // skips these steps.
            IsRunning = true;
            server = this;
            DEFAULT_CHANNEL_ID = getString(R.string.app_name);
            CreateNotification();
            Log.e("SERVICE VPN", "SERVICE RUNNING");
            // The wake lock is taken only when the user setting asks for it, and onDestroy
            // releases it if held.
            if (MainActivity.cps.EnableWakelock)
                setWakelock();
        } catch (Exception e) {
            // A builder error (such as a DNS server that is not an address) is shown and the
            // service stops.
            EventBus.getDefault().post(new ExtendMessageEvent("Cannot establish the VPN: " + e.getMessage(), 0, ERR_STATUS.PRE_CONNECTION));
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Creates the channel on Android 8+ where channels are required, then builds the notification
     * and promotes the service to foreground; on Android 14+ the special-use service type is
     * passed too.
     */
    private void CreateNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Sets the Importance for the notification channel
            NotificationChannel notificationChannel = VpnApiHelper.createChannel(DEFAULT_CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationChannel.setDescription("Notification Primary for " + getString(R.string.app_name));
            notificationChannel.setLightColor(Color.BLACK);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
        }


        // Tapping the notification brings MainActivity forward, reusing a running instance instead
        // of stacking a new one.
        Intent myIntent = new Intent(this, MainActivity.class);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pending;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            pending = PendingIntent.getActivity(this, 7,
                    myIntent, PendingIntent.FLAG_IMMUTABLE);
        else
            pending = PendingIntent.getActivity(this, 7,
                    myIntent, PendingIntent.FLAG_IMMUTABLE);
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The text reads as the app name, then "V<versionName> Connected <IPADDR>:<PortSTR>";
        // setOnlyAlertOnce keeps reposts under the same id from alerting again.
        mBuilder = new NotificationCompat.Builder(this, DEFAULT_CHANNEL_ID)
                .setSmallIcon(R.drawable.transfer)
                .setContentIntent(pending)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.app_name) + " V" + pinfo.versionName + " Connected " + Client.confclient.IPADDR + ":" + Client.confclient.PortSTR)
                .setWhen(0)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        notificationManager = NotificationManagerCompat.from(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            VpnApiHelper.startForegroundCompat(this, 777, mBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
        } else
            startForeground(777, mBuilder.build());
    }


    private void routeTraffic() {

        builder.setSession(getString(R.string.app_name))
                .setMtu(1500)
                .addAddress("172.16.0.2", 12);
        // addDnsServer throws IllegalArgumentException for a value that is not an IP address,
        // which onStartCommand catches.
        builder.addDnsServer(MainActivity.cps.PrimaryDNS);
        builder.addDnsServer(MainActivity.cps.SecondaryDNS);

        String serverip = Client.confclient.IPADDR;

        // The whole IPv4 space is marked included and the listed ranges excluded; only the
        // positive list becomes routes, so the private ranges stay off the tunnel.
        NetworkSpace mNetworkSpace = new NetworkSpace();
        mNetworkSpace.addIP(new CIDRIP("0.0.0.0", 0), true);
        mNetworkSpace.addIP(new CIDRIP("10.0.0.0", 8), false);
        // Excluding the server's own /32 keeps the proxy connection from looping back into the
        // tun.
        mNetworkSpace.addIP(new CIDRIP(serverip, 32), false);
        mNetworkSpace.addIP(new CIDRIP("192.168.0.0", 16), false);
        mNetworkSpace.addIP(new CIDRIP("172.16.0.0", 12), false);


        if (MainActivity.cps.EnableCustom) {
            String custom = MainActivity.cps.CustomRoute.trim();
            try {
                for (String route : custom.split(";")) {
                    String[] couple = route.split("/");
                    mNetworkSpace.addIP(new CIDRIP(couple[0], Integer.valueOf(couple[1])), false);
                }
            } catch (Exception e) {
                Log.e("RUTAS", e.getMessage());
            }
        }

        // Every key of byPassApps is excluded from the VPN whatever its Boolean value; null keys
        // and this app's own package are skipped.
        for (Map.Entry<String, Boolean> app : MainActivity.cps.byPassApps.entrySet()) {
            if (app.getKey() == null) continue;
            try {
                String packagename = app.getKey();
                if (packagename.equals(getPackageName())) {
                    Log.e(getClass().getName(), "Forbidden");
                    continue;
                }

                Log.e("QUEPEX", packagename);
                // A package that is not installed throws NameNotFoundException; it is printed and
                // the loop moves on.
                builder.addDisallowedApplication(packagename);

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        for (NetworkSpace.ipAddress address : mNetworkSpace.getPositiveIPList()) {
            try {
                // A route the builder rejects is skipped without stopping the others.
                builder.addRoute(address.getIPv4Address(), address.networkMask);
            } catch (IllegalArgumentException ignored) {
            }
        }


    }

    /**
     * The DNS gateway and runner start on a worker thread, so onStartCommand returns without
     * waiting for them.
     */
    private void StartTun2Socks(final ParcelFileDescriptor interfase) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from starting the DNS gateway are only printed; the runner is
                    // still started.
                    binario.ServiceGatewayDNS(ServidorVPN.this, true);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // proxy type 0 is SOCKS, 1 is HTTP
                if (Client.confclient.proxyType == 0) {
                    // Within SOCKS, enableBadVPN picks the external badvpn tun2socks process,
                    // otherwise the tunnel run inside Tallera.
                    if (Client.confclient.enableBadVPN) {
                        FactoryTun mFactoryTun = new FactoryTun(interfase, ServidorVPN.this);
                        TunManagerRunnerHandler = mFactoryTun.create(FactoryTun.TUN2SOCKSBADVPN);
                        TunManagerRunnerHandler.Start();

                    } else {
                        FactoryTun mFactoryTun = new FactoryTun(interfase, ServidorVPN.this);
                        TunManagerRunnerHandler = mFactoryTun.create(FactoryTun.TUN2SOCKSASSOC);
                        TunManagerRunnerHandler.Start();
                    }
                } else if (Client.confclient.proxyType == 1) {
                    FactoryTun mFactoryTun = new FactoryTun(interfase, ServidorVPN.this);
                    TunManagerRunnerHandler = mFactoryTun.create(FactoryTun.TUN2SOCKSHTTP);
                    TunManagerRunnerHandler.Start();
                }
            }
        }).start();
    }

    /**
     * A partial wake lock keeps the CPU running with the screen off; failures are shown as a toast
     * and do not stop the service.
     */
    private void setWakelock() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    "SocksIP::Tag");
            wakeLock.acquire();
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }


    /**
     * Does nothing when no instance has started or after onDestroy has cleared server.
     */
    public static void StopSELF() {
        if (server != null) server.stopSelf();
    }

    @Override
    public void onDestroy() {
        // Cleared first so StopSELF ignores this instance and the delayed thread below can tell
        // whether a newer start happened.
        server = null;
        if (wakeLock != null && wakeLock.isHeld()) {
            Log.e("WAKELOCK", "is disabled");
            wakeLock.release();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The DNS gateway is stopped before the tun runner; exceptions from either are
                    // swallowed.
                    binario.ServiceGatewayDNS(ServidorVPN.this, false);
                    // Stop runs off the main thread. With no runner (never started, or not yet
                    // set) the tun descriptor is closed here.
                    if (TunManagerRunnerHandler != null)
                        TunManagerRunnerHandler.Stop(pf);
                    else if (pf != null)
                        pf.close();

                } catch (IOException e) {

                } catch (InterruptedException e) {

                }
            }
        }).start();

        // Posts status 3 immediately and status 0 after 1.5 s. IsRunning is cleared only after the
        // delay; a service started meanwhile keeps its state.
        EventBus.getDefault().post(new ExtendMessageEvent("", 3, ERR_STATUS.NOTHING));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (server != null) return;
                EventBus.getDefault().post(new ExtendMessageEvent("", 0, ERR_STATUS.NOTHING));
                IsRunning = false;
            }
        }).start();

        super.onDestroy();
    }


}
