/*
 * Shows news items, newest first, in a ListView and loads the next page when the user scrolls to
 * the end. onCreate builds the API client from the ApiSingleton settings, attaches a
 * NoticiasFavoritosListAdapter over noticiasFavoritosList, installs the scroll listener and
 * requests page 1. Each mostrarNoticias call POSTs a search, appends the parsed items to the
 * shared list and stores the returned page number and total count. The scroll listener reads those
 * values to decide whether another page exists. actualidadesIsLoaded is false while a request is
 * in flight, which stops scrolling from starting a second request.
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

public class ActualidadesActivity extends DrawerActivity {

	private static final String TAG = FavoritosActivity.class.getSimpleName();
	private ListView listView;
	private NoticiasFavoritosListAdapter adapter;
	/**
	 * Shared with the adapter: responses append to it and then call notifyDataSetChanged.
	 */
	public List<NoticiasFavoritos> noticiasFavoritosList = new ArrayList<NoticiasFavoritos>();
	private ProgressDialog pDialog;
	public String host, app, apikey, apisid;
	public HssClientSingleton hssClientSingleton;

	/**
	 * Page size is 15; the total count and current page come from the last successful response.
	 */
	private int pagerowsActualidades = 15, totalsActualidades, pageActualidades;
	/**
	 * Set false at the start of each request and true once a page with items has been parsed.
	 */
	private Boolean actualidadesIsLoaded;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.actualidades_layout);
		super.mostrarAtrasMenu();

		ApiSingleton apiSingleton = ApiSingleton.getInstance();

		host = apiSingleton.getHost();
		app = apiSingleton.getApp();
		apikey = apiSingleton.getApikey();
		apisid = apiSingleton.getApisid();

		hssClientSingleton = HssClientSingleton.getInstance(
				getApplicationContext(), host, app, apikey, apisid);

		listView = (ListView) findViewById(R.id.list);
		adapter = new NoticiasFavoritosListAdapter(this, noticiasFavoritosList,
				hssClientSingleton);

		listView.setAdapter(adapter);

		// Installed before the first request; onScroll does nothing while the list is empty
		// because it checks totalItemCount > 0.
		inicializarPaginacion();

		mostrarNoticias(1,pagerowsActualidades);

		// Defino las fuentes
		Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
		Typeface raleway_heavy = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Heavy.ttf");
		Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
		Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");

		// Ids of the text views that get the extra-bold font; each must exist in
		// actualidades_layout because the lookup result is used without a null check.
		int[] textosExtraBold = {
				R.id.actualidates_titulo,

		};
		TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
		for (int i = 0; i < textosExtraBold.length; i++) {
			textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
			textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
		}

	}

	public void mostrarNoticias(int pageNumber, int pageRows ){

		// Cleared before the request so scrolling cannot start another one until this one
		// succeeds.
		actualidadesIsLoaded = false;
		String page = "page:" + String.valueOf(pageNumber) ;
		String pagerows = "pagerows:" + String.valueOf(pageRows);

		mostrarLoadingBar();

		// For page 2 with 15 rows the path ends in page:2/pagerows:15/objectfields:list/.
		String reqstUrl = "cms/content/search/noticias/cachemode:Off/"+ page + "/" + pagerows + "/objectfields:list/";
		Log.d("actualidades reqstUrl",hssClientSingleton.getUrlBaseApi()+reqstUrl);

		JSONObject rawpost = new JSONObject();
		JSONArray filters = new JSONArray();
		JSONArray facets = new JSONArray();
		JSONArray fields = new JSONArray();
		JSONObject campo = new JSONObject();
		JSONObject orden = new JSONObject();

		try {
			// The body sends empty filters, facets and fields and sorts by _date descending, so
			// page 1 holds the newest items.
			orden.put("order","desc");
			campo.put("_date",orden);

			rawpost.put("filters", filters);
			rawpost.put("facets", facets);
			rawpost.put("fields", fields);
			rawpost.put("sorts", campo);
			Log.d("actualiddes requestJson", rawpost.toString());


		} catch (JSONException e) {    }


		// success callback
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {

					totalsActualidades = response
							.getJSONObject("data").getInt("totals");
					// The server returns the page number as a string, so it is parsed into an int
					// here.
					pageActualidades = Integer.parseInt(response
							.getJSONObject("data").getString("page"));

					JSONArray noticias = response.getJSONObject("data").getJSONArray("objects");

					if (noticias.length() > 0) {
						// Parsing json
						for (int i = 0; i < noticias.length(); i++) {


							String id = noticias
									.getJSONObject(i)
									.getString("_id");
							String titulo = noticias
									.getJSONObject(i)
									.getString("cont_name");
							String subtitulo = noticias
									.getJSONObject(i)
									.getString("noti_descripcion");

							// Falls back to "default" unless the item has a noti_imagen object
							// with an _id.
							String thumbnailName = "default";
							if (noticias.getJSONObject(i).has("noti_imagen"))
								if (noticias.getJSONObject(i).getJSONObject("noti_imagen")
										.has("_id")) {
									String nombreImagen =
											noticias.getJSONObject(i).getJSONObject("noti_imagen")
													.getString("_id");
									thumbnailName=nombreImagen;
								}

							// Timestamp.valueOf accepts only the yyyy-mm-dd hh:mm:ss[.fffffffff]
							// form and throws IllegalArgumentException on anything else.
							java.sql.Timestamp timestamp = Timestamp.valueOf(noticias.getJSONObject(i).getString("_date"));
							Util utiles = new Util();
							String fechaPublicacion = "Publicado el "+ utiles.getDateFromTimestamp(timestamp);

							NoticiasFavoritos item = new NoticiasFavoritos(id,titulo, subtitulo, thumbnailName, fechaPublicacion);

							noticiasFavoritosList.add(item);

							// Scrolls to the first row of the new page; for page 3 with 15 rows
							// that is position 30.
							int posInicioPage = (pageNumber - 1) * pageRows;
							listView.setEnabled(true);
							listView.smoothScrollToPosition(posInicioPage);
							actualidadesIsLoaded = true;

							ocultarLoadingBar();

						}
					} else {
						// A page with no objects closes the activity, on the first page or any
						// later one.
						ocultarLoadingBar();
						finish();
					}
				}catch (JSONException e) {
					// On a parse error the list is enabled again, and the flag keeps whatever
					// value parsing reached.
					listView.setEnabled(true);
					ocultarLoadingBar();
				}
				Log.d("respuestaApi", response.toString());
				// Runs after both success and parse failure, so any items appended before an error
				// still appear.
				adapter.notifyDataSetChanged();
			}
		};
		// fail callback
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			// The flag stays false, so scrolling requests no more pages.
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("Error", String.valueOf(error));
				VolleyLog.d(TAG, "Error: " + error.getMessage());
				listView.setEnabled(true);
				ocultarLoadingBar();
			}
		};

		// Asynchronous; the listeners above run later, when the response or error arrives.
		hssClientSingleton.RequestApiPost(reqstUrl, rawpost, responseListener, errorListener);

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
		// Dismissed only if a dialog exists, and cleared so a second call does nothing.
		if (pDialog != null) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	public void inicializarPaginacion(){
		final ListView list = (ListView) findViewById(R.id.list);

		list.setOnScrollListener(new AbsListView.OnScrollListener(){
			int actualPosicion;
			int cantidadItemsVisibles;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// One past the index of the last visible row; it equals totalItemCount once the
				// final row is on screen.
				actualPosicion = firstVisibleItem + visibleItemCount;
				cantidadItemsVisibles = visibleItemCount;
				if (actualPosicion == totalItemCount && totalItemCount > 0) {
					if (actualidadesIsLoaded) {
						// With 40 items in total, page 2 gives 30 < 40, so page 3 is requested;
						// after page 3, 45 < 40 is false and paging stops.
						if(pageActualidades * pagerowsActualidades < totalsActualidades) {
							// Disabled until the response or error callback enables it again.
							listView.setEnabled(false);
							mostrarNoticias(pageActualidades + 1, pagerowsActualidades);
						}
					}
				}
			}
		});
	}
}
