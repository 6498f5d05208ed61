/*
 * Shows news matching the user's saved relations, newest first, loading them in pages of 15 as the
 * list is scrolled. onCreate builds the shared client and adapter, installs the scroll listener,
 * then asks for page 1. Each mostrarNoticias call posts one search request. Its listener appends
 * the results to noticiasFavoritosList and records the server's page number and total. The scroll
 * listener uses that shared state, together with favoritosIsloaded, to ask for the next page only
 * when the last row is visible, no request is pending, and more results remain.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.NoticiasFavoritos;
import com.welnevio.spobby.NoticiasFavoritosListAdapter;
import com.welnevio.spobby.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritosActivity extends DrawerActivity {
	
	private static final String TAG = FavoritosActivity.class.getSimpleName();
	public List<NoticiasFavoritos> noticiasFavoritosList = new ArrayList<NoticiasFavoritos>();
	private NoticiasFavoritosListAdapter adapter;
	private ListView listView;
    private ProgressDialog pDialog;
    public String host;
	public String app;
	public String apikey;
	public String apisid;
	/**
	 * Created once in onCreate and reused by every page request.
	 */
	public HssClientSingleton hssClientSingleton;
	
	/**
	 * The page number the server reported in the last response; onScroll requests pageFavoritos+1.
	 */
	private int pageFavoritos;
	/**
	 * The total match count the server reported; paging stops once pageFavoritos*pagerowsFavoritos
	 * reaches it.
	 */
	private int totalsFavoritos;
	/**
	 * Set to false when a request starts and true once a page with at least one item is added.
	 * onScroll fires repeatedly while the bottom is visible, and requiring this flag keeps it from
	 * sending a second request for the same page.
	 */
	private Boolean favoritosIsloaded;
	/**
	 * Used both for the first request and for every later page.
	 */
	private final int pagerowsFavoritos=15;
	private boolean isOpen = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favoritos_layout);

        super.mostrarAtrasMenu();
    
        ApiSingleton apiSingleton= ApiSingleton.getInstance();
 		host = apiSingleton.getHost();
 		app = apiSingleton.getApp();
 		apikey = apiSingleton.getApikey();
 		apisid = apiSingleton.getApisid();
        hssClientSingleton= HssClientSingleton.getInstance(getApplicationContext(),host, app, apikey, apisid); 
    	listView = (ListView) findViewById(R.id.list);
        adapter = new NoticiasFavoritosListAdapter(this, noticiasFavoritosList, hssClientSingleton);
        listView.setAdapter(adapter);
        
        // The scroll listener is installed before the first request, so paging is ready as soon as
        // page 1 arrives.
        inicializarPaginacion();
        mostrarNoticias(1,pagerowsFavoritos);
        
        Typeface raleway_extra_bold = Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_heavy = Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-Heavy.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface raleway_light = Typeface.createFromAsset(this.getAssets(), "fonts/Raleway-Light.ttf");
        
        int[] textosExtraBold= {R.id.favoritos_titulo};
        TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
        for(int i=0; i<textosExtraBold.length;i++){
	        textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
	        textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }
        
    }
	
	
	public void mostrarNoticias(int p_page, int p_pagerows){
		favoritosIsloaded = false;
		String page = "page:"+String.valueOf(p_page);
		String pagerows = "pagerows:"+String.valueOf(p_pagerows);
		mostrarLoadingBar();
		// For page 2 the path contains "page:2/pagerows:15/".
		String path = String.valueOf("cms/content/search/noticias/cachemode:Off/"+page+"/"+pagerows+"/objectfields:list/");									
    	Log.d("Favoritos requestUrl", hssClientSingleton.getUrlBaseApi() + path);
		JSONObject rawpost= new JSONObject();
		JSONArray filters = new JSONArray();
		JSONArray facets = new JSONArray();
		JSONArray fields = new JSONArray();
		JSONObject campo = new JSONObject();
		JSONObject orden = new JSONObject();
		
		// filtros según las relaciones guardadas del usuario
		UserSingleton userSingleton= UserSingleton.getInstance(this);
		// Same relation handling as the event screen but with rel_noticia* field names. A
		// non-empty relation becomes a filter, and a present relation always adds its facet.
		if(userSingleton.getRelations().has("rel_userdisciplinas")){
			try {
				if (userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0){
					JSONObject filterDisciplinas = new JSONObject();
					JSONArray termsDisciplinas= userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
					filterDisciplinas.put("filter", "rel_noticiadisciplinas");
					filterDisciplinas.put("terms", termsDisciplinas);
					filters.put(filterDisciplinas);
					facets.put("rel_noticiadisciplinas");
				}else{
					facets.put("rel_noticiadisciplinas");					
				}
			} catch (JSONException e) {}
		}
		if(userSingleton.getRelations().has("rel_userpaises")){
			try {
				if (userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0){
					JSONObject filterPaises = new JSONObject();
					JSONArray termsPaises= userSingleton.getRelations().getJSONArray("rel_userpaises");
					filterPaises.put("filter", "rel_noticiapaises");
					filterPaises.put("terms", termsPaises);
					filters.put(filterPaises);
					facets.put("rel_noticiapaises");
				}else{
					facets.put("rel_noticiapaises");					
				}
			} catch (JSONException e) {}
		}
		if(userSingleton.getRelations().has("rel_userentes")){
			try {
				if (userSingleton.getRelations().getJSONArray("rel_userentes").length() > 0){
					JSONObject filterEntidades = new JSONObject();
					JSONArray termsEntidades= userSingleton.getRelations().getJSONArray("rel_userentes");
					filterEntidades.put("filter", "rel_noticiaentes");
					filterEntidades.put("terms", termsEntidades);
					filters.put(filterEntidades);
					facets.put("rel_noticiaentes");
				}else{
					facets.put("rel_noticiaentes");					
				}
			} catch (JSONException e) {}
		}
	
		try {
			// Sorting by _date descending puts the newest news first on every page.
			orden.put("order", "desc");
			campo.put("_date", orden);
			rawpost.put("filters", filters);
			rawpost.put("facets", facets);
			rawpost.put("fields", fields);
			rawpost.put("sorts", campo);
			Log.d("Favoritos requestJson", rawpost.toString());
		} catch (JSONException e) {}
		
		
		Response.Listener<JSONObject> responseListener=new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					// totals and page are read before objects. If either is missing, the
					// JSONException branch runs and nothing from this response is added.
					totalsFavoritos = response.getJSONObject("data").getInt("totals");
					pageFavoritos = Integer.parseInt(response.getJSONObject("data").getString("page"));
				    JSONArray noticias = response.getJSONObject("data").getJSONArray("objects");
				    if (noticias.length() > 0){
					    for(int i=0; i<noticias.length();i++){
			        		String id = noticias.getJSONObject(i).getString("_id");
			        		String titulo = noticias.getJSONObject(i).getString("cont_name");
			        		String subtitulo = noticias.getJSONObject(i).getString("noti_descripcion");
			        		String thumbnailName = "default";
			        		if(noticias.getJSONObject(i).has("noti_imagen")){
			        			if(noticias.getJSONObject(i).getJSONObject("noti_imagen").has("_id")){
			        				thumbnailName = noticias.getJSONObject(i).getJSONObject("noti_imagen").getString("_id");
			        			}
			        		}
			        		Timestamp _fecha = Timestamp.valueOf(noticias.getJSONObject(i).getString("_date"));
			        		Util utiles = new Util();
			        		// The date is turned into a display label here, so the adapter
			        		// receives text rather than a timestamp.
			        		String fechaPublicacion = "Publicado el "+utiles.getDateFromTimestamp(_fecha);
				        	NoticiasFavoritos item = new NoticiasFavoritos(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
			        		noticiasFavoritosList.add(item);
			        		// desplazar al inicio de la página recién cargada
			        		int posInicioPage = (p_page-1)*p_pagerows;
				        	// Re-enables the list that onScroll disabled when it asked for this
				        	// page.
				        	listView.setEnabled(true);
				        	listView.smoothScrollToPosition(posInicioPage);

				        	// Set inside the loop, so it becomes true only when at least one
				        	// object was added.
				        	favoritosIsloaded = true;

				        	ocultarLoadingBar();
			        	}
				    }else{
				    	ocultarLoadingBar();
				    	// A response with no objects closes the activity. This includes the first
				    	// page when nothing matches the filters.
				    	finish();
				    }
				} catch (JSONException e) {
					// favoritosIsloaded stays false here unless an earlier object was already
					// added, and while it is false onScroll asks for no further pages.
					listView.setEnabled(true);
					ocultarLoadingBar();
				}
				Log.d("respuestaApi", response.toString());
				// A single refresh after the whole page has been appended. It also runs after a
				// parse failure, so partially added items are shown.
				adapter.notifyDataSetChanged();
			}
				
		};
		Response.ErrorListener errorListener=new Response.ErrorListener() {
			
				@Override
				public void onErrorResponse(VolleyError error) {
					Log.e("Error", String.valueOf(error));
					VolleyLog.d(TAG, "Error: " + error.getMessage());
					// favoritosIsloaded stays false after an error, so scrolling does not retry
					// this page.
					listView.setEnabled(true);
					ocultarLoadingBar();
				}
		};
		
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

    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
    
	public void inicializarPaginacion(){
		ListView list;
		list = (ListView) findViewById(R.id.list);

	    list.setOnScrollListener(new AbsListView.OnScrollListener() {
			int actualPosicion;
			int ultimoItem;
			int cantidadItemsVisibles;
			Boolean scrollArribaHabilitado=false;
			
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
						// position equals totalItemCount when the last row is on screen. For
						// example, with firstVisibleItem 10, visibleItemCount 5 and totalItemCount
						// 15, position is 15.
						int position = firstVisibleItem + visibleItemCount;
					    int limit = totalItemCount;
					    this.actualPosicion = position;
					    this.cantidadItemsVisibles = visibleItemCount;				
					    // al llegar al final de la lista se carga la siguiente página si quedan noticias
					    if( position == limit  && totalItemCount>0 && favoritosIsloaded && pageFavoritos*pagerowsFavoritos < totalsFavoritos){
							// The list stays disabled until the response or error listener enables
							// it again.
							listView.setEnabled(false);
					    	mostrarNoticias(pageFavoritos+1, pagerowsFavoritos);
						}
				}
			});
	}

}
