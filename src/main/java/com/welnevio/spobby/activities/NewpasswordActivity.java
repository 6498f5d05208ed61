/*
 * Lets a user set a new password and saves it to the remote user account. onCreate reads the API
 * connection settings and applies fonts, then attaches a click handler to the submit button. The
 * handler checks that the two password fields are filled in and equal, hashes the password, clears
 * the provisory_password flag in the cached user data and calls updateUser. updateUser shows the
 * modal overlay and posts to the account update endpoint; on an OK result it closes this screen
 * and opens HomexActivity. mostrarModal and ocultarModal always run as a pair around each request.
 */
package com.welnevio.spobby.activities;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NewpasswordActivity extends AppCompatActivity {

    /**
     * Connection settings copied from ApiSingleton in onCreate and passed to
     * HssClientSingleton.getInstance in updateUser, so they must be set before the button can be
     * pressed.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    public HssClientSingleton hssClientSingleton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpassword_layout);

        ApiSingleton as = ApiSingleton.getInstance();
        host = as.getHost();
        app = as.getApp();
        apikey = as.getApikey();
        apisid =  as.getApisid();

        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Thin.ttf");

        TextView new_password__explicacion = (TextView)findViewById(R.id.new_password__explicacion);
        new_password__explicacion.setTypeface(raleway_thin);

        // Each id here must be a TextView in newpassword_layout, because the loop below casts and
        // styles it with no null check.
        int[] textosExtraBold = {R.id.new_password_title, R.id.contrasena_titulo, R.id.reingresar_contrasena_titulo};

        TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];

        for (int i = 0; i < textosExtraBold.length; i++) {
            textosExtraBoldViewBlock[i] = (TextView)findViewById(textosExtraBold[i]);
            textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }

        Button boton_avanzar = (Button) findViewById(R.id.boton_avanzar);
        // The checks run in order: empty first field, then empty second field, then mismatch. Only
        // the first failure is shown as a toast, and nothing is sent until all three pass.
        View.OnClickListener goToResultado = new View.OnClickListener() {
            public void onClick(View v) {
                /** When Submit Button is clicked */
                EditText contrasena_input = (EditText) findViewById(R.id.contrasena_input);
                String password = String.valueOf(contrasena_input.getText());
                EditText reingresar_contrasena_input = (EditText) findViewById(R.id.reingresar_contrasena_input);
                String repassword = String.valueOf(reingresar_contrasena_input.getText());
                if ( password.equals("") ){
                    Toast toast = Toast.makeText(getApplicationContext(), "Ingresar Nueva Contraseña", Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    if ( repassword.equals("") ){
                        Toast toast = Toast.makeText(getApplicationContext(), "Reingresar Nueva Contraseña", Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Comparison is exact and case-sensitive, so "Abc" and "abc" count as
                        // different and no request is sent.
                        if ( !password.equals(repassword) ){
                            Toast toast = Toast.makeText(getApplicationContext(), "Las contraseñas deben coincidir", Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            UserSingleton us = UserSingleton.getInstance(getApplicationContext());

                            final String id = us.getId();

                            JSONObject datos = new JSONObject();

                            Util util = new Util();

                            try {
                                // The flag is cleared before getUserData is read on the next
                                // lines, so the user_data sent to the server already has
                                // provisory_password set to false.
                                us.setUserDataBoolean("provisory_password", false);
                                // Only the value returned by util.md5 goes into the request body;
                                // the typed password itself is never put in datos.
                                datos.put("user_password", util.md5(password));
                                datos.put("user_data", us.getUserData());
                                updateUser(id, datos);
                            } catch (JSONException e){

                            }

                        }
                    }
                }
            }
        };

        boton_avanzar.setOnClickListener(goToResultado);


    }

    /**
     * Posts datos to the account update endpoint for user_id and shows the modal while it waits.
     * The listeners below run after the request finishes, and each of them hides the modal.
     */
    public void updateUser(String user_id, JSONObject datos){

        mostrarModal("Guardando Cambios");

        HssClientSingleton hc = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        // The user id is appended straight to the path, so id "42" gives
        // "users/accounts/update/42" relative to hc.getUrlBaseApi().
        String requestUrl = "users/accounts/update/";
        requestUrl += user_id;
        requestUrl = String.valueOf(requestUrl);

        Log.d("Update requestUrl", hc.getUrlBaseApi() + requestUrl);

        // Set up the new post request
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Display the response
                Log.d("Update responseApi", response.toString());
                ocultarModal();
                try{

                    // Only a result of "OK" moves on. Any other result leaves the user on this
                    // screen with the modal hidden. A body with no "result" key throws
                    // JSONException, which is caught with no further action.
                    if(response.getString("result").equals("OK")){

                        Log.d("user/accounts/update/", "API response: " + response.toString());

                        Intent i = new Intent(NewpasswordActivity.this, HomexActivity.class);
                        // finish() removes this screen from the back stack, so Back from
                        // HomexActivity does not return to the password form.
                        finish();
                        startActivity(i);
                    }

                }catch(JSONException e){
                }
            }
        };
        // On a network or HTTP error the failure is only logged and the modal is hidden, so the
        // user can edit the fields and submit again.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Display the error
                Log.e("Error", String.valueOf(error));
                VolleyLog.d("Error: " + error.getMessage());
                ocultarModal();
            }
        };
        hc.RequestApiPost(requestUrl, datos, responseListener, errorListener);

    }

    /**
     * Shows the overlay with the given text and makes the scroll view non-clickable while a
     * request is running. ocultarModal undoes both changes.
     */
    public void mostrarModal(String mensaje){
        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);

        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);

        ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        scrollView1.setClickable(false);
    }

    public void ocultarModal(){
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);
        ScrollView scrollView1 = (ScrollView) findViewById(R.id.scrollView1);
        scrollView1.setClickable(true);
    }
}
