/*
 * Robolectric tests of what MainActivity shows and does at launch and on resume. They cover
 * settings read back from the ClientCNF preferences or their first-run defaults, the expiry
 * notification, the notification-permission prompt, and ad loading, which fails without network
 * and must stay retryable. Each test launches through AppHarness and, where resume matters, cycles
 * the controller through pause and resume.
 */
package com.ixveto.vpn2share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdView;
import com.sigma.niceswitch.NiceSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppHarness {
    @Test
    public void savedSettingsShowOnLaunch() {
        // commit writes synchronously, unlike apply, so the values are stored before launch reads
        // them.
        app.getSharedPreferences("ClientCNF", Context.MODE_PRIVATE).edit()
                .putString("hostport", "127.0.0.1:1080").putInt("proxyType", 1)
                .putBoolean("ENABLEUBADVPN", false).commit();
        launch();
        assertEquals("127.0.0.1:1080", text(R.id.cip));
        assertEquals(1, ((Spinner) view(activity, R.id.spinnerTypeProxy)).getSelectedItemPosition());
        // Spinner position 1 and the label beneath it must agree on the HTTP type.
        assertEquals("Proxy HTTP", text(R.id.txtTypeProxy));
        assertFalse(((NiceSwitch) view(activity, R.id.enableBadvpn)).isChecked());
        assertFalse(view(activity, R.id.udpgw).isEnabled());
        assertEquals(activity.getString(R.string.clientc), text(R.id.accion));
        assertEquals(activity.getString(R.string.disconnected), text(R.id.cstatus));
        assertTrue(text(R.id.logito).contains("Version: 1.0"));
    }

    @Test
    public void firstLaunchShowsDefaults() {
        launch();
        assertEquals("", text(R.id.cip));
        assertEquals("SOCKS V5", ((Spinner) view(activity, R.id.spinnerTypeProxy)).getSelectedItem());
        assertEquals("Proxy SOCKS V5", text(R.id.txtTypeProxy));
        assertTrue(((NiceSwitch) view(activity, R.id.enableBadvpn)).isChecked());
        assertTrue(view(activity, R.id.udpgw).isEnabled());
        assertEquals("7300", text(R.id.udpgw));
    }

    @Test
    public void startupPostsExpiryNoticeAndAsksForNotifications() {
        launch();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // waitFor keeps running the main looper until at least one notification has been posted.
        waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification expiry = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Warning!!!", expiry.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(expiry.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString().contains("expired"));

        AlertDialog ask = (AlertDialog) latestDialog();
        assertTrue(ask.isShowing());
        assertTrue(dialogText(ask).contains(activity.getString(R.string.NotificationPermissionMessage)));
        // Declining closes the prompt without asking the system for any permission.
        ask.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // A new resume shows the prompt again, and this time accepting it requests
        // POST_NOTIFICATIONS.
        controller.pause().resume();
        idle();
        AlertDialog again = (AlertDialog) latestDialog();
        again.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void adsFailWithoutNetworkAndStayReadyToLoad() {
        launch();
        LinearLayout adsense = view(activity, R.id.adsense);
        // Launch itself adds no banner. The first resume adds one AdView, and a second resume must
        // not add another.
        assertEquals(0, adsense.getChildCount());
        // Clearing the log here means only the two resumes' messages are counted.
        ShadowLog.clear();
        controller.pause().resume();
        idle();
        assertEquals(1, adsense.getChildCount());
        assertTrue(adsense.getChildAt(0) instanceof AdView);
        controller.pause().resume();
        idle();
        assertEquals(1, adsense.getChildCount());
        // each resume's loads failed, so the next resume loads again
        assertEquals(List.of("LOADING...", "LOADING..."), logs("ADMOB_DEBUG"));
        assertEquals(2, logs("openadd").stream().filter(m -> m.equals("ok direct request")).count());
        // After the failed loads, the loading flag is false and both ad references are null, the
        // same state AppHarness sets before each test.
        assertFalse(AdsOpenManager.isLoadingAd);
        assertNull(MainActivity.AdsInter);
        assertNull(MainActivity.appOpenAd);
    }

    /**
     * Returns the messages logged under one tag, in the order they were logged.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }
}
