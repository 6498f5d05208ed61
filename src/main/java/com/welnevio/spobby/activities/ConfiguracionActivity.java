/*
 * Settings screen that styles its labels, shows the push-notification switch from the stored user
 * data, and opens the screens for editing user data and favourite disciplines. Connection values
 * are copied from ApiSingleton in onCreate and later handed to HssClientSingleton when the switch
 * changes. Toggling the switch goes through actualizarEstadoPush, which first writes push_enabled
 * into UserSingleton's user data, then posts the whole user data object to the accounts update
 * path, with mostrarModal covering the screen until a reply or error arrives and ocultarModal
 * lifting it. The change listener is attached only after the saved state is applied, so loading
 * the screen sends no request.
 */
package com.welnevio.spobby.activities;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.spobby.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfiguracionActivity extends DrawerActivity {

    /**
     * Local broadcast receiver that onPause unregisters when it is non-null.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;
    private static final String TAG = ConfiguracionActivity.class.getSimpleName();
    /**
     * Request code given to the Play Services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Set in onCreate and read again by actualizarEstadoPush, so push updates rely on onCreate
     * having run.
     */
    public UserSingleton userSingleton;
    /**
     * These four values are copied once from ApiSingleton and passed unchanged to
     * HssClientSingleton.getInstance on every push update.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.configuracion_layout);
        super.mostrarAtrasMenu();

        //get apikey & apisid del API
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        this.host=apiSingleton.getHost();
        this.app=apiSingleton.getApp();
        this.apikey=apiSingleton.getApikey();
        this.apisid=apiSingleton.getApisid();
        // Fonts are loaded from the app's assets; a missing file would fail at this point, before
        // any view is styled.
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_light = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Light.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Bold.ttf");
        TextView configuracion_titulo =(TextView)findViewById(R.id.configuracion_titulo);
        configuracion_titulo.setTypeface(raleway_extra_bold);
        TextView notificaciones_push_titulo =(TextView)findViewById(R.id.notificaciones_push_titulo);
        notificaciones_push_titulo.setTypeface(raleway_bold);
        TextView notificaciones_push_subtitulo =(TextView)findViewById(R.id.notificaciones_push_subtitulo);
        notificaciones_push_subtitulo.setTypeface(raleway_light);
        TextView datos_usuario_titulo =(TextView)findViewById(R.id.datos_usuario_titulo);
        datos_usuario_titulo.setTypeface(raleway_bold);
        TextView datos_usuario_subtitulo =(TextView)findViewById(R.id.datos_usuario_subtitulo);
        datos_usuario_subtitulo.setTypeface(raleway_light);
        TextView favoritos_titulo =(TextView)findViewById(R.id.favoritos_titulo);
        favoritos_titulo.setTypeface(raleway_bold);
        TextView favoritos_subtitulo =(TextView)findViewById(R.id.favoritos_subtitulo);
        favoritos_subtitulo.setTypeface(raleway_light);

        SwitchCompat switch_push = (SwitchCompat)findViewById(R.id.switch_push);
        switch_push.setThumbDrawable(getResources().getDrawable(R.drawable.switchselector));
        switch_push.setTrackDrawable(getResources().getDrawable(R.drawable.switchtrack_selector));


        userSingleton = UserSingleton.getInstance(this);
        userSingleton.showDataLog();
        ///Cargar el estado del switch de push segun la configuracion del usuario
        if(userSingleton.getUserData().has("push_enabled")) {
            if (userSingleton.getUserDataBoolean("push_enabled")) {
                Log.d("estado del switch", "true");
                switch_push.setChecked(true);
            } else {
                Log.d("estado del switch", "false");
                switch_push.setChecked(false);
            }
        }

        if (switch_push != null) {
            // Registered after setChecked above, so restoring the saved state does not call
            // actualizarEstadoPush.
            switch_push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new checked state is passed straight through: on sends true, off sends
                    // false.
                    if (isChecked) {
                        actualizarEstadoPush(true);
                    } else {
                        actualizarEstadoPush(false);
                    }
                }
            });
        }
        //////////////Boton modificaciones datos de usuario
        Button boton_modificaciones_usuario = (Button) findViewById(R.id.boton_modificaciones_usuario);
        // Opens the user-data editing screen on top of this one; this screen stays in the back
        // stack.
        View.OnClickListener modificacionUsuario = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentModificarUsuario = new Intent(ConfiguracionActivity.this.getApplicationContext(),ModificacionUsuarioActivity.class );
                startActivity(intentModificarUsuario);
            }
        };
        boton_modificaciones_usuario.setOnClickListener(modificacionUsuario);
        boton_modificaciones_usuario.setTypeface(raleway_bold);
        ////////////Boton modificaciones favoritos
        Button boton_modificaciones_favoritos = (Button) findViewById(R.id.boton_modificaciones_favoritos);
        // Opens the disciplines editing screen used to change favourites.
        View.OnClickListener modificacionFavoritos = new View.OnClickListener() {
            public void onClick(View v) {
                Intent intentDisciplinas = new Intent(ConfiguracionActivity.this.getApplicationContext(),ModificacionDisciplinasActivity.class );
                startActivity(intentDisciplinas);
            }
        };
        boton_modificaciones_favoritos.setOnClickListener(modificacionFavoritos);
        boton_modificaciones_favoritos.setTypeface(raleway_bold);
    }
    /**
     * Saves locally before contacting the server, so UserSingleton keeps the new value even if the
     * request fails; the reply is only logged and its result value is not acted on.
     */
    public void actualizarEstadoPush(Boolean enabled){
        Log.d("push enabled",String.valueOf(enabled));
        //1-- cambiamos el valor en el userSingleton
        userSingleton.setUserDataBoolean("push_enabled",enabled);
        //2--Informamos al server que actualice los datos del usuario
        mostrarModal("Guardando Configuraciones");
        String user_id = userSingleton.getId();
        // Receives the host, app and key values stored in onCreate; it is looked up again on each
        // toggle.
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), this.host, this.app, this.apikey, this.apisid);
        // Relative path ending in the user id; the logged full URL is getUrlBaseApi() followed by
        // this path.
        String path = String.valueOf("users/accounts/update/"+user_id);
        JSONObject user_data = new JSONObject();
        try {
            // The whole user data object, including the just-updated flag, is nested under one
            // key, e.g. {"user_data": {..., "push_enabled": true}}.
            user_data.put("user_data", userSingleton.getUserData());
        } catch (JSONException je) {
        }
        Log.d("UpdatePush requestJson", user_data.toString());
        Log.d("UpdatePush requestUrl", hssClientSingleton.getUrlBaseApi()+path);
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both the response and error listeners lift the modal, so either outcome unblocks
                // the screen.
                ocultarModal();
                Log.d("UpdatePush responseApi", response.toString());
                try {
                    if (response.getString("result").equals("OK")) {
                    }
                } catch (JSONException je) {
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };
        // The request runs asynchronously; the modal stays up until one of the two listeners above
        // runs.
        hssClientSingleton.RequestApiPost(path,user_data,responseListener,errorListener);
    }
    /**
     * Shows the overlay with the given text and makes the settings container unclickable;
     * ocultarModal undoes both.
     */
    public void mostrarModal(String mensaje){
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");
        TextView texto_modal = (TextView)findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);
        texto_modal.setTypeface(raleway_regular);
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);
        RelativeLayout cont_config = (RelativeLayout)findViewById(R.id.cont_config);
        cont_config.setClickable(false);
    }
    public void ocultarModal(){
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);
        RelativeLayout cont_config = (RelativeLayout)findViewById(R.id.cont_config);
        cont_config.setClickable(true);
    }
    /**
     * Returns true only when Play Services report SUCCESS; otherwise it shows the resolution
     * dialog for a user-recoverable error, or finishes the activity, and returns false.
     */
    private boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause stops broadcasts from reaching the activity while it
        // is paused.
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        }
        super.onPause();
    }
}
