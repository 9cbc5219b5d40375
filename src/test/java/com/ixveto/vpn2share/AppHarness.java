package com.ixveto.vpn2share;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixveto.vpn2share.fragments.Client;
import com.ixveto.vpn2share.servicios.ServidorVPN;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Optional;
import java.util.function.BooleanSupplier;

/** Starts the app as Android would and plays the host's part: VPN consent, services, packages. */
public abstract class AppHarness {
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected ServidorVPN service;
    /** The started service that the host has not destroyed yet. */
    private static ServiceController<ServidorVPN> started;
    /** The dialog shown while the proxy is checked, by the last connect, if one was. */
    protected Dialog progress;

    @Before
    public void installApp() {
        app = RuntimeEnvironment.getApplication();
        // as an installer would: tun2socks lies in the native library folder
        app.getApplicationInfo().nativeLibraryDir = new File("stubs/tun2socks").getAbsolutePath();
        // Statics outlive a test within the JVM, so each is reset before the next test launches
        // anything.
        Client.confclient = null;
        ServidorVPN.IsRunning = false;
        MainActivity.AdsInter = null;
        MainActivity.appOpenAd = null;
        AdsOpenManager.isLoadingAd = false;
        // Drops a service left over from an earlier test, so that idle() never destroys it.
        started = null;
    }

    @After
    public void closeApp() {
        // Waits for the service to report stopped before tun2socks is killed and the activity torn
        // down.
        if (ServidorVPN.IsRunning) {
            ServidorVPN.StopSELF();
            waitFor(() -> !ServidorVPN.IsRunning);
        }
        binario.StopTun2socks();
        if (controller != null) controller.pause().stop().destroy();
    }

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    /** Runs the main looper; as Android would, destroys a service once it has stopped itself. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        if (started != null && shadowOf(started.get()).isStoppedBySelf()) {
            // started is cleared before destroy, so no later idle() destroys the same service
            // again.
            ServiceController<ServidorVPN> stopped = started;
            started = null;
            stopped.destroy();
            // Runs what onDestroy posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms for at most 20 seconds, idling the main looper each round so posted
        // work can make the condition true.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(Activity a, int id) {
        return (T) a.findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    protected void type(int id, String value) {
        ((EditText) view(activity, id)).setText(value);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The text views of a dialog, joined: its title, message and custom view. */
    protected static String dialogText(Dialog d) {
        StringBuilder all = new StringBuilder();
        collect(d.getWindow().getDecorView(), all);
        return all.toString();
    }

    private static void collect(View v, StringBuilder all) {
        if (v instanceof TextView) all.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                collect(((android.view.ViewGroup) v).getChildAt(i), all);
    }

    /**
     * Types the proxy, taps accion and grants the VPN preparation; waits for the proxy check and
     * starts the service that the app asked for, if it did. Returns that service or null.
     */
    protected ServidorVPN connect(String proxy) {
        type(R.id.cip, proxy);
        view(activity, R.id.accion).performClick();
        // The app asks for VPN consent through startActivityForResult. Answering RESULT_OK plays
        // the user accepting.
        Intent prepare = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(prepare, Activity.RESULT_OK, null);
        // Captured right after consent, while the proxy-check dialog, if any, is the latest one.
        progress = latestDialog() instanceof ProgressDialog ? latestDialog() : null;
        // Waits until no progress dialog is showing, i.e. the proxy check has ended.
        waitFor(() -> !(latestDialog() instanceof ProgressDialog && latestDialog().isShowing()));
        // Robolectric only records startService. A null intent means the app did not ask for the
        // service.
        Intent start = shadowOf(app).getNextStartedService();
        if (start == null) return null;
        // Plays the system: creates the service and delivers the intent with flags 0 and startId
        // 1.
        started = Robolectric.buildService(ServidorVPN.class, start).create().startCommand(0, 1);
        service = started.get();
        return service;
    }

    /** Taps accion while connected and waits for the disconnected state. */
    protected void disconnect() {
        view(activity, R.id.accion).performClick();
        waitFor(() -> !ServidorVPN.IsRunning && text(R.id.accion).equals(activity.getString(R.string.clientc)));
    }

    /** The tun2socks stand-in's running process, if any. */
    protected static Optional<ProcessHandle> tun2socks() {
        // Matches by command line, so any process on the machine with that name counts.
        return ProcessHandle.allProcesses().filter(p -> p.info().commandLine().orElse("")
                .contains("libtun2socks.so")).findFirst();
    }

    protected static String tun2socksArgs() {
        waitFor(() -> tun2socks().isPresent());
        // Padded with spaces, so tests can match whole arguments as " --name value ".
        return " " + tun2socks().get().info().commandLine().get() + " ";
    }

    /** Installs an app as a device would have it, asking for INTERNET when internet is true. */
    protected void install(String packageName, String label, boolean internet) {
        PackageInfo p = new PackageInfo();
        p.packageName = packageName;
        p.applicationInfo = new android.content.pm.ApplicationInfo();
        p.applicationInfo.packageName = packageName;
        p.applicationInfo.nonLocalizedLabel = label;
        if (internet) p.requestedPermissions = new String[]{"android.permission.INTERNET"};
        shadowOf(app.getPackageManager()).installPackage(p);
    }
}
