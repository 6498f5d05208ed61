/*
 * Shows a tappable list of entities fetched from an API search, lets the user star entries, and
 * saves the starred set as a user relation before moving to ModifOtherEntesActivity. onCreate
 * copies connection settings from ApiSingleton, styles the views and calls cargarListaEntidades,
 * which posts a search and loads each returned object into EntidadesSingleton. EntidadesRowAdapter
 * draws one row per name from that singleton and toggles selection there on each tap, so the
 * singleton is the state shared between the list and the save button. The save handler needs at
 * least one selection, stores it as rel_userentes on UserSingleton and hands the relations to
 * sendUserFiltersToApi. mostrarModal and ocultarModal wrap each request with an overlay.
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
import com.welnevio.spobby.EntidadesSingleton;
import com.welnevio.spobby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifCopEntidadesActivity extends DrawerActivity{

	private static final String TAG = ModifCopEntidadesActivity.class.getSimpleName();
	
	/**
	 * Copied from ApiSingleton in onCreate; both requests pass them to
	 * HssClientSingleton.getInstance, so they must be set before cargarListaEntidades runs.
	 */
	public String host,app,apikey,apisid;
	/**
	 * Set true in onCreate and set false once a non-empty response has filled the list.
	 */
	public Boolean fisrtTime;
	private LayoutInflater inflater;
	/**
	 * Stays null until a response with at least one object arrives, because it is only built
	 * inside the success listener.
	 */
	private EntidadesRowAdapter adapter;
	ListView entidadesList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modificacion_entidades_layout);
		
		fisrtTime = true;
		
		super.mostrarAtrasMenu();
		
		// Read before cargarListaEntidades is called below, since that method uses these four
		// fields.
		ApiSingleton apiSingleton = ApiSingleton.getInstance();
		host = apiSingleton.getHost();
		app = apiSingleton.getApp();
		apikey = apiSingleton.getApikey();
		apisid = apiSingleton.getApisid();
		
		//fuentes
		Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-ExtraBold.ttf");

		Typeface raleway_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.ttf");
		
		Typeface raleway_thin = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Thin.ttf");
		
		TextView entidades_titulo =(TextView) findViewById(R.id.entidades_titulo);
		entidades_titulo.setTypeface(raleway_extra_bold);
		
		
		TextView entidades_explicacion =(TextView) findViewById(R.id.entidades_explicacion);
		entidades_explicacion.setTypeface(raleway_thin);
		
		Button boton_guardar_modificaciones = (Button) findViewById(R.id.boton_guardar_modificaciones);
		boton_guardar_modificaciones.setTypeface(raleway_bold);
	
		entidadesList = (ListView) findViewById(R.id.ListView1);
		
		cargarListaEntidades();		
		
		View.OnClickListener goToBack = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	// The selection lives in EntidadesSingleton, which the row click listeners update;
		    	// with nothing selected a toast is shown and no request is sent.
		    	Boolean eligioOpcion = false;
		    	
		    	UserSingleton userSingleton = UserSingleton.getInstance(getApplicationContext());
		    	EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();
		    		      
                if(entidadesSingleton.getSelectedEntidades().length()>0){
                	eligioOpcion = true;
                	// The relations object passed to sendUserFiltersToApi is read from the same
                	// UserSingleton after this filter has been set.
                	userSingleton.setRelationFilter("rel_userentes", entidadesSingleton.getSelectedEntidades());
                	userSingleton.showDataLog();
                }
            
                if(eligioOpcion){
                	sendUserFiltersToApi(userSingleton.getId(),userSingleton.getRelations());
                }else{
                	Toast toast = Toast.makeText(getApplicationContext(),"Elegir al menos un club/entidad",Toast.LENGTH_LONG);
                    toast.show();
                }
		    }
		};
		
		boton_guardar_modificaciones.setOnClickListener(goToBack);
	}
	
	public void cargarListaEntidades(){
		// Every branch of the response and error listeners below calls ocultarModal, so the
		// overlay is hidden whatever the outcome.
		mostrarModal("Cargando Lista");
		final EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();
		UserSingleton.getInstance(this);
		HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(),host,app,apikey,apisid);
		
		// Asks for entes content with cache off and all pages in one response.
		String path = "cms/content/search/entes/cachemode:Off/pagemode:All/objectfields:list/";
		Log.d("Entidades requestUrl", hssClientSingleton.getUrlBaseApi()+path);
		 
		// The finished body is
		// {"filtersbool":{"and":[{"filter":"rel_entesentes","terms":["comite-olimpico"]}]},"facets":[],"fields":[],"sorts":{"term_name":{"order":"asc"}}},
		// so results come back sorted by name ascending.
		JSONObject rawpost = new JSONObject();		 
		
		JSONObject orden = new JSONObject();
		JSONObject campo = new JSONObject();
		
		JSONObject filtersbool = new JSONObject();
		JSONArray and = new JSONArray();
		JSONObject filterCop = new JSONObject();
		JSONArray termsCop = new JSONArray();
		
		JSONArray facets = new JSONArray();
		JSONArray fields = new JSONArray();
		
		try {
			
			termsCop.put("comite-olimpico");
			filterCop.put("filter", "rel_entesentes");       
	        filterCop.put("terms", termsCop);
	        
	        and.put(filterCop);
	        filtersbool.put("and", and);
			
		} catch (JSONException e) {
		}
		
		try {
			orden.put("order", "asc");
			campo.put("term_name", orden);
		    
			rawpost.put("filtersbool", filtersbool);			 
			rawpost.put("facets", facets);
			rawpost.put("fields", fields);
			rawpost.put("sorts", campo);
		    Log.d("Entidades requestJson", rawpost.toString());
		} catch(JSONException e){}	
		
		Response.Listener<JSONObject> responseListener =	new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {			
				try {
					Log.d("result",response.getString("result"));
					// Any result other than OK only hides the overlay and leaves the list empty; a
					// response without a result key throws and reaches the same outcome through
					// the catch.
					if (response.getString("result").equals("OK")) {
						ocultarModal();
						Log.d("Entidades responseApi",response.toString());

						JSONObject data=response.getJSONObject("data");
						JSONArray entidades = data.getJSONArray("objects");
						
						// An empty objects array closes the activity instead of showing an empty
						// list.
						if(entidades.length()>0){
							for (int i = 0; i < entidades.length(); i++) {
	                            try {
	                                JSONObject entidad = entidades.getJSONObject(i);
	                                // Each object supplies its _id and term_name; one with a
	                                // missing field is logged and skipped without stopping the
	                                // loop.
	                                entidadesSingleton.setEntidad(entidad.getString("_id"), entidad.getString("term_name"),false,true);
	                                // Names found in the last saved selection are marked selected
	                                // again, so earlier choices appear starred when the list
	                                // opens.
	                                if(entidadesSingleton.ifInLastSelecteds(entidad.getString("term_name"))){
	                                	entidadesSingleton.setSelected(entidad.getString("term_name"), true);
	                                }
	                            }catch (JSONException e) {
	                            	Log.d(TAG, "error al setear los entidades Cop");
	                            }
	                        }
							// The rows come from getCopEntidadesArray, while the two logs below
							// print the singleton's other arrays.
							adapter = new EntidadesRowAdapter(getApplication(),entidadesSingleton.getCopEntidadesArray());
							entidadesList.setAdapter(adapter);
							Log.d("lista de entidades",entidadesSingleton.getAllEntidadesArray().toString());
							Log.d("Entidades data",entidadesSingleton.getEntidadesJsonArray().toString());
							
							adapter.notifyDataSetChanged();
							fisrtTime = false;
						}else{
							// Ends the screen when the search returned no objects.
							finish();
						}
					}else{
						ocultarModal();
					}
				} catch (JSONException e1) {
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
		
		hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
		
		}
	
	/**
	 * Hides the save button entirely, so it takes no layout space.
	 */
	public void ocultarBotonModificaciones(){
		Button boton_guardar_modificaciones =(Button) findViewById(R.id.boton_guardar_modificaciones);
		boton_guardar_modificaciones.setVisibility(View.GONE);
	}
	
	public void mostrarBotonModificaciones(){
		Button boton_guardar_modificaciones =(Button) findViewById(R.id.boton_guardar_modificaciones);
		boton_guardar_modificaciones.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posts the user's relations as the body to users/accounts/update/<user_id>, showing the
	 * overlay for the duration.
	 */
	public void sendUserFiltersToApi (final String user_id,JSONObject user_relations) {
		mostrarModal("Guardando Configuraciones");
		HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host,app, apikey, apisid);
        String path = "users/accounts/update/"+user_id;
        
        Log.d("Update requestJson",user_relations.toString());
        Log.d("Update requestUrl", hssClientSingleton.getUrlBaseApi()+path);                            
        
        Response.Listener<JSONObject> responseListener =	new Response.Listener<JSONObject>(){
			@Override
			public void onResponse(JSONObject response) {
				Log.d("Update responseApi",response.toString());
				// The overlay is hidden before the body is parsed, so it also goes away when
				// result or message is missing and the JSONException is swallowed.
				ocultarModal();
				try {
					Log.d("result",response.getString("result"));
					if (response.getString("result").equals("OK")) {
						Log.d("user/accounts/update/", "API response: " + response.toString());
						Intent i=new Intent(ModifCopEntidadesActivity.this, ModifOtherEntesActivity.class);
						// finish runs before startActivity, so this screen is removed and Back
						// from the next screen does not return here.
						finish();
						startActivity(i);
					}else{
						// A non-OK result shows the server's message text and keeps the user on
						// this screen to retry.
						Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {}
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
		
		hssClientSingleton.RequestApiPost(path, user_relations, responseListener, errorListener);
	}
	
	/**
	 * Puts the message in the overlay, shows it and makes the main layout non-clickable until
	 * ocultarModal reverses both.
	 */
	public void mostrarModal(String mensaje) {
		Typeface raleway_regular = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");
    	TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
    	texto_modal.setText(mensaje);
    	texto_modal.setTypeface(raleway_regular);
    	LinearLayout custom_modal =(LinearLayout) findViewById(R.id.custom_modal);
    	custom_modal.setVisibility(View.VISIBLE);
    	LinearLayout principal =(LinearLayout) findViewById(R.id.principal);
    	principal.setClickable(false);    	
    }
    
    public void ocultarModal(){
    	LinearLayout custom_modal =(LinearLayout) findViewById(R.id.custom_modal);
    	custom_modal.setVisibility(View.GONE);
    	LinearLayout principal =(LinearLayout) findViewById(R.id.principal);
    	principal.setClickable(true);    	
    }
	
	/**
	 * Copies the names from the JSONArray once, at construction; later changes to the singleton's
	 * array are not seen unless a new adapter is built.
	 */
	class EntidadesRowAdapter extends BaseAdapter {
		Context context;		
		ArrayList<EntidadesRow> entidadesList;

		EntidadesRowAdapter(Context c, JSONArray entidadesArray) {
			context = c;
			entidadesList=new ArrayList<EntidadesRow>();
								
			for (int i = 0; i < entidadesArray.length(); i++) {
				try {
					// An element that cannot be read as a string is skipped, so positions count
					// only the readable names.
					entidadesList.add(new EntidadesRow(entidadesArray.getString(i)));
				} catch (JSONException e) {}
			}		
		}

		@Override
		public int getCount() {
			return entidadesList.size();
		}

		@Override
		public Object getItem(int position) {
			return entidadesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, since a row holds only a name.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater li = (LayoutInflater) context	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call and convertView is ignored, so each row's star
			// state is recomputed from the singleton whenever it scrolls into view.
			View row = li.inflate(R.layout.disciplinas_row_layout, parent,false);
		
			final TextView tituloEntidades = (TextView) row.findViewById(R.id.texto);
			Typeface raleway_light = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Light.ttf");
			tituloEntidades.setTypeface(raleway_light);
					
			final EntidadesRow temp = entidadesList.get(position);

			tituloEntidades.setText(temp.nombre);
			
			final EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();
			
			final ImageView estrellita = (ImageView) row.findViewById(R.id.estrellita);
			
			// Only the selected state is set here; otherwise the image from the inflated layout
			// stays as it is.
			if(entidadesSingleton.ifSelected(temp.nombre)){					 
				 estrellita.setImageResource(R.drawable.favoritos_on);
			}
									
			// alterna la seleccion de la entidad al tocar la fila
			View.OnClickListener marcar = new View.OnClickListener() {
		        
				@Override
		        public void onClick(View v) {		        			        			        	
		        	// The name is read back from the row's TextView and selection is keyed by
		        	// name, so two entries with the same name share one selected state.
		        	String nombreItem = String.valueOf(tituloEntidades.getText());
		        	Log.d("nombre itemclick", nombreItem);
		        	entidadesSingleton.showDataLog();
		        	Log.d("ifSelected",entidadesSingleton.ifSelected(nombreItem).toString());
		        	// Toggles: an unselected name becomes selected with the on star, and a
		        	// selected one is cleared with the off star.
		        	if(!entidadesSingleton.ifSelected(nombreItem)){			        		
			        	Log.d("onclick", "entre");
			        	estrellita.setImageResource(R.drawable.favoritos_on);
			        	entidadesSingleton.setSelected(tituloEntidades.getText().toString(), true);	        	        		
		        	}else{
		        		estrellita.setImageResource(R.drawable.favoritos_off);
		        		entidadesSingleton.setSelected(tituloEntidades.getText().toString(), false);
		        	}		        		
		        	Log.d("SelectedEntidades",entidadesSingleton.getSelectedEntidades().toString());
		        }
		    };
			
		    // The listener sits on the whole row container, so a tap anywhere on the row toggles
		    // the entry.
		    LinearLayout item_entidad = (LinearLayout) row.findViewById(R.id.item_disciplina);
		    item_entidad.setOnClickListener(marcar);

		    return row;
		}

	}
	
	/**
	 * Holds only the display name; the entity id is kept in EntidadesSingleton.
	 */
	class EntidadesRow {

		String nombre;

		EntidadesRow(String nombre) {			
			this.nombre = nombre;
		}
	}
}
