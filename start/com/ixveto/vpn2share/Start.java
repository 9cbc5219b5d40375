/*
 * Gives a printed view of startup instead of a check: nothing is asserted, so the run passes
 * whenever startup and the notification wait return without throwing.
 */
package com.ixveto.vpn2share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * Starts the app as Android would, inside Robolectric: AppLog from the manifest, then MainActivity,
 * and prints what the first screen shows, the dialog and the notifications.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so the app sees stubs/tun2socks, resolved against the
        // working directory, as its native library folder.
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/tun2socks").getAbsolutePath();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Waits until at least one notification has been posted, so the list printed at the end is
        // not empty.
        AppHarness.waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        System.out.println("== " + a.getTitle());
        System.out.println("status: " + ((TextView) a.findViewById(R.id.cstatus)).getText());
        System.out.println("button: " + ((TextView) a.findViewById(R.id.accion)).getText());
        System.out.println("proxy:  \"" + ((TextView) a.findViewById(R.id.cip)).getText() + "\"");
        System.out.println("log:    " + ((TextView) a.findViewById(R.id.logito)).getText().toString().trim());
        // The latest dialog may be null or already dismissed; only one that is showing is printed.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing())
            System.out.println("dialog: " + AppHarness.dialogText(d).trim().replaceAll("\n+", " | "));
        for (Notification n : shadowOf(nm).getAllNotifications())
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                    + n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
    }
}
