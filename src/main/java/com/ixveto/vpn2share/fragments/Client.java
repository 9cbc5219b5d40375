/*
 * Lets the user set up a SOCKS V5 or HTTP CONNECT proxy, with optional username and password and
 * an optional UDP gateway port, and starts or stops the ServidorVPN service. onCreateView binds
 * the widgets and fills them from the static ConfigurationClient, and onPause writes the widget
 * values back and saves them. The connect button first asks for VPN permission, then
 * tryingStartVPN checks the host:port text and starts either a SearchIP scan or a Check task.
 * Connection state comes back as ExtendMessageEvent over EventBus, which the fragment listens to
 * only between onStart and onStop: code 0 means a failure or disconnect, 3 means disconnecting and
 * 4 means connected.
 */
package com.ixveto.vpn2share.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.VpnService;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.ixveto.vpn2share.MainActivity;
import com.ixveto.vpn2share.R;
import com.ixveto.vpn2share.servicios.ServidorVPN;
import com.ixveto.vpn2share.temp.Check;
import com.ixveto.vpn2share.temp.ConfigurationClient;
import com.ixveto.vpn2share.temp.ERR_STATUS;
import com.ixveto.vpn2share.temp.ExtendMessageEvent;
import com.ixveto.vpn2share.temp.SearchIP;
import com.sigma.niceswitch.NiceSwitch;
import com.skydoves.expandablelayout.ExpandableLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Client extends Fragment implements View.OnClickListener {
    TextView status;
    /**
     * Public and static, so it can be reached without a reference to the fragment; it holds the
     * log view from the most recently inflated layout.
     */
    public static TextView log;
    Button accion;
    EditText edtUsername, edtPassword, chostport, edtPortUDP;
    Spinner spinnerTypeProxy;
    CheckBox chkAuth;
    NiceSwitch enableBadvpn;

    TextInputLayout inputLayoutPassword;
    TextView txtTypProxy;


    /**
     * The order matters: the selected index is stored as confclient.proxyType, and
     * setTxtTypProxybyType treats index 0 as SOCKS V5 and any other index as HTTP.
     */
    private String[] spinnerItems = new String[]{
            "SOCKS V5",
            "HTTP (CONNECT)"
    };

    /**
     * Static, so the same configuration object outlives the fragment when it is recreated;
     * SetConfig creates it only the first time.
     */
    public static ConfigurationClient confclient;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // setViews must run before SetConfig, because SetConfig writes into the fields that
        // setViews assigns.
        setViews(view);
        SetConfig();
        // If the service is already running, tryingStartVPN takes its first branch and only
        // switches the UI to the connected state.
        if (ServidorVPN.IsRunning)
            tryingStartVPN();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Enlaza los views de la aplicacion
     */
    private void setViews(View view) {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        spinnerTypeProxy = view.findViewById(R.id.spinnerTypeProxy);
        enableBadvpn = view.findViewById(R.id.enableBadvpn);
        edtUsername = view.findViewById(R.id.susername);
        edtPassword = view.findViewById(R.id.spassword);
        chostport = view.findViewById(R.id.cip);
        accion = view.findViewById(R.id.accion);
        accion.setOnClickListener(this);
        status = view.findViewById(R.id.cstatus);
        log = view.findViewById(R.id.logito);
        chkAuth = view.findViewById(R.id.chkEnableAuth);
        edtPortUDP = view.findViewById(R.id.udpgw);
        inputLayoutPassword = view.findViewById(R.id.passwordLayout);
        txtTypProxy = view.findViewById(R.id.txtTypeProxy);

        View btnExpandProxy = view.findViewById(R.id.expandir);
        View BtnExpandAuth = view.findViewById(R.id.expandAuth);
        btnExpandProxy.setOnClickListener(this);
        BtnExpandAuth.setOnClickListener(this);
        MainActivity.WriteLog("Version: " + pInfo.versionName);
    }

    /**
     * Al activar el switch que habilita la autenticacion habilita los edit text de
     * usuario y contraseña. Funciona al activar o desactivar la casilla.
     */
    private void handleCheckbox(boolean checked) {
        edtUsername.setEnabled(checked);
        edtPassword.setEnabled(checked);
    }


    /**
     * si se activa el chek de UDP Gw te permite ingresar el puerto, de otra forma queda
     * deshabilitado para la personalización del usuario.
     */
    private void enableEditBadvpn(boolean active) {

        if (active) {
            edtPortUDP.setEnabled(true);
        } else {
            edtPortUDP.setEnabled(false);
        }
    }

    private void setTxtTypProxybyType() {
        // For example, position 1 sets the label to "Proxy HTTP", and position 0 sets it to "Proxy
        // SOCKS V5".
        String pp = (spinnerTypeProxy.getSelectedItemPosition() == 0) ? "Proxy SOCKS V5" : "Proxy HTTP";
        txtTypProxy.setText(pp);
    }


    private void SetConfig() {


        if (confclient == null)
            confclient = new ConfigurationClient(getContext());


        //setea valor del service badVPN start-stop
        enableBadvpn.setChecked(confclient.enableBadVPN);
        // setChecked runs before the listener is attached, so the restored value does not reach
        // the listener; the port field is therefore enabled or disabled here directly.
        enableEditBadvpn(confclient.enableBadVPN);
        enableBadvpn.setOnCheckedChangedListener(new NiceSwitch.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged(boolean enableBVPN)
            {
                enableEditBadvpn(enableBVPN);
                // The switch state goes into the shared configuration at once, although onPause
                // also reads it again from the switch before saving.
                confclient.enableBadVPN = enableBVPN;
            }

        });


        ArrayAdapter arrayTypeProxy = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, spinnerItems);
        arrayTypeProxy.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //alimenta el spinner
        spinnerTypeProxy.setAdapter(arrayTypeProxy);

        spinnerTypeProxy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int pos, long id) {
                // The selected position is stored as the proxy type: 0 for SOCKS V5, 1 for HTTP.
                confclient.proxyType = pos;
                setTxtTypProxybyType();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinnerTypeProxy.setSelection(confclient.proxyType);
        // Sets the label right away from the restored selection, so it does not depend on when the
        // spinner calls the listener.
        setTxtTypProxybyType();


        chostport.setText(confclient.hostport);

        //setea valores de proxy seguridad
        chkAuth.setChecked(confclient.ProxyEnable);
        edtUsername.setText(confclient.ProxyUsername);
        edtPassword.setText(confclient.ProxyPassword);

        //setea el valor del udpgw
        edtPortUDP.setText(String.valueOf(confclient.UdpGWport));

        // Auth checkbox clicks go through onClick, which turns the username and password fields on
        // or off to match.
        chkAuth.setOnClickListener(this);
        handleCheckbox(confclient.ProxyEnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        //guarda las preferencias en el telefono
        confclient.hostport = chostport.getText().toString();
        confclient.ProxyEnable = chkAuth.isChecked();
        confclient.ProxyUsername = edtUsername.getText().toString();
        confclient.ProxyPassword = edtPassword.getText().toString();
        // An empty UDP gateway field is replaced with 7300 in the widget itself before parsing, so
        // the saved port and the shown text agree.
        if (edtPortUDP.getText().toString().isEmpty())
            edtPortUDP.setText("7300");
        confclient.UdpGWport = Integer.valueOf(edtPortUDP.getText().toString());
        confclient.enableBadVPN = enableBadvpn.isChecked();
        confclient.proxyType = spinnerTypeProxy.getSelectedItemPosition();


        confclient.SavePreferences();
    }


    /**
     * Runs on the main thread so it can change views. Codes other than 0, 3 and 4 are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ExtendMessageEvent event) {
        if (event.code == 0) // servidor apagado
            FalloDesconexion(event);// operacion fallo.
        if (event.code == 3)
            mensajeDesconectando();
        if (event.code == 4)
            ConexionEstablecida(ServidorVPN.IsRunning);
    }

    /**
     * Locks every input while connected, so the settings cannot change under a running service.
     * The service is started here only when isrunning is false; when it is already running, this
     * just refreshes the UI.
     */
    private void ConexionEstablecida(boolean isrunning) {
        accion.setText(getString(R.string.clientd));
        status.setText("CONNECTED");

        status.setTextColor(getResources().getColor(R.color.colorPrimary));
        chostport.setEnabled(false);
        enableBadvpn.setEnabled(false);
        chkAuth.setEnabled(false);
        edtUsername.setEnabled(false);
        edtPassword.setEnabled(false);
        edtPortUDP.setEnabled(false);
        spinnerTypeProxy.setEnabled(false);

        inputLayoutPassword.setPasswordVisibilityToggleEnabled(false);
        if (!isrunning) {// no esta corriendo el servicio
            Intent i = new Intent(getActivity(), ServidorVPN.class);
            getActivity().startService(i);
        }
        MainActivity.ShowIfAvailableInterstitial();
        MainActivity.StaticLoadInterstitial();

    }

    private void mensajeDesconectando() {
        accion.setText("DISCONNECTING...");
        // Disabling the button stops a second stop request while one is already in progress.
        accion.setEnabled(false);
        chkAuth.setEnabled(false);
    }

    /**
     * For error visual alert in ui connect and disconnect
     */
    private AlertConnection GetAlertConnection(ERR_STATUS erroStatus) {
        AlertConnection con = new AlertConnection();

        con.isProxyError = (erroStatus == ERR_STATUS.FROM_PROXY);

        if (erroStatus == ERR_STATUS.PRE_CONNECTION) {
            con.BackgroundColor = getResources().getColor(R.color.error_preconnect);
            con.img = getResources().getDrawable(R.drawable.error_preconnect);
            con.SubtypeMessage = "Error starting VPN";

        } else {
            con.BackgroundColor = getResources().getColor(R.color.error_proxy_connection);
            con.img = getResources().getDrawable(R.drawable.error_proxy);
            con.SubtypeMessage = "Proxy connection error";

        }

        return con;

    }

    /**
     * Holds the values that FalloDesconexion applies to the error dialog's header, icon and
     * subtitle.
     */
    class AlertConnection {
        public boolean isProxyError;
        public int BackgroundColor;
        public Drawable img;
        public String SubtypeMessage;
    }

    /**
     * Metodo util cuando gancha el servidor por caida o desconexion.
     * Si hubo un error muestra el aviso; si no, habilita los campos para ingresar nuevo proxy.
     */
    private void FalloDesconexion(ExtendMessageEvent event) {

        // An event with a message and a status other than NOTHING only shows the dialog and
        // returns, leaving the fields and the service as they are. Any other code 0 event resets
        // the UI to disconnected and stops the service.
        if ((!event.message.isEmpty()) && (!(event.errStatus == ERR_STATUS.NOTHING))) {
            //hubo un error
            ERR_STATUS erroStatus = event.errStatus;
            AlertConnection con = GetAlertConnection(erroStatus);


            View view = getLayoutInflater().inflate(R.layout.alert_error_client, null);


            LinearLayout linearHV = view.findViewById(R.id.header_view);
            ImageView ImgError = view.findViewById(R.id.imgError);
            TextView txtError = view.findViewById(R.id.txtError);
            TextView txtPrincipalError = view.findViewById(R.id.txtPrincipal);
            LinearLayout linearVCE = view.findViewById(R.id.view_error_causes);
            // The section listing possible causes is hidden for pre-connection errors, such as the
            // input checks in tryingStartVPN, and shown for proxy errors.
            linearVCE.setVisibility(erroStatus == ERR_STATUS.PRE_CONNECTION ? View.GONE : View.VISIBLE);
            linearHV.setBackgroundColor(con.BackgroundColor);
            ImgError.setImageDrawable(con.img);
            txtError.setText(con.SubtypeMessage);
            txtPrincipalError.setText(event.message);

            AlertDialog.Builder dialogo1 = new AlertDialog.Builder(getContext());

            dialogo1.setView(view);

            // Only proxy errors offer to turn on lazy connect; the flag is saved at once rather
            // than waiting for onPause.
            if (erroStatus == ERR_STATUS.FROM_PROXY) {
                dialogo1.setNegativeButton("Enable lazy connect", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogo1, int id) {
                        confclient.LazyConnect = true;
                        confclient.SavePreferences();
                        Toast.makeText(getContext(), "Disable lazyConnect from Custom options", Toast.LENGTH_LONG).show();
                    }
                });
            }

            // A null listener means OK just dismisses the dialog.
            dialogo1.setPositiveButton("OK", null);
            dialogo1.show();
            return;
        }
        chostport.setEnabled(true);
        status.setText(getString(R.string.disconnected));
        status.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
        accion.setText(getString(R.string.clientc));
        accion.setEnabled(true);
        edtUsername.setEnabled(true);
        edtPassword.setEnabled(true);
        spinnerTypeProxy.setEnabled(true);
        enableBadvpn.setEnabled(true);
        // The UDP port field is enabled again only if the gateway switch is on in the
        // configuration, keeping the state that enableEditBadvpn gives it.
        if (confclient.enableBadVPN)
            edtPortUDP.setEnabled(true);
        chkAuth.setEnabled(true);

        inputLayoutPassword.setPasswordVisibilityToggleEnabled(true);
        getContext().stopService(new Intent(getContext(), ServidorVPN.class));
        MainActivity.ShowIfAvailableInterstitial();
        MainActivity.StaticLoadInterstitial();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with unregister in onStop, so events posted while the fragment is stopped do not
        // reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    /**
     * Gestiona los clicks de habilitacion doAuth, inicio o parada del servicio y expand text
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == chkAuth.getId()) {
            handleCheckbox(chkAuth.isChecked());
        }

        if ((v.getId() == R.id.expandir) || (v.getId() == R.id.expandAuth)) {
            // Both expand targets are ExpandableLayout views themselves, so the clicked view is
            // cast and toggled.
            ExpandableLayout expandProxy = (ExpandableLayout) v;


            if (expandProxy.isExpanded()) {
                expandProxy.collapse();
            } else {
                expandProxy.expand();
            }
        }

        if (v.getId() == accion.getId()) {
            // The button text decides the action: the clientc text means disconnected, so a click
            // connects; any other text means connected, so a click stops the service.
            if (((Button) v).getText().toString().equals(getString(R.string.clientc))) {
                // prepare returns null when VPN permission is already granted. onActivityResult is
                // then called directly with RESULT_OK, so both paths reach tryingStartVPN the same
                // way.
                Intent intent = VpnService.prepare(getContext());
                if (intent != null) {
                    startActivityForResult(intent, 8);
                } else {
                    onActivityResult(8, Activity.RESULT_OK, null);
                }

            } else {
                ServidorVPN.StopSELF();
            }

        }

    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // The request code is not checked; any RESULT_OK goes on to the connection attempt.
        if (result == Activity.RESULT_OK) {
            tryingStartVPN();
        }
        super.onActivityResult(request, result, data);
    }

    /**
     * Toma daatos del EditText del proxy y lanza una validacion de conexión al proxy
     */
    private void tryingStartVPN() {
        if (ServidorVPN.IsRunning) {
            ConexionEstablecida(ServidorVPN.IsRunning); // mostramos estado conectado
            return;
        }
        String tmpProxy = "";
        if (chostport.getText().toString().isEmpty()) {
            EventBus.getDefault().post(new ExtendMessageEvent("To use tun2tap a Socks V5 or HTTP proxy server is required, make sure you have specified this.", 0, ERR_STATUS.PRE_CONNECTION));
            return;
        }
        tmpProxy = chostport.getText().toString().trim();

        String[] splitProxy = tmpProxy.split(":");
        if (splitProxy.length < 2) {
            EventBus.getDefault().post(new ExtendMessageEvent("The proxy format is invalid, example as it should be: 127.0.0.1:1080", 0, ERR_STATUS.PRE_CONNECTION));
            return;
        }
        try {
            Integer.parseInt(splitProxy[1]);
        } catch (Exception error) {
            EventBus.getDefault().post(new ExtendMessageEvent("Invalid port is not a number", 0, ERR_STATUS.PRE_CONNECTION));
            return;
        }

        String ipproxy = splitProxy[0];

        // Input such as ":1080" leaves an empty host, so SearchIP is started with the port and the
        // host field instead of Check.
        if (ipproxy.equals(""))// si esta vacio
        {
            // el edit text es vacio (llamamos al servicio de scan mode)
            SearchIP si = new SearchIP(getActivity(), chostport, splitProxy[1]);
            si.execute();
            return;
        }

        // Blank credentials are rejected only while authentication is checked.
        if ((chkAuth.isChecked())
                && (edtUsername.getText().toString().equals("") || edtPassword.getText().toString().equals(""))) {
            EventBus.getDefault().post(new ExtendMessageEvent("The username or password must not be blank", 0, ERR_STATUS.PRE_CONNECTION));
            return;
        }


        // Stores the credentials and UDP port in the shared configuration before the check starts;
        // saving to preferences happens only in onPause.
        confclient.ProxyUsername = edtUsername.getText().toString();
        confclient.ProxyPassword = edtPassword.getText().toString();
        confclient.ProxyEnable = chkAuth.isChecked();
        if (edtPortUDP.getText().toString().isEmpty())
            edtPortUDP.setText("7300");
        confclient.UdpGWport = Integer.valueOf(edtPortUDP.getText().toString());

        // Check gets the port as the unparsed string and the host without the port.
        Check check = new Check(getActivity(), splitProxy[1], ipproxy);
        check.execute();
    }

}
