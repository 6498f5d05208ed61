/*
 * Single-field sign-up screen: the typed email supplies the name, the login and, through Util.md5,
 * the password, and the button posts them to the registration endpoint. On an OK result the
 * response's session id goes to ApiSingleton and the user data goes to the User bean and
 * UserSingleton. actualizarEstadoPush then saves the push flag and registers a local receiver for
 * "registrationComplete". Only after that does it start RegistrationIntentService, or send the
 * broadcast itself when Play Services is unavailable. The receiver hides the modal and opens
 * DisciplinasActivity as a new task; onDestroy unregisters it.
 */
package com.welnevio.spobby.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.FacebookSdk;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quamedex.contentmanager.beans.User;
import com.google.gson.Gson;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.R;
import com.welnevio.spobby.RegistrationIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrarseActivity extends AppCompatActivity {

    /**
     * Filled by the button's click handler just before userRegister reads them; nick also feeds
     * the UserSingleton login after registration.
     */
    public String email, nombre, nick, contrasena, host, app, apikey, apisid;
    /**
     * Created only in actualizarEstadoPush, so it stays null until a registration has succeeded.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = RegistrarseActivity.class.getSimpleName();

    /**
     * Request code for the Google Play Services error dialog
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Field read later by actualizarEstadoPush; the response listener uses a separate local
     * instance obtained from the application context.
     */
    public UserSingleton userSingleton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.registrarse_layout);
        userSingleton=UserSingleton.getInstance(this);
        final EditText mail_input = (EditText) findViewById(R.id.mail_input);
        final ScrollView scroll = (ScrollView) findViewById(R.id.scrollView1);

        ApiSingleton apiSingleton = ApiSingleton.getInstance();

        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Thin.ttf");

        // View ids are grouped by typeface and each loop below styles every id in its group, so
        // adding an id to an array is enough to change its font.
        int[] textosExtraBold = {R.id.registrarse_title, R.id.mail_titulo};
        int[] botonesBold = {R.id.boton_avanzar};
        int[] textosThin = {R.id.registrarse_explicacion};

        TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
        Button[] botonesBoldViewBlock = new Button[botonesBold.length];
        TextView[] textosThinViewBlock = new TextView[textosThin.length];

        for (int i = 0; i < textosExtraBold.length; i++) {
            textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
            textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }
        for (int i = 0; i < botonesBold.length; i++) {
            botonesBoldViewBlock[i] = (Button) findViewById(botonesBold[i]);
            botonesBoldViewBlock[i].setTypeface(raleway_bold);
        }
        for (int i = 0; i < textosThin.length; i++) {
            textosThinViewBlock[i] = (TextView) findViewById(textosThin[i]);
            textosThinViewBlock[i].setTypeface(raleway_thin);
        }
        // Gaining focus scrolls the form to a fixed offset. Losing focus only shows a warning
        // toast for an empty or malformed address; it does not stop the button from sending it.
        mail_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    scroll.scrollTo(5, 240);
                } else {
                    Util utiles = new Util();
                    if (String.valueOf(mail_input.getText()).equals("")) {
                        Toast toast = Toast.makeText(getApplicationContext(), "Email requerido", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        if (!utiles.emailSintaxOk(String.valueOf(mail_input.getText()))) {
                            Toast toast = Toast.makeText(getApplicationContext(), "Email incorrecto", Toast.LENGTH_SHORT);
                            toast.show();

                        }
                    }
                }
            }
        });
        Button boton_avanzar = (Button) findViewById(R.id.boton_avanzar);
        View.OnClickListener goToDisciplinas = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Util util = new Util();
                email = String.valueOf(mail_input.getText());
                String[] splitEmail = email.split("@");
                nombre = splitEmail[0];
                nick = email;
                contrasena = util.md5(String.valueOf(mail_input.getText()));

                // No check runs here, so whatever the field holds is sent as is.
                userRegister();
            }
        };
        boton_avanzar.setOnClickListener(goToDisciplinas);
    }

    public void userRegister() {
        // The modal blocks the form until the response or error listener hides it.
        mostrarModal("Cargando");
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        String path = "users/accounts/register/app-user/activate/cachemode:Off";
        Log.d("registro requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        JSONObject rawpost = new JSONObject();
        JSONObject user_data = new JSONObject();
        try {
            // First and last name are both the part of the email before "@".
            rawpost.put("user_fname", nombre);
            rawpost.put("user_lname", nombre);
            rawpost.put("user_login", nick);
            rawpost.put("user_email", email);
            // user_data goes out as an empty object.
            rawpost.put("user_data", user_data);
            rawpost.put("user_password", contrasena);
            // log a copy without the password
            JSONObject logpost = new JSONObject(rawpost.toString());
            logpost.remove("user_password");
            Log.d("registro requestJson", logpost.toString());
        } catch (JSONException e) {
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The modal is hidden before parsing, so it closes even if the response is
                // malformed.
                ocultarModal();
                try {
                    Log.d("result",response.getString("result"));
                    // "OK" continues the sign-up, "KO" shows the server's message, and any other
                    // result is only logged.
                    if (response.getString("result").equals("OK")) {
                        JSONObject data = response.getJSONObject("data");
                        ApiSingleton apiSingleton = ApiSingleton.getInstance();
                        // The session id returned by the server is stored in ApiSingleton.
                        apiSingleton.setApisid(data.getString("sid"));
                        // Gson maps the data object onto the User bean, which is saved using this
                        // activity as context.
                        new Gson().fromJson(data.toString(), User.class).save(RegistrarseActivity.this);
                        UserSingleton userSingleton = UserSingleton.getInstance(getApplicationContext());
                        userSingleton.setId(data.getString("user_id"));
                        userSingleton.setName(data.getString("user_fname"));
                        // Login and password come from the values sent, not from the response.
                        userSingleton.setLogin(nick);
                        userSingleton.setPassword(contrasena);
                        userSingleton.setEmail(data.getString("user_email"));
                        // Status 1 is set before saveInDb so the stored record includes it.
                        userSingleton.setSesionStatus(1);
                        userSingleton.saveInDb();

                        // Navigation to the next screen happens only through this call's broadcast
                        // receiver.
                        actualizarEstadoPush(true);

                    }else {
                        if (response.getString("result").equals("KO")) {
                            Toast toast = Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }

                    // log a copy without the session id
                    JSONObject responseLog = new JSONObject(response.toString());
                    JSONObject dataLog = responseLog.optJSONObject("data");
                    if (dataLog != null) {
                        dataLog.remove("sid");
                    }
                    Log.d("registro responseApi",responseLog.toString());
                } catch (JSONException e) {
                }
            }
        };
        // The error only logs and hides the modal, leaving the user on the form to try again.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };

        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }

    /**
     * Shows the overlay with the given text and makes the scroll container non-clickable;
     * ocultarModal reverses both.
     */
    public void mostrarModal(String mensaje) {
        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);
        ScrollView base_container = (ScrollView) findViewById(R.id.scrollView1);
        base_container.setClickable(false);
    }

    public void ocultarModal() {
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);
        ScrollView base_container = (ScrollView) findViewById(R.id.scrollView1);
        base_container.setClickable(true);
    }

    /**
     * Saves the flag in the user data before registering for push. The receiver is registered
     * before the service starts, so its completion broadcast cannot arrive unheard.
     */
    public void actualizarEstadoPush(Boolean enabled){
        Log.d("push enabled",String.valueOf(enabled));
        userSingleton.setUserDataBoolean("push_enabled",enabled);
        mostrarModal("Guardando Configuraciones");
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ocultarModal();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                Boolean sentToken = sp.getBoolean("sentTokenToServer", false);
                // NEW_TASK together with CLEAR_TASK removes this screen from the back stack, so
                // Back does not return to sign-up.
                Intent i = new Intent(RegistrarseActivity.this, DisciplinasActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        };
        // Registering BroadcastReceiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        // On false, checkPlayServices has already shown a dialog or finished the activity; the
        // broadcast is sent anyway.
        if (checkPlayServices()) {
            // Start the registration service
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } else {
            // Sin Play Services no hay token: se sigue igual que cuando el servicio no lo obtiene.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
        }
    }

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private boolean checkPlayServices() {
        // Returns true only for SUCCESS. A recoverable error shows the Play Services dialog under
        // the request code, and any other result logs and finishes the activity; both return
        // false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

}
