/*
 * Lets the user change the account email. onCreate sets fonts, fills the field from UserSingleton
 * and warns with a toast when the field loses focus empty or malformed. Save checks the address
 * with Util.emailSintaxOk, then userUpdate posts {"user_email": value} to
 * users/accounts/update/<id>. Only an OK reply copies the new address into UserSingleton, and the
 * loading bar is hidden on the OK, non-OK and error outcomes.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.facebook.FacebookSdk;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ModificacionUsuarioActivity extends DrawerActivity {

	private static final String TAG = ModificacionUsuarioActivity.class.getSimpleName();

	private ProgressDialog pDialog;

	public String host,app,apikey,apisid;
	public String nombre,nick,email,telefono,contrasena,recontrasena;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.modificacion_usuario_layout);
		mostrarBotonAtras();

		ApiSingleton apiSingleton = ApiSingleton.getInstance();

		this.host  = apiSingleton.getHost();
		this.app 	= apiSingleton.getApp();
		this.apikey = apiSingleton.getApikey();
		this.apisid = apiSingleton.getApisid();


		Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-ExtraBold.ttf");
		Typeface raleway_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.ttf");
		Typeface raleway_thin = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Thin.ttf");

		int[] textosExtraBold = { R.id.modificacion_titulo,R.id.mail_titulo };
		int[] botonesBold = { R.id.boton_guardar_modificaciones };
		int[] textosThin = { R.id.modificacion_subtitulo };

		TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
		Button[] botonesBoldViewBlock = new Button[botonesBold.length];
		TextView[] textosThinViewBlock = new TextView[textosThin.length];

		int i;
		for (i = 0; i < textosExtraBold.length; i++) {
			textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
			textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
		}

		for (i = 0; i < botonesBold.length; i++) {
			botonesBoldViewBlock[i] = (Button) findViewById(botonesBold[i]);
			botonesBoldViewBlock[i].setTypeface(raleway_bold);
		}

		for (i = 0; i < textosThin.length; i++) {
			textosThinViewBlock[i] = (TextView) findViewById(textosThin[i]);
			textosThinViewBlock[i].setTypeface(raleway_thin);
		}

		final EditText mail_input =(EditText) findViewById(R.id.mail_input);

		final UserSingleton userSingleton = UserSingleton.getInstance(this);
		// The field starts with the address stored locally, so saving unchanged input re-sends the
		// current email.
		mail_input.setText(userSingleton.getEmail());

		// Validation on losing focus only shows a toast; the save button checks the address again
		// and sends nothing when it is empty or malformed.
		mail_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){

					Util utiles = new Util();

					// Empty is tested first, so an empty field gets "Email requerido" rather than
					// "Email incorrecto".
					if(String.valueOf(mail_input.getText()).equals("")){

						Toast toast1 = Toast.makeText(getApplicationContext(), "Email requerido", Toast.LENGTH_SHORT);
						toast1.show();

					} else 	if(!utiles.emailSintaxOk(String.valueOf(mail_input.getText()))){

						Toast toast2 = Toast.makeText(getApplicationContext(), "Email incorrecto", Toast.LENGTH_SHORT);
						toast2.show();

					}

				}
			}
		});

		View.OnClickListener goToGuardarModificaciones = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Unlike the focus listener, this single check covers both cases, so any rejected
				// input gets the same "Email incorrecto" message here.
				if(!new Util().emailSintaxOk(String.valueOf(mail_input.getText()))){
					Toast.makeText(getApplicationContext(), "Email incorrecto", Toast.LENGTH_SHORT).show();
					return;
				}
				// Only user_email goes into the body, so this screen never sends any other account
				// field.
				JSONObject datos_modificados = new JSONObject();
				try {
					datos_modificados.put("user_email", String.valueOf(mail_input.getText()));
				} catch (JSONException e) {

				}
				userUpdate(userSingleton.getId(),datos_modificados);
			}

		};

		Button boton_guardar_modificaciones = (Button) findViewById(R.id.boton_guardar_modificaciones);
		boton_guardar_modificaciones.setOnClickListener(goToGuardarModificaciones);
	}

	/**
	 * user_modified_data is final so the response listener can read back the same value that was
	 * posted.
	 */
	public void userUpdate(String user_id,final JSONObject user_modified_data) {

		mostrarLoadingBar();
		HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(),this.host,this.app,this.apikey,this.apisid);

		String path	= String.valueOf("users/accounts/update/" + user_id);

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				try {
					Log.d("result", response.getString("result"));
					if(response.getString("result").equals("OK")){
						Log.d("user/accounts/update/", "API response: " + response.toString());
						UserSingleton userSingleton = UserSingleton.getInstance(getApplicationContext());
						// The stored email is the value that was sent, not one read from the
						// response.
						userSingleton.setEmail(user_modified_data.getString("user_email"));

						Toast toast = Toast.makeText(getApplicationContext(), "Datos Modificados Correctamente" , Toast.LENGTH_SHORT );
						toast.show();

						ocultarLoadingBar();
					}else{
						ocultarLoadingBar();
						Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
				}

			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Error", String.valueOf(error));
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				ocultarLoadingBar();
				// Network or server errors show a generic string resource, not a message from the
				// response.
				Toast.makeText(getApplicationContext(), getString(R.string.defaultErrorMessage), Toast.LENGTH_SHORT).show();
			}
		};

		hssClientSingleton.RequestApiPost(path,user_modified_data,responseListener,errorListener);
	}

	/**
	 * Thin wrappers that forward to DrawerActivity's back-menu and loading-bar methods.
	 */
	public void mostrarBotonAtras(){
		super.mostrarAtrasMenu();
	}

	public void mostrarLoadingBar(){
		super.showLoadingBar();
	}

	public void ocultarLoadingBar(){
		super.hideLoadingBar();
	}
}
