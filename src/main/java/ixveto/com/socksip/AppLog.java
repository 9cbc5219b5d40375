/*
 * Serves as the app's Application: when its base context is attached it stores itself in a static
 * context, starts the tunnel and Tallera calls, hands itself to Tallera on a background thread as
 * the expiry callback, and registers activity lifecycle callbacks. getDump and CreateNotification
 * read that static context, so both need attachBaseContext to have run first. Messages arriving
 * through notify are each posted as an ongoing notification under a random id.
 */
package ixveto.com.socksip;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ixveto.vpn2share.temp.tunnel;

import java.util.Arrays;

import org.json.JSONArray;

import tallera.ExpireCallback;
import tallera.Tallera;

public class AppLog extends Application implements ExpireCallback {
    /**
     * Set only in attachBaseContext and null before then, so any earlier static use would throw.
     */
    private static Context ctx;


    @Override
    public ComponentName startForegroundService(Intent service) {
       return super.startForegroundService(service);

    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned before the tunnel and Tallera calls so code they reach can already use ctx.
        ctx = this;

        // One try covers all three steps: if tunnel.run throws, ring and the thread are skipped,
        // yet the lifecycle callbacks below are still registered.
        try {
            tunnel.run(this);
            Tallera.ring();

            // checkthat gets this application, which implements ExpireCallback, and runs on its
            // own thread instead of the one attaching the context.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Tallera.checkthat(AppLog.this);
                }
            }).start();
        }catch (Exception e ){
            // Log.e rejects a null message, so the message goes through String.valueOf.
            Log.e("SIMONBOLIVAR",String.valueOf(e.getMessage()));
        }
        registerActivityLifecycleCallbacks(new activityCicleCheck());
    }

    /**
     * The APK version entry is left out when the package lookup fails.
     */
    public static String getDump() {
        JSONArray jsonArray = new JSONArray();
        jsonArray.put("PHONE MODEL: " + Build.MODEL);
        jsonArray.put("ANDROID VERSION: " + Build.VERSION.SDK_INT);
        jsonArray.put("Package Name: " + ctx.getPackageName());
        jsonArray.put("Get File PATH: " + ctx.getFilesDir().getAbsolutePath());
        jsonArray.put("Phone Brand: " + Build.BRAND);
        jsonArray.put("Supported ABIS: " + Arrays.toString(Build.SUPPORTED_ABIS));

        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            jsonArray.put("APK VERSION :" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        jsonArray.put("APPLICATION DATA DIR: " + ctx.getApplicationInfo().dataDir);
        jsonArray.put("Public Source Dir :" + ctx.getApplicationInfo().sourceDir);
        jsonArray.put("REPORTE: {ERROR}");
        jsonArray.put("TYPE APP: {TYPE}");
        return jsonArray.toString();
    }

    @Override
    public void notify(String message) {
        // The id is drawn from 1 to 1000, so two messages can get the same id, and the later one
        // then replaces the earlier notification.
        CreateNotification(message, getRandomIntBetweenRange(1, 1000));
    }

    public void CreateNotification(String message, int id) {
        NotificationManager notificationManager = null;
        // Channels exist only from API 26; below that notificationManager stays null and the
        // compat path posts the notification without the channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("canal_p1", "SocksIPInfo", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setDescription("Notification Primary for Info Socksip");
            channel.setLightColor(Color.BLACK);
            notificationManager = (NotificationManager) ctx.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder notification = new NotificationCompat.Builder(ctx, "canal_p1")
                .setSmallIcon(android.R.drawable.ic_menu_send)
                .setContentTitle("Warning!!!")
                .setContentText("Expand for more")
                .setWhen(0)
                .setOngoing(true)
                .setVibrate(new long[]{10, 300, 100, 300})
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setPriority(NotificationCompat.PRIORITY_DEFAULT);

        if (notificationManager == null) {
            NotificationManagerCompat.from(ctx).notify(id, notification.build());
        } else {
            notificationManager.notify(id, notification.build());
        }
    }

    private int getRandomIntBetweenRange(double min, double max) {
        // With min 1 and max 1000, Math.random in [0,1) times 1000 gives [0,1000), adding 1 gives
        // [1,1001), and the cast truncates to 1 through 1000.
        return (int) ((Math.random() * ((max - min) + 1)) + min);
    }
}
