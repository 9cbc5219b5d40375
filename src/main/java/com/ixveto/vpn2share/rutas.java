/*
 * Settings screen for DNS servers, DNS-over-HTTPS, custom routes and lazy connect, plus a list of
 * installed apps that request the INTERNET permission. onCreate fills the widgets from
 * MainActivity.cps and Client.confclient, and onDestroy writes them back and saves both. A single
 * field, edtDNS, holds either the DoH URL or "primary;secondary", depending on the switch. The app
 * list is gathered on a worker thread in run, then handed to the UI thread to set the adapter and
 * collapse the progress bar.
 */
package com.ixveto.vpn2share;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixveto.vpn2share.fragments.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class rutas extends AppCompatActivity implements Runnable {


    private RecyclerView rv;
    private Switch _switchDoH;
    private ProgressBar pgb;
    private CheckBox chkLazyConnec;
    private EditText edtDNS;
    private EditText EdtCustom;
    /**
     * Filled by the worker thread and read only by the UI runnable it posts afterwards.
     */
    private List<aplicaciones> apps;

    private CheckBox ChkEnableCustom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_rutas);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        myToolbar.setTitle("Custom Config");

        setSupportActionBar(myToolbar);

        edtDNS = findViewById(R.id.edtDNS);

        chkLazyConnec = findViewById(R.id.chkLazyConnect);
        chkLazyConnec.setChecked(Client.confclient.LazyConnect);

        EdtCustom   = findViewById(R.id.edtRoutes);
        ChkEnableCustom = findViewById(R.id.chkRoutes);

        EdtCustom.setText(MainActivity.cps.CustomRoute);
        ChkEnableCustom.setChecked(MainActivity.cps.EnableCustom);


        rv = findViewById(R.id.rc);
        pgb = findViewById(R.id.barrita);
        _switchDoH = findViewById(R.id.switchDoH);

        // Installed before setChecked below, so that call fires it whenever it changes the switch
        // state.
        _switchDoH.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Switching DoH keeps what was typed for the mode being left, then shows the other
                // mode's value; onDestroy reads the field again.
                MainActivity.cps.enableDoH = isChecked;
                // !isChecked names the mode being left: turning DoH on stores the field as
                // "primary;secondary" before it is overwritten.
                StoreTypedDNS(!isChecked);
                if(isChecked){
                    edtDNS.setText(MainActivity.cps.DoHURL);
                }else{
                    edtDNS.setText(MainActivity.cps.PrimaryDNS + ";"+ MainActivity.cps.SecondaryDNS);
                }
            }
        });
         // With DoH on the field stays empty here; when setChecked(true) fires the listener,
         // StoreTypedDNS(false) splits "" into one part, stores nothing, and the DoH URL is shown.
         if(!MainActivity.cps.enableDoH){
             edtDNS.setText(MainActivity.cps.PrimaryDNS + ";"+ MainActivity.cps.SecondaryDNS);
         }
        _switchDoH.setChecked(MainActivity.cps.enableDoH);


        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);




        // The package scan in run can be slow, so it stays off the UI thread.
        Thread t = new Thread(this);
        t.start();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Captures the field for the mode currently shown before cps is saved.
        StoreTypedDNS(_switchDoH.isChecked());





                MainActivity.cps.CustomRoute = EdtCustom.getText().toString();
                MainActivity.cps.EnableCustom = ChkEnableCustom.isChecked();
                MainActivity.cps.enableDoH = _switchDoH.isChecked();
        Client.confclient.LazyConnect = chkLazyConnec.isChecked();
                // Lazy connect lives in the client config, which is saved separately from cps.
                Client.confclient.SavePreferences();


        MainActivity.cps.Save();
    }

    /**
     * Stores what the DNS field holds: the DoH URL when doh is true, else "primary;secondary".
     */
    private void StoreTypedDNS(boolean doh) {
        if(!doh){
            String[] dns = edtDNS.getText().toString().split(";");
            if(dns.length==2){
                MainActivity.cps.PrimaryDNS = dns[0];
                MainActivity.cps.SecondaryDNS = dns[1];
            }
        }else{
            MainActivity.cps.DoHURL = edtDNS.getText().toString();
        }
    }

    @Override
    public void run() {

        apps = new ArrayList<aplicaciones>();
        // GET_PERMISSIONS is what fills requestedPermissions, checked below.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS);
        boolean encontrado;

        for(PackageInfo pck : packages) {
            if(pck==null)
                continue;
            String[] permissions = pck.requestedPermissions;
            // Packages requesting no permissions are skipped.
            if (permissions != null) {

                // Exact string match on the INTERNET permission name.
                encontrado = Arrays.asList(permissions).contains("android.permission.INTERNET");

                if (encontrado) {

                    String pname = pck.applicationInfo.packageName;
                    // The row's bypass switch is read from cps.byPassApps when it is bound.
                    apps.add(new aplicaciones(pck.applicationInfo.loadIcon(getPackageManager()), pck.applicationInfo.loadLabel(getPackageManager()).toString(), pname));
                }
            }
        }
        // Views may only be touched on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RVAdapter adapter = new RVAdapter(apps);
                rv.setAdapter(adapter);
                ViewGroup.LayoutParams layoutParams = pgb.getLayoutParams();
                // Height 0 hides the progress bar while it stays in the layout.
                layoutParams.height = 0;
                pgb.setLayoutParams(layoutParams);

            }
        });


    }


}
