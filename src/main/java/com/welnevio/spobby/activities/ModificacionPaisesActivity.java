/*
 * Lets the user pick countries from a server list and save them as a user filter. onCreate sets
 * fonts, starts cargarListaPaises and wires the save button. On an OK response, cargarListaPaises
 * fills PaisesSingleton with every country and its selected flag, then binds PaisesRowAdapter. Row
 * taps flip those flags in PaisesSingleton, and the save listener later reads the same singleton,
 * so it is the state the list and the button share. Saving needs at least one selected country: it
 * writes rel_userpaises, empties rel_userentes and posts the relations, and an OK reply opens
 * ModifCopEntidadesActivity, as an empty country list does straight away.
 */
package com.welnevio.spobby.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.spobby.DisciplinasSingleton;
import com.welnevio.spobby.PaisesSingleton;
import com.welnevio.spobby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModificacionPaisesActivity extends DrawerActivity {

	private static final String TAG = ModificacionPaisesActivity.class.getSimpleName();
	/**
	 * Copied from ApiSingleton in onCreate before cargarListaPaises runs, because both request
	 * methods pass them to HssClientSingleton.getInstance.
	 */
	public String host, app, apikey, apisid;
	private LayoutInflater inflater;

	ListView paisesList;

	/**
	 * Replaced by a new adapter each time a non-empty country list arrives.
	 */
	private PaisesRowAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.modificacion_paises_layout);

		super.mostrarAtrasMenu();

		ApiSingleton apiSingleton = ApiSingleton.getInstance();
		this.host = apiSingleton.getHost();
		this.app = apiSingleton.getApp();
		this.apikey = apiSingleton.getApikey();
		this.apisid = apiSingleton.getApisid();

		Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),
				"fonts/Raleway-ExtraBold.ttf");
		Typeface raleway_bold = Typeface.createFromAsset(getAssets(),
				"fonts/Raleway-Bold.ttf");
		Typeface raleway_thin = Typeface.createFromAsset(getAssets(),
				"fonts/Raleway-Thin.ttf");

		int[] textosExtraBold = { R.id.paises_titulo };
		int[] botonesBold = { R.id.boton_guardar_modificaciones };
		int[] textosThin = { R.id.paises_explicacion };

		this.paisesList = (ListView) findViewById(R.id.ListView1);
		// This only starts an asynchronous request, so onCreate carries on setting fonts and the
		// listener before any response comes back.
		this.cargarListaPaises();

		TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
		Button[] botonesBoldViewBlock = new Button[botonesBold.length];
		TextView[] textosThinViewBlock = new TextView[textosThin.length];

		int i;
		for (i = 0; i < textosExtraBold.length; i++) {
			textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
			textosExtraBoldViewBlock[i]
					.setTypeface(raleway_extra_bold);
		}

		for (i = 0; i < botonesBold.length; i++) {
			botonesBoldViewBlock[i] = (Button) findViewById(botonesBold[i]);
			botonesBoldViewBlock[i].setTypeface(raleway_bold);
		}

		for (i = 0; i < textosThin.length; i++) {
			textosThinViewBlock[i] = (TextView) findViewById(textosThin[i]);
			textosThinViewBlock[i]
					.setTypeface(raleway_thin);
		}

		final View.OnClickListener goToEntidades = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Boolean eligioOpcion = false;
				UserSingleton userSingleton = UserSingleton
						.getInstance(getApplicationContext());
				// GUARDO LOS PAISES SELECCIONADOS
				PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();
				// With zero selected countries nothing is written to UserSingleton and no request
				// is sent; the toast below is shown instead.
				if (paisesSingleton.getSelectedPaises().length() > 0) {
					eligioOpcion = true;
					userSingleton.setRelationFilter("rel_userpaises",
							paisesSingleton.getSelectedPaises());
					userSingleton.showDataLog();
					// BORRO LOS FILTROS ANTERIORES DE ENTIDADES (en caso de
					// existir)
					JSONArray entesJSONArray = new JSONArray();
					// The update posted below therefore carries the chosen countries and an empty
					// entity list.
					userSingleton.setRelationFilter("rel_userentes",
							entesJSONArray);
					userSingleton.showDataLog();
				}

				// eligioOpcion is true only when the selected-countries array was non-empty above.
				if (eligioOpcion) { 
					sendUserFiltersToApi(userSingleton.getId(),userSingleton.getRelations());
				} else {
					Toast toast = Toast.makeText(getApplicationContext(), "Elegir al menos un Pais",
							Toast.LENGTH_LONG);
					toast.show();
				}
			}

		};
		// Boton guardar del modif
		Button boton_guardar_modificaciones = (Button) findViewById(R.id.boton_guardar_modificaciones);
		boton_guardar_modificaciones.setOnClickListener(goToEntidades);

	}

	public void cargarListaPaises() {
		// Every path out of the response and error listeners below calls ocultarModal, so the
		// overlay set here is cleared whatever the request returns.
		this.mostrarModal("Cargando Lista");
		final PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();
		final UserSingleton userSingleton = UserSingleton.getInstance(this);
		final HssClientSingleton hssClientSingleton = HssClientSingleton
				.getInstance(getApplicationContext(), this.host, this.app,
						this.apikey, this.apisid);

		String path = String
				.valueOf("cms/content/search/paises/cachemode:Off/pagemode:All/objectfields:list/");

		Log.d("Paises requestUrl",
				hssClientSingleton.getUrlBaseApi() + path);

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.d("result", response.getString("result"));
					// Any other result shows the server's message and leaves the list empty.
					if (response.getString("result").equals("OK")) {
						ocultarModal();
						Log.d("Paises responseApi", response.toString());
						JSONArray paises = response.getJSONObject("data")
								.getJSONArray("objects");
						// An empty list never shows this screen's list: the activity finishes and
						// moves on to ModifCopEntidadesActivity as if the choice were done.
						if (paises.length() > 0) {
							for (int i = 0; i < paises.length(); i++) {
								try {
									JSONObject pais = paises.getJSONObject(i);
									// A country starts selected when its _id is already in the
									// user's rel_userpaises or among the last saved countries.
									if (userSingleton.ifInArray(
											"rel_userpaises",
											pais.getString("_id")))
										paisesSingleton.setPais(
												pais.getString("_id"),
												pais.getString("term_name"),
												true);
									else
										paisesSingleton.setPais(
												pais.getString("_id"),
												pais.getString("term_name"),
												false);
									if (paisesSingleton.ifInLastSelecteds(pais.getString("term_name")))
										paisesSingleton.setSelected(pais.getString("term_name"), true);
								} catch (JSONException e) {
									// A failure on one country skips only that entry, and the loop
									// goes on with the next one.
									Log.d(TAG, "error al setear los paises");

								}
							}
							// The adapter gets the country names. Taps later call setSelected with
							// the row's name, not its _id.
							adapter = new PaisesRowAdapter(getApplication(),
									paisesSingleton.getAllPaisesArray());
							paisesList.setAdapter(adapter);
							Log.d("lista de paises", paisesSingleton
									.getAllPaisesArray().toString());
							Log.d("Paises data", paisesSingleton
									.getPaisesJsonArray().toString());
							adapter.notifyDataSetChanged();
						} else {

							Intent i = new Intent(
									ModificacionPaisesActivity.this,
									ModifCopEntidadesActivity.class);
							finish();
							startActivity(i);
						}
					} else {
						ocultarModal();
						Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					ocultarModal();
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

		JSONObject rawpost = new JSONObject();
		JSONArray filters = new JSONArray();
		JSONArray facets = new JSONArray();
		JSONArray fields = new JSONArray();
		JSONObject campo = new JSONObject();
		JSONObject orden = new JSONObject();

		// RELACION CON LA DISCIPLINA ELEGIDA
		// Cargo los IDs de disciplinas que postee
		DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton
				.getInstance();
		
		// With no disciplines selected the filters array stays empty, so the search is not
		// narrowed by discipline.
		if (disciplinasSingleton.getSelectedDisciplinas().length() > 0) {
			JSONObject filterDisciplinas = new JSONObject();
			try {
				JSONArray termsDisciplinas = disciplinasSingleton
						.getSelectedDisciplinas();
				// Each filter has the shape {"filter":"rel_paisdisciplinas","terms":[discipline
				// ids]}.
				filterDisciplinas.put("filter", "rel_paisdisciplinas");
				filterDisciplinas.put("terms", termsDisciplinas);
				filters.put(filterDisciplinas);
			} catch (JSONException e) {
			}
		}

		// The body ends up as
		// {"filters":[...],"facets":[],"fields":[],"sorts":{"term_name":{"order":"asc"}}}, so
		// countries come back sorted by name in ascending order.
		try {
			orden.put("order", "asc");
			campo.put("term_name", orden);

			rawpost.put("filters", filters);
			rawpost.put("facets", facets);
			rawpost.put("fields", fields);
			rawpost.put("sorts", campo);

			Log.d("Paises requestJson", rawpost.toString());

		} catch (JSONException e) {
		}

		// The listeners run later on the response. Until then the modal stays up and principal is
		// not clickable.
		hssClientSingleton.RequestApiPost(path, rawpost, responseListener,
				errorListener);
	}

	public void ocultarBotonModificaciones(){
		Button boton_guardar_modificaciones = (Button) findViewById(R.id.boton_guardar_modificaciones);
		boton_guardar_modificaciones.setVisibility(View.GONE);
	}
	public void mostrarBotonModificaciones(){
		Button boton_guardar_modificaciones = (Button) findViewById(R.id.boton_guardar_modificaciones);
		boton_guardar_modificaciones.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Shows the overlay with the given text and makes principal not clickable. ocultarModal undoes
	 * both, so each call needs a matching hide on every outcome.
	 */
	public void mostrarModal(String mensaje) {
		Typeface raleway_regular = Typeface.createFromAsset(getAssets(),
				"fonts/Raleway-Regular.ttf");
		TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
		texto_modal.setText(mensaje);
		texto_modal.setTypeface(raleway_regular);
		LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
		custom_modal.setVisibility(View.VISIBLE);
		LinearLayout principal = (LinearLayout) findViewById(R.id.principal);
		principal.setClickable(false);
	}
	
	public void ocultarModal() {
		LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
		custom_modal.setVisibility(View.GONE);
		LinearLayout principal = (LinearLayout) findViewById(R.id.principal);
		principal.setClickable(true);
	}

	/**
	 * Posts the whole relations object to users/accounts/update/<user_id>. On OK it finishes this
	 * screen before starting ModifCopEntidadesActivity, so pressing back does not return to the
	 * country list.
	 */
	public void sendUserFiltersToApi(String user_id, JSONObject user_relations) {
		this.mostrarModal("Guardando Configuraciones");
		HssClientSingleton hssClientSingleton = HssClientSingleton
				.getInstance(getApplicationContext(), this.host, this.app,
						this.apikey, this.apisid);

		String path = String.valueOf("users/accounts/update/" + user_id);

		Log.d("Update requestJson", user_relations.toString());
		Log.d("Update requestUrl", hssClientSingleton.getUrlBaseApi() + path);
		
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.d("Update responseApi", response.toString());
				// Hidden before the result is read, so a reply without "result" still leaves the
				// screen usable.
				ocultarModal();
				try {
					if (response.getString("result").equals("OK")) {

						Log.d("user/accounts/update/",
								"API response: " + response.toString());
						Intent i = new Intent(ModificacionPaisesActivity.this, ModifCopEntidadesActivity.class);
						finish();
						startActivity(i);
					} else {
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
				ocultarModal();
			}
		};

		hssClientSingleton.RequestApiPost(path, user_relations,
				responseListener, errorListener);
	}

	/**
	 * Keeps its own PaisesRow copy of the names, taken once at construction. Selected or not is
	 * never stored in a row; getView asks PaisesSingleton by name.
	 */
	class PaisesRowAdapter extends BaseAdapter {

		Context context;
		ArrayList<PaisesRow> paisesList;

		PaisesRowAdapter(Context c, JSONArray paisesArray) {
			super();
			this.context = c;
			this.paisesList = new ArrayList<PaisesRow>();
			// An entry that throws JSONException is skipped, so getCount can be smaller than the
			// array's length.
			for (int i = 0; i < paisesArray.length(); i++)
				try {
					paisesList.add(new PaisesRow(paisesArray.getString(i)));
				} catch (JSONException e) {
				}

		}

		@Override
		public int getCount() {
			return paisesList.size();
		}

		@Override
		public Object getItem(int position) {
			return paisesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// PARA INFLAR NUESTRO LAYOUT

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// convertView is ignored, so every call inflates a new row, loads the font again and
			// attaches a new listener.
			View row = inflater.inflate(R.layout.pais_row_layout, parent, false);
			final TextView tituloPaises = (TextView) row
					.findViewById(R.id.texto);
			Typeface raleway_light = Typeface.createFromAsset(getAssets(),
					"fonts/Raleway-Light.ttf");
			tituloPaises.setTypeface(raleway_light);

			PaisesRow temp = paisesList.get(position);
			tituloPaises.setText(temp.nombre);
			final PaisesSingleton paisesSingleton = PaisesSingleton
					.getInstance();

			final ImageView estrellita = (ImageView) row
					.findViewById(R.id.estrellita);

			// SETEO DE ITEMS YA SELECCIONADOS ANTERIORMENTE

			if (paisesSingleton.ifSelected(temp.nombre)) {
				// Only the "on" state is set here. A freshly inflated row starts with the layout's
				// default star.
				estrellita.setImageResource(R.drawable.favoritos_on);
			}

			// Toggles by the name shown in the row. For example, tapping unselected "Chile" sets
			// the star on and setSelected("Chile", true), and a second tap sets it off and false.
			View.OnClickListener marcar = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// obtenemos el nombre del item
					String nombreItem = String.valueOf(tituloPaises.getText());
					Log.d("nombre itemclick", nombreItem);
					paisesSingleton.showDataLog();
					Log.d("ifSelected",
							paisesSingleton.ifSelected(nombreItem).toString());
					if (!paisesSingleton.ifSelected(nombreItem)) {
						Log.d("onclick", "entre");
						estrellita.setImageResource(R.drawable.favoritos_on);
						paisesSingleton.setSelected(
								tituloPaises.getText().toString(), true);
					} else {
						estrellita.setImageResource(R.drawable.favoritos_off);
						paisesSingleton.setSelected(
								tituloPaises.getText().toString(), false);
					}
					Log.d("SelectedPaises", paisesSingleton.getSelectedPaises()
							.toString());
				}

			};

			LinearLayout item_pais = (LinearLayout) row
					.findViewById(R.id.item_pais);

			item_pais.setOnClickListener(marcar);
			return row;
		}

	}

	/**
	 * Holds only the display name, and that name is also the key used for selection in
	 * PaisesSingleton.
	 */
	class PaisesRow {
		String nombre;

		PaisesRow(String nombre) {
			this.nombre = nombre;
		}

	}

}
