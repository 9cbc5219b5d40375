/*
 * Robolectric tests of the toolbar menu and the rutas screen. They cover what each menu item opens
 * or toggles, the wakelock choice and its storage, and how rutas shows, edits and saves DNS, DoH,
 * custom routes and per-app bypass into MainActivity.cps and the AppsVPN preferences. They also
 * check how those settings shape the VPN at the next connect, as ShadowVpnBuilder records it.
 * Further tests cover scanning for a proxy when no host is typed, and a save-and-reload round trip
 * of ConfigurationApps and ConfigurationClient.
 */
package com.ixveto.vpn2share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.ixveto.vpn2share.fragments.Client;
import com.ixveto.vpn2share.temp.ConfigurationApps;
import com.ixveto.vpn2share.temp.ConfigurationClient;

import gojni.ShadowVpnBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MenuConfigTest extends AppHarness {
    /**
     * Idling first lets the toolbar's menu be inflated before it is read.
     */
    private Menu menu() {
        idle();
        return ((Toolbar) view(activity, R.id.toolbar)).getMenu();
    }

    /**
     * Returns the activity the item started, or null when the item only changes state or shows a
     * dialog.
     */
    private Intent tapMenu(int id) {
        menu().performIdentifierAction(id, 0);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void wakelockItemFlipsSavesAndApplies() throws Exception {
        SharedPreferences apps = app.getSharedPreferences("AppsVPN", Context.MODE_PRIVATE);
        launch();
        // Wakelock starts checked. A tap unchecks it and stores false under ENABLEWAKELOCK in
        // AppsVPN.
        assertTrue(menu().findItem(R.id.wakelock).isChecked());
        tapMenu(R.id.wakelock);
        assertFalse(menu().findItem(R.id.wakelock).isChecked());
        assertFalse(apps.getBoolean("ENABLEWAKELOCK", true));
        // Relaunching shows that the menu state comes from the stored preference, not from the old
        // activity.
        controller.pause().stop().destroy();
        launch();
        assertFalse(menu().findItem(R.id.wakelock).isChecked());
        try (TestSocks5 proxy = new TestSocks5(null)) {
            connect("127.0.0.1:" + proxy.port());
            assertTrue(com.ixveto.vpn2share.servicios.ServidorVPN.IsRunning);
            // With the option off, the running service holds no wake lock.
            assertNull(ShadowPowerManager.getLatestWakeLock());
        }
        // A second tap flips the option back on and stores true.
        tapMenu(R.id.wakelock);
        assertTrue(menu().findItem(R.id.wakelock).isChecked());
        assertTrue(apps.getBoolean("ENABLEWAKELOCK", false));
    }

    @Test
    public void menuItemsOpenWhatTheyName() {
        launch();
        // License shows a dialog rather than starting an activity, so only its text is checked.
        tapMenu(R.id.license);
        assertTrue(dialogText(latestDialog()).contains("EULA and License"));
        assertTrue(dialogText(latestDialog()).contains(activity.getString(R.string.politics)));
        Intent tg = tapMenu(R.id.tg);
        assertEquals(Intent.ACTION_VIEW, tg.getAction());
        assertEquals("https://t.me/examplechannel", tg.getDataString());
        assertEquals("https://www.youtube.com/watch?v=EXAMPLEVIDEO", tapMenu(R.id.badvpn).getDataString());
        // Share wraps an ACTION_SEND text intent in a chooser. The text ends with the store page
        // of this app's own package.
        Intent chooser = tapMenu(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("SocksIP Tunnel", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        // The last item opens the rutas screen.
        assertEquals(rutas.class.getName(), tapMenu(R.id.other).getComponent().getClassName());
    }

    /** The Custom Config screen's rows, by label, after its list is filled. */
    private Map<String, View> rows(rutas screen) {
        RecyclerView rv = view(screen, R.id.rc);
        // The adapter is set some time after setup, so the helper polls until it exists.
        waitFor(() -> rv.getAdapter() != null);
        // Robolectric does no layout on its own. Measuring and laying out at exactly 1000 by 4000
        // makes the RecyclerView create and bind its rows, so only rows that fit in that height
        // are found.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        Map<String, View> rows = new HashMap<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            rows.put(((TextView) rv.getChildAt(i).findViewById(R.id.appname)).getText().toString(), rv.getChildAt(i));
        return rows;
    }

    @Test
    public void customConfigShowsAndSavesTheSettings() {
        // Only apps that request INTERNET are listed, so Notes gets no row.
        install("org.example.browser", "Browser", true);
        install("org.example.notes", "Notes", false);
        launch();
        // cps and confclient are set before rutas is built, so its setup shows these values.
        MainActivity.cps.byPassApps.put("org.example.browser", true);
        MainActivity.cps.CustomRoute = "8.8.8.0/24";
        MainActivity.cps.EnableCustom = true;
        Client.confclient.LazyConnect = true;
        ActivityController<rutas> c = Robolectric.buildActivity(rutas.class).setup();
        rutas screen = c.get();
        assertEquals("Custom Config", ((Toolbar) view(screen, R.id.toolbar)).getTitle());
        TextView dns = view(screen, R.id.edtDNS);
        Switch doh = view(screen, R.id.switchDoH);
        assertEquals("8.8.8.8;8.8.4.4", dns.getText().toString());
        // The DoH switch swaps the field between the DNS pair and the DoH URL, and back again.
        doh.setChecked(true);
        assertEquals("https://dns.google/dns-query", dns.getText().toString());
        doh.setChecked(false);
        assertEquals("8.8.8.8;8.8.4.4", dns.getText().toString());
        assertTrue(((CheckBox) view(screen, R.id.chkLazyConnect)).isChecked());
        assertTrue(((CheckBox) view(screen, R.id.chkRoutes)).isChecked());
        assertEquals("8.8.8.0/24", ((TextView) view(screen, R.id.edtRoutes)).getText().toString());

        Map<String, View> rows = rows(screen);
        assertFalse(rows.containsKey("Notes"));
        View browser = rows.get("Browser");
        Switch bypass = browser.findViewById(R.id.switch1);
        assertTrue(bypass.isChecked());
        assertTrue(((android.widget.ImageView) browser.findViewById(R.id.icono)).getDrawable() != null);
        // The view barrita has zero height once the list is filled.
        assertEquals(0, view(screen, R.id.barrita).getLayoutParams().height);
        // Clicking the row removes the bypass entry, and a rebind then shows its switch off.
        // Clicking the switch adds the entry back.
        browser.performClick();
        assertFalse(MainActivity.cps.byPassApps.containsKey("org.example.browser"));
        // a row scrolled off and back is bound again
        ((RecyclerView) view(screen, R.id.rc)).getAdapter().notifyDataSetChanged();
        assertFalse(((Switch) rows(screen).get("Browser").findViewById(R.id.switch1)).isChecked());
        bypass.performClick();
        assertTrue(MainActivity.cps.byPassApps.containsKey("org.example.browser"));

        // Settings are saved when the screen is destroyed. A pair split at ';' becomes the primary
        // and secondary DNS, both in cps and in the AppsVPN preferences.
        dns.setText("1.1.1.1;9.9.9.9");
        c.pause().stop().destroy();
        assertEquals("1.1.1.1", MainActivity.cps.PrimaryDNS);
        assertEquals("9.9.9.9", MainActivity.cps.SecondaryDNS);
        ConfigurationApps saved = new ConfigurationApps(app, "AppsVPN");
        assertEquals("9.9.9.9", saved.SecondaryDNS);
        assertTrue(saved.byPassApps.containsKey("org.example.browser"));

        // A single address without ';' is not applied, so PrimaryDNS keeps 1.1.1.1.
        c = Robolectric.buildActivity(rutas.class).setup();
        ((TextView) view(c.get(), R.id.edtDNS)).setText("1.2.3.4");
        c.pause().stop().destroy();
        assertEquals("1.1.1.1", MainActivity.cps.PrimaryDNS);

        // With DoH on, the field is saved as DoHURL, and the secondary DNS stays as it was.
        c = Robolectric.buildActivity(rutas.class).setup();
        ((Switch) view(c.get(), R.id.switchDoH)).setChecked(true);
        ((TextView) view(c.get(), R.id.edtDNS)).setText("http://127.0.0.1:8053/dns-query");
        c.pause().stop().destroy();
        assertTrue(MainActivity.cps.enableDoH);
        assertEquals("http://127.0.0.1:8053/dns-query", MainActivity.cps.DoHURL);
        assertEquals("9.9.9.9", MainActivity.cps.SecondaryDNS);
    }

    @Test
    public void customSettingsTakeEffectAtTheNextConnect() throws Exception {
        install("org.example.browser", "Browser", true);
        // Only the primary responder exists, so the final answer must come from it.
        try (TestSocks5 proxy = new TestSocks5(null); TestDns primary = new TestDns("127.0.0.2", "primary")) {
            launch();
            ActivityController<rutas> c = Robolectric.buildActivity(rutas.class).setup();
            rutas screen = c.get();
            ((TextView) view(screen, R.id.edtDNS)).setText("127.0.0.2;127.0.0.3");
            ((TextView) view(screen, R.id.edtRoutes)).setText("8.8.8.0/24;1.2.3.4/32");
            // The routes box is unchecked here, so this click turns custom routes on. Clicking
            // Browser's row then marks that app for bypass.
            view(screen, R.id.chkRoutes).performClick();
            rows(screen).get("Browser").performClick();
            c.pause().stop().destroy();

            connect("127.0.0.1:" + proxy.port());
            // ShadowVpnBuilder.established holds what the app passed to the builder for the VPN it
            // established.
            ShadowVpnBuilder vpn = ShadowVpnBuilder.established;
            assertEquals(List.of("127.0.0.2", "127.0.0.3"), vpn.dnsServers);
            assertEquals(List.of("org.example.browser"), vpn.disallowed);
            assertTrue(vpn.routes.contains("8.8.0.0/21"));
            assertFalse(vpn.routes.contains("8.8.8.0/24"));
            assertTrue(vpn.routes.contains("1.2.3.5/32"));
            assertFalse(vpn.routes.contains("1.2.3.4/32"));
            waitFor(TestDns::listening);
            assertEquals("query1primary", TestDns.ask("query1"));
        }
    }

    @Test
    public void scanModeFindsTheProxyOnTheSubnet() throws Exception {
        launch();
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("10.77.0.5"))) {
            // An empty host before the colon starts a scan. No service starts, the progress dialog
            // says it is searching, and the address that accepted on the port fills the host
            // field.
            assertNull(connect(":" + server.getLocalPort()));
            assertTrue(dialogText(progress).contains("Searching IP"));
            assertEquals("10.77.0.5:" + server.getLocalPort(), text(R.id.cip));
        }
        // With nothing listening on port 1, the scan finds no server and says so in a dialog.
        assertNull(connect(":" + 1));
        assertTrue(dialogText(latestDialog()).contains("Server not found set manually"));
    }

    @Test
    public void savedConfigurationReadsBack() {
        // Fields are written and then read back through fresh instances, so each checked key must
        // survive Save.
        ConfigurationApps apps = new ConfigurationApps(app, "AppsVPN");
        apps.byPassApps.put("org.example.browser", true);
        apps.PrimaryDNS = "1.1.1.1";
        apps.SecondaryDNS = "9.9.9.9";
        apps.enableDoH = true;
        apps.DoHURL = "http://127.0.0.1:8053/q";
        apps.DoHHostPort = "127.0.0.1:8053";
        apps.CustomRoute = "8.8.8.0/24";
        apps.EnableCustom = true;
        apps.EnableWakelock = false;
        apps.isConsented = true;
        apps.Save();
        ConfigurationApps a = new ConfigurationApps(app, "AppsVPN");
        assertTrue(a.byPassApps.containsKey("org.example.browser"));
        assertEquals(List.of("1.1.1.1", "9.9.9.9", "http://127.0.0.1:8053/q", "127.0.0.1:8053", "8.8.8.0/24"),
                List.of(a.PrimaryDNS, a.SecondaryDNS, a.DoHURL, a.DoHHostPort, a.CustomRoute));
        assertEquals(List.of(true, true, false, true), List.of(a.enableDoH, a.EnableCustom, a.EnableWakelock, a.isConsented));

        // ConfigurationClient saves through SavePreferences. The same round trip checks its
        // strings, flags, udpgw port and proxy type.
        ConfigurationClient client = new ConfigurationClient(app);
        client.hostport = "proxy.local:1080";
        client.IPADDR = "127.0.0.1";
        client.PortSTR = "1080";
        client.ProxyEnable = true;
        client.ProxyUsername = "alice";
        client.ProxyPassword = "secret";
        client.UdpGWport = 7400;
        client.enableBadVPN = false;
        client.LazyConnect = true;
        client.proxyType = 1;
        client.SavePreferences();
        ConfigurationClient b = new ConfigurationClient(app);
        assertEquals(List.of("proxy.local:1080", "127.0.0.1", "1080", "alice", "secret"),
                List.of(b.hostport, b.IPADDR, b.PortSTR, b.ProxyUsername, b.ProxyPassword));
        assertEquals(List.of(true, false, true, 7400, 1),
                List.of(b.ProxyEnable, b.enableBadVPN, b.LazyConnect, b.UdpGWport, b.proxyType));
    }
}
