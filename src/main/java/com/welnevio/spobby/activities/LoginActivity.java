/*
 * Runs the login screen. The advance button sends a login request that stores the new session id
 * and user. It then fetches the account, copies its profile fields and relation filters into
 * UserSingleton, and waits for push-token registration before leaving the screen. The three steps
 * are chained through callbacks, so each one starts only after the previous request answered "OK".
 * The nick field is set in userlogin and reused to build the account path. A loading overlay is
 * shown when each step starts and hidden in each response and error callback.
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
import com.quamedex.contentmanager.beans.User;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.App;
import com.welnevio.spobby.R;
import com.welnevio.spobby.RegistrationIntentService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * host, app, apikey and apisid are read once in onCreate and handed to
     * HssClientSingleton.getInstance by both request methods.
     */
    public HssClientSingleton hssClientSingleton;
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    /**
     * Assigned only in the account response, just before actualizarTokenPush runs, so the
     * registration receiver can read it there.
     */
    public UserSingleton userSingleton;
    /**
     * Set by userlogin and read by userAccountGet, which must therefore run after userlogin.
     */
    private String nick;
    private String password;

    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Created in actualizarTokenPush and unregistered in onDestroy.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    /**
     * Request code passed to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_layout);

        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        // Ids are paired by index with the TextView array below, so adding an id here is enough to
        // give that view the extra-bold face; an id absent from login_layout makes findViewById
        // return null and setTypeface throw.
        int textosExtraBold[] = new int[]{
                R.id.login_title,
                R.id.mail_titulo

        };
        TextView textosExtraBoldViewBlock[] = new TextView[textosExtraBold.length];
        int textosThin[] = new int[]{
                R.id.login_explicacion
        };
        TextView textosThinViewBlock[] = new TextView[textosThin.length];
        int i;

        // Each face is loaded from the app assets on every onCreate; createFromAsset throws if a
        // font file is missing.
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Thin.ttf");

        for (i = 0; i < textosExtraBold.length; i++) {
            textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
            textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }

        for (i = 0; i < textosThin.length; i++) {
            textosThinViewBlock[i] = (TextView) findViewById(textosThin[i]);
            textosThinViewBlock[i].setTypeface(raleway_thin);
        }

        // Todos los botones
        Button boton_avanzar = (Button) findViewById(R.id.boton_avanzar);
        Button boton_registrarse = (Button) findViewById(R.id.boton_registrarse);

        boton_avanzar.setTypeface(raleway_bold);
        boton_registrarse.setTypeface(raleway_bold);

        // The register screen is started without finishing this one, so Back returns to login.
        View.OnClickListener goToRegistrarse = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LoginActivity.this, RegistrarseActivity.class);
                startActivity(i);
            }
        };
        boton_registrarse.setOnClickListener(goToRegistrarse);

        View.OnClickListener goToResultado = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                userlogin();
            }
        };
        boton_avanzar.setOnClickListener(goToResultado);


    }

    /**
     * Reads the typed nick and posts a JSON body holding only the password hash to a path built
     * from the nick. An "OK" result stores the sid and user and then calls userAccountGet. A "KO"
     * result shows the server message, and any other result only hides the overlay.
     */
    private void userlogin() {

        final EditText mail_input = (EditText) findViewById(R.id.mail_input);
        nick = String.valueOf(mail_input.getText());
        Log.d(TAG,"nick ingresado: " + nick);
        Util util = new Util();
        password = util.md5(String.valueOf(mail_input.getText()));

        // Both listeners below hide the overlay, so every outcome, network error included, ends
        // with it hidden.
        mostrarModal("Procesando");

        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), this.host, this.app, this.apikey, this.apisid);

        // The nick becomes a path segment; for example "ana" gives
        // users/login/login/ana/cachemode:Off.
        String path = String.valueOf("users/login/login/" + nick + "/cachemode:Off");

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // Hidden before parsing, so a JSONException later in this method still leaves the
                // screen usable.
                ocultarModal();

                try {
                    Log.d("result", response.getString("result"));

                    // getString throws if "result" is missing, which jumps straight to the catch
                    // without any toast or next step.
                    if (response.getString("result").equals("OK")) {
                        // Si todo ok, guardo el nuevo sid y los datos del usuario.
                        JSONObject data = response.getJSONObject("data");
                        String sid = data.getString("sid");

                        ApiSingleton apiSingleton = ApiSingleton.getInstance();
                        // Later ApiSingleton.getInstance callers see the new sid; the apisid field
                        // of this activity keeps the value read in onCreate.
                        apiSingleton.setApisid(sid);

                        Log.d(TAG, "new APISID set");

                        // The whole data object, not just the sid, is mapped onto User by Gson and
                        // saved with this activity as context.
                        User user = new Gson().fromJson(data.toString(), User.class);
                        user.save(LoginActivity.this);

                        // The account fetch is chained here, so it only runs after a successful
                        // login.
                        userAccountGet();

                    } else if (response.getString("result").equals("KO")) {
                        // Si la API responde pero no se obtuvo resultado...
                        CharSequence text = response.getString("message");
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                        toast.show();
                    }

                    Log.d(TAG, "API response: " + response.toString());

                } catch (JSONException e) {
                }

                Log.d("respuestaApi", response.toString());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
                Toast.makeText(getApplicationContext(), R.string.defaultErrorMessage, Toast.LENGTH_SHORT).show();
            }
        };


        JSONObject rawpost = new JSONObject();

        try {
            rawpost.put("password", password);
            Log.d(TAG, "json raw preparado");

        } catch (JSONException e) {
        }

        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }

    /**
     * Fetches the account for nick with a GET. On "OK" it fills UserSingleton with profile fields,
     * the parsed user_data and three relation filters, saves the user to the database if needed,
     * and then starts push registration.
     */
    public void userAccountGet() {

        mostrarModal("Procesando");

        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), this.host, this.app, this.apikey, this.apisid);

        String path = String.valueOf("users/accounts/get/" + nick + "/cachemode:Off");

        Log.d("Accountget url", hssClientSingleton.getUrlBaseApi() + path);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                ocultarModal();
                try {

                    Log.d("result", response.getString("result"));

                    if (response.getString("result").equals("OK")) {

                        Log.d("AccountGet responseApi", response.toString());

                        JSONObject data = response.getJSONObject("data");

                        userSingleton = UserSingleton.getInstance(getApplicationContext());

                        // Each getString throws if its key is absent, which aborts the rest of the
                        // handler, actualizarTokenPush included, and leaves the user on this
                        // screen.
                        userSingleton.setId(data.getString("_id"));
                        userSingleton.setLogin(data.getString("user_login"));
                        userSingleton.setName(data.getString("user_fname"));
                        userSingleton.setPassword(data.getString("user_password"));
                        userSingleton.setEmail(data.getString("user_email"));

                        // A user_data key holding JSON null reads back as the text "null" through
                        // getString, so the comparison skips it the same way as an absent key.
                        if (data.has("user_data") && !String.valueOf(data.getString("user_data")).equals("null")) {
                            /*
                             * user_data llega como texto con un objeto JSON de datos extra del usuario.
                             */

                            try {
                                // A parse failure is caught by this inner try, so the relation
                                // filters and push registration below still run.
                                JSONObject user_data_json = new JSONObject(data.getString("user_data"));
                                Log.d("user_data_json", user_data_json.toString());

                                userSingleton.setUserData(user_data_json);

                                User user = App.getUser(LoginActivity.this);

                                // The account object is mapped onto User by Gson and handed to
                                // setData of the user that App.getUser returns.
                                user.setData(new Gson().fromJson(data.toString(), User.class));

                            } catch (JSONException jsonError) {

                            }
                        }


                        if (data.has("rel_userdisciplinas")) {
                            // Each relation array is reduced to its "_id" strings; for example
                            // [{"_id":"a1"},{"_id":"b2"}] gives ["a1","b2"]. An empty array still
                            // stores an empty list, and an absent key leaves the existing filter
                            // untouched.
                            JSONArray rel_array = data.getJSONArray("rel_userdisciplinas");
                            JSONArray terms = new JSONArray();
                            if (rel_array.length() > 0) {
                                for (int i = 0; i < rel_array.length(); i++) {
                                    terms.put(rel_array.getJSONObject(i).getString("_id"));
                                }
                            }
                            userSingleton.setRelationFilter("rel_userdisciplinas", terms);
                        }


                        if (data.has("rel_userpaises")) {
                            JSONArray rel_array = data.getJSONArray("rel_userpaises");
                            JSONArray terms = new JSONArray();
                            if (rel_array.length() > 0) {
                                for (int i = 0; i < rel_array.length(); i++) {
                                    terms.put(rel_array.getJSONObject(i).getString("_id"));
                                }
                            }
                            userSingleton.setRelationFilter("rel_userpaises", terms);
                        }


                        if (data.has("rel_userentes")) {
                            JSONArray rel_array = data.getJSONArray("rel_userentes");
                            JSONArray terms = new JSONArray();
                            if (rel_array.length() > 0) {
                                for (int i = 0; i < rel_array.length(); i++) {
                                    terms.put(rel_array.getJSONObject(i).getString("_id"));
                                }
                            }
                            userSingleton.setRelationFilter("rel_userentes", terms);

                            Log.d("Api rel_userentes", terms.toString());
                        }
                        // The isStoredInDb check means a second login for the same user does not
                        // insert another record.
                        if (!userSingleton.isStoredInDb()) {
                             /*
                             * Si el usuario no esta guardado en la base de datos, lo guardo;
                             * si ya existe no hago nada.
                             */

                            userSingleton.saveInDb();
                        }
                        //Login OK
                        userSingleton.showDataLog();
                        // The last step of the chain, reached only after the account data was
                        // stored.
                        actualizarTokenPush();


                    } else if (response.getString("result").equals("KO")) {
                        // Si la API responde pero no se obtuvo resultado...
                        CharSequence text = response.getString("message");
                        int duration = Toast.LENGTH_SHORT;
                        Toast toast = Toast.makeText(getApplicationContext(), text, duration);
                        toast.show();
                    }


                } catch (JSONException e) {
                }

                Log.d("AccountGet respuestaApi", response.toString());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
                Toast.makeText(getApplicationContext(), R.string.defaultErrorMessage, Toast.LENGTH_SHORT).show();
            }
        };

        hssClientSingleton.RequestApiGet(path, responseListener, errorListener);
    }

    /**
     * Shows the full-screen overlay with the given message. The Raleway regular face is loaded
     * again on every call. The scroll view is made non-clickable until ocultarModal runs.
     */
    public void mostrarModal(String mensaje) {

        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");

        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);
        texto_modal.setTypeface(raleway_regular);

        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);

        ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        scrollView1.setClickable(false);

    }

    /**
     * Reverses mostrarModal: removes the overlay from layout with GONE and makes the scroll view
     * clickable again.
     */
    public void ocultarModal() {

        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);

        ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        scrollView1.setClickable(true);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in actualizarTokenPush so that it no longer fires on
        // this destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
    }


    /**
     * Registers for the local "registrationComplete" broadcast before starting
     * RegistrationIntentService, so a broadcast sent by the service cannot arrive before anyone is
     * listening. Without Play Services the activity sends that broadcast itself, so both branches
     * end in the same receiver.
     */
    public void actualizarTokenPush() {
        mostrarModal("Procesando");
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver runs once per broadcast, hides the overlay and leaves the screen.
                ocultarModal();

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);

                // Users whose user_data has provisory_password true go to NewpasswordActivity;
                // everyone else goes to HomexActivity.
                Intent i = new Intent(LoginActivity.this, userSingleton.getUserDataBoolean("provisory_password")
                        ? NewpasswordActivity.class : HomexActivity.class);
                // finish removes the login screen from the back stack, so Back from the next
                // screen does not return here.
                finish();
                startActivity(i);

            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        if (checkPlayServices()) {
            // Start the IntentService that registers the push token.
            Intent intent = new Intent(this, RegistrationIntentService.class);
            startService(intent);
        } else {
            // Sin Play Services no hay token: se sigue igual que cuando el servicio no lo obtiene.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
        }
    }

    /**
     * Returns true only when Play Services reports SUCCESS. A recoverable error shows the
     * resolution dialog, and any other error logs the device as unsupported and finishes the
     * activity. Both failure cases return false, which makes actualizarTokenPush send the
     * completion broadcast itself.
     */
    private boolean checkPlayServices() {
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
