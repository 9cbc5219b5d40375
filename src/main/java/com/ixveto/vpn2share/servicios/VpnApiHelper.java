/*
 * Static wrappers around a permission check, a typed foreground start and notification channel
 * creation; callers are responsible for the API-level checks these calls need.
 */
package com.ixveto.vpn2share.servicios;

import android.app.Notification;
import android.app.NotificationChannel;

import androidx.activity.ComponentActivity;

public final class VpnApiHelper {

    public static int checkPermission(ComponentActivity activity, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return activity.checkSelfPermission(permission);
    }

    /**
     * Starts the service in the foreground with the given service type.
     */
    public static void startForegroundCompat(
            ServidorVPN service,
            int id, Notification notification, int foregroundServiceType) {
        // The three-argument startForeground exists from API 29; ServidorVPN calls this only on
        // API 34+.
        service.startForeground(
                id, notification, foregroundServiceType);
    }

    /**
     * Creates a notification channel.
     */
    public static NotificationChannel createChannel(String key, CharSequence Name, int Type) {
        // NotificationChannel needs API 26, which the Android O check in CreateNotification
        // guards.
        return new NotificationChannel(key, Name, Type);
    }

}
