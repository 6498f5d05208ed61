/*
 * Loads events from the CMS search API and lists only those still in the future, soonest first.
 * onCreate reads the connection settings from ApiSingleton, then mostrarEventos binds eventosList
 * to the list view and posts a request filtered by the user's saved relations. The response
 * listener fills eventosList and refreshes the adapter. If the server returns no objects,
 * avisarContVacio shows an empty-results notice. The shared loading bar is shown when the request
 * starts and hidden by both listeners.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.Eventos;
import com.welnevio.spobby.EventosListAdapter;
import com.welnevio.spobby.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventosActivity extends DrawerActivity {
	
	private static final String TAG = EventosActivity.class.getSimpleName();
	/**
	 * Filled only by the response listener. The adapter built in mostrarEventos reads this same
	 * list, so added items appear once notifyDataSetChanged runs.
	 */
	public List<Eventos> eventosList = new ArrayList<Eventos>();
	private EventosListAdapter adapter;
	private ListView listView;
    private ProgressDialog pDialog;
    /**
     * These four values are copied from ApiSingleton in onCreate before mostrarEventos runs,
     * because HssClientSingleton.getInstance takes all of them.
     */
    public String host;
	public String app;
	public String apikey;
	public String apisid;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventos_layout);

        super.mostrarAtrasMenu();
        // capturamos variables necesarias para conexiones a la api
 		ApiSingleton apiSingleton= ApiSingleton.getInstance();
 		host = apiSingleton.getHost();
 		app = apiSingleton.getApp();
 		apikey = apiSingleton.getApikey();
 		apisid = apiSingleton.getApisid();

        // Must come after the connection fields above are assigned, since mostrarEventos passes
        // them to HssClientSingleton.getInstance.
        mostrarEventos();
        
        Typeface raleway_extra_bold = Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-ExtraBold.ttf");
        // Every view id in this array gets the extra-bold face; adding an id here styles another
        // title.
        int[] textosExtraBold= {R.id.eventos_titulo};
        TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
        for(int i=0; i<textosExtraBold.length;i++){
	        textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
	        textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }
    }
	
	
	public void mostrarEventos(){
		mostrarLoadingBar();
		// pagemode:All with no page or pagerows segment asks for the whole result set in one
		// response, so this screen keeps no paging state.
		String path = String.valueOf("cms/content/search/eventos/cachemode:Off/pagemode:All/objectfields:list/");									
		HssClientSingleton hssClientSingleton= HssClientSingleton.getInstance(getApplicationContext(),host, app, apikey, apisid); 
    	listView = (ListView) findViewById(R.id.list);
        // The adapter is bound before the request is sent, so the list is empty until the listener
        // adds items.
        adapter = new EventosListAdapter(this, eventosList, hssClientSingleton);
        listView.setAdapter(adapter);
        
		Log.d("eventos requestUrl", hssClientSingleton.getUrlBaseApi() + path);
		JSONObject rawpost= new JSONObject();
		JSONArray filters = new JSONArray();
		JSONArray facets = new JSONArray();
		JSONArray fields = new JSONArray();
		JSONObject campo = new JSONObject();
		JSONObject orden = new JSONObject();
		
		// filtros según las relaciones guardadas del usuario
		UserSingleton userSingleton= UserSingleton.getInstance(this);
		// Each of the three user relations works the same way. If it is present and non-empty, it
		// becomes a filter on the matching event field; if present, its facet is requested either
		// way. For relations {"rel_userdisciplinas":[3,7],"rel_userpaises":[]}, filters becomes
		// [{"filter":"rel_eventodisciplinas","terms":[3,7]}] and facets becomes
		// ["rel_eventodisciplinas","rel_eventopaises"]. A JSONException leaves that relation's
		// filter out.
		if(userSingleton.getRelations().has("rel_userdisciplinas")){
			try {
				if (userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0){
					JSONObject filterDisciplinas = new JSONObject();
					JSONArray termsDisciplinas= userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
					filterDisciplinas.put("filter", "rel_eventodisciplinas");
					filterDisciplinas.put("terms", termsDisciplinas);
					filters.put(filterDisciplinas);
					facets.put("rel_eventodisciplinas");
				}else{
					facets.put("rel_eventodisciplinas");
				}
			} catch (JSONException e) {
			}
		}
		if(userSingleton.getRelations().has("rel_userpaises")){
			try {
				if (userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0){
					JSONObject filterPaises = new JSONObject();
					JSONArray termsPaises= userSingleton.getRelations().getJSONArray("rel_userpaises");
					filterPaises.put("filter", "rel_eventopaises");
					filterPaises.put("terms", termsPaises);
					filters.put(filterPaises);
					facets.put("rel_eventopaises");
				}else{
					facets.put("rel_eventopaises");
				}
			} catch (JSONException e) {
			}
		}
		if(userSingleton.getRelations().has("rel_userentes")){
			try {
				if (userSingleton.getRelations().getJSONArray("rel_userentes").length() > 0){
					JSONObject filterEntidades = new JSONObject();
					JSONArray termsEntidades= userSingleton.getRelations().getJSONArray("rel_userentes");
					filterEntidades.put("filter", "rel_eventoentes");
					filterEntidades.put("terms", termsEntidades);
					filters.put(filterEntidades);
					facets.put("rel_eventoentes");
				}else{
					facets.put("rel_eventoentes");
				}
			} catch (JSONException e) {
			}
		}
	
		// The body ends up as
		// {"filters":[...],"facets":[...],"fields":[],"sorts":{"even_fecha_hora":{"order":"asc"}}},
		// so events arrive soonest first.
		try {
			orden.put("order", "asc");
			campo.put("even_fecha_hora", orden);
			rawpost.put("filters", filters);
			rawpost.put("facets", facets);
			rawpost.put("fields", fields);
			rawpost.put("sorts", campo);
			Log.d("Eventos requestJson", rawpost.toString());
		} catch (JSONException e) {
		}
		
		
		Response.Listener<JSONObject> responseListener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
	
				try {
				    JSONArray eventos = response.getJSONObject("data").getJSONArray("objects");
				    if (eventos.length() > 0){
						// The title text is set only when the response has at least one object.
						TextView textViewTitulo = (TextView) findViewById(R.id.eventos_titulo);
						textViewTitulo.setText("Eventos");
				
						for(int i=0; i<eventos.length();i++){
			        		String id = eventos.getJSONObject(i).getString("_id");
			        		String titulo = eventos.getJSONObject(i).getString("cont_name");
			        		String subtitulo = eventos.getJSONObject(i).getString("even_descripcion");
			        		// "default" is kept when even_imagen is missing or has no _id.
			        		String thumbnailName = "default";
			        		if(eventos.getJSONObject(i).has("even_imagen")){
			        			JSONObject imagen = eventos.getJSONObject(i).getJSONObject("even_imagen");
			        			if(imagen.has("_id")){
			        				thumbnailName = imagen.getString("_id");
			        			}
			        		}
			        		Timestamp fechaPublicacion = Timestamp.valueOf(eventos.getJSONObject(i).getString("_date"));
			        		// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form.
			        		Timestamp fechaEvento = Timestamp.valueOf(eventos.getJSONObject(i).getString("even_fecha_hora"));
			        		 
				        	Eventos item = new Eventos(id, titulo, subtitulo, thumbnailName, fechaPublicacion, fechaEvento);
				        	
				        	// solo se muestran los eventos futuros
				        	Util utiles = new Util();
				        	// after is strict, so an event whose time equals the current timestamp
				        	// is left out. Skipped items are never added, but the server order of
				        	// the kept ones is preserved.
				        	if(fechaEvento.after(utiles.getCurrentTimestamp())){
					        	eventosList.add(item);
					        	adapter.notifyDataSetChanged();
				        	}
				        	// Runs on every pass of the loop, so the bar is hidden once at least
				        	// one object has been read.
				        	ocultarLoadingBar();
			        	}
				    }else{
				    	ocultarLoadingBar();
				    	// This notice appears only when the server returns no objects. A response
				    	// made up only of past events leaves the list empty without it.
				    	avisarContVacio();
				    }

				} catch (JSONException e) {
					// Items parsed before the failing object stay in the list.
					ocultarLoadingBar();
				}
				Log.d("Eventos respuestaApi", response.toString());
			}
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
	
			@Override
			public void onErrorResponse(VolleyError error) {
					Log.e("Error", String.valueOf(error));
					VolleyLog.d(TAG, "Error: " + error.getMessage());
					// On a network or server error, eventosList stays as it was and only the
					// loading bar is hidden.
					ocultarLoadingBar();
				}
		};
		
        // The request is asynchronous; mostrarEventos returns at once and the listeners run when
        // the reply arrives.
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
	}
	
	public void mostrarLoadingBar(){
	    super.showLoadingBar();
	}
	
	public void ocultarLoadingBar(){
		super.hideLoadingBar();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    /**
     * pDialog is dismissed and cleared only if it has been set, so calling this with no dialog
     * does nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
    
    public void avisarContVacio(){
        TextView cont_vacio = (TextView) findViewById(R.id.cont_vacio);
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");

        // cont_vacio becomes visible here, with the regular Raleway face and a fixed message.
        cont_vacio.setVisibility(View.VISIBLE);
        cont_vacio.setText("No se encontraron contenidos que coincidan con los filtros personalizados en favoritos");
        cont_vacio.setTypeface(raleway_regular);

        
    }
    
}
