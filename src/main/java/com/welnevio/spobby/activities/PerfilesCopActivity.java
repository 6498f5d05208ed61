/*
 * Shows the same paged profile list as the general profile screen, with a different title and one
 * change in the filters. Instead of excluding the "comite-olimpico" body, it requires it through
 * an "and" filter, alongside the user's discipline, country and body preferences. onCreate wires
 * the client, adapter and scroll listener and requests page 1. mostrarPerfiles posts the search,
 * and its response listener appends rows and updates pageItems, totalsItems and itemsIsloaded. The
 * scroll listener uses those fields to fetch the next page when the bottom is reached.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.welnevio.spobby.Perfiles;
import com.welnevio.spobby.PerfilesListAdapter;
import com.welnevio.spobby.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerfilesCopActivity extends DrawerActivity {

   private static final String TAG = PerfilesActivity.class.getSimpleName();
   /**
    * Shared API client, also handed to the list adapter.
    */
   public HssClientSingleton hssClientSingleton;
   /**
    * Connection settings copied from ApiSingleton in onCreate and used only to obtain the client
    * instance.
    */
   public String host;
   public String app;
   public String apikey;
   public String apisid;
   private ProgressDialog pDialog;
   private ListView listViewPerfiles;
   /**
    * Adapter-backed list that responses only append to, one page at a time.
    */
   public List<Perfiles> perfilesList = new ArrayList<Perfiles>();
   private PerfilesListAdapter adapter;
   /**
    * Null before the first request, false while one is pending, and true only after a response
    * adds items. It gates the scroll listener.
    */
   private Boolean itemsIsloaded;
   /**
    * Page number echoed by the server; the next request uses this plus one.
    */
   private int pageItems;
   /**
    * Server total of matching profiles. Paging stops once pageItems * 15 reaches it; e.g. a total
    * of 20 allows pages 1 and 2 only.
    */
   private int totalsItems;
   /**
    * Rows per page for every request this screen makes.
    */
   private final int pagerowsItems = 15;

   /**
    * Sets up the screen. The client must exist before the adapter, and the adapter and listener
    * before the first request.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.perfiles_layout);
       super.mostrarAtrasMenu();

       ApiSingleton apiSingleton = ApiSingleton.getInstance();
       this.host = apiSingleton.getHost();
       this.app = apiSingleton.getApp();
       this.apikey = apiSingleton.getApikey();
       this.apisid = apiSingleton.getApisid();

       /**** API Adapter ****/
       hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), this.host, this.app, this.apikey, this.apisid);


       // The adapter shares perfilesList with this activity, so appends in the response listener
       // show up after notifyDataSetChanged.
       listViewPerfiles = (ListView) findViewById(R.id.list);
       adapter = new PerfilesListAdapter(this, perfilesList, hssClientSingleton);
       listViewPerfiles.setAdapter(adapter);

       // The listener is attached first; it ignores an empty list, so it does nothing until a page
       // has arrived.
       inicializarPaginacion();

       // Se consulta el contenido de perfiles
       mostrarPerfiles(1, pagerowsItems);

       // Uses the committee-specific title string and the extra-bold asset font.
       Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-ExtraBold.ttf");
       TextView perfiles_titulo = (TextView) findViewById(R.id.perfiles_titulo);
       perfiles_titulo.setText(R.string.title_cop_perfiles);
       perfiles_titulo.setTypeface(raleway_extra_bold);
   }




   /**
    * Posts one page of the committee profile search. Page and page size go in the path; filters,
    * facets and sort order go in the JSON body. Results are handled by the two listeners below.
    */
   public void mostrarPerfiles(int p_page, int p_pagerows) {

       // Cleared so scroll events cannot stack a second request while this one is pending.
       itemsIsloaded = false;
      
       // Definimos los parámetros para realizar el request a la API
       String page = "page:"+String.valueOf(p_page);;
       String pagerows = "pagerows:"+String.valueOf(p_pagerows);;

       // For page 1 with 15 rows the path reads
       // cms/content/search/perfiles/cachemode:Off/page:1/pagerows:15/objectfields:list/.
       mostrarLoadingBar();
       // Realizamos el request a la API
       String path = ""
               + "cms/content/search/perfiles/"
               + "cachemode:Off/"
               + page + "/"
               + pagerows + "/"
               + "objectfields:list/";
       ;
      Log.d("Perfiles requestUrl", hssClientSingleton.getUrlBaseApi() + path);


       // The body becomes
       // {"filtersbool":{"or":[...],"and":[...]},"facets":[...],"fields":[],"sorts":{"_date":{"order":"desc"}}}.
       JSONObject rawpost = new JSONObject();
       JSONObject filtersbool = new JSONObject();

       // Creamos los filtros
       JSONArray filters = new JSONArray();                                      
       JSONArray facets = new JSONArray();                                      
       JSONArray fields = new JSONArray();                                      

       JSONObject campo = new JSONObject(); // define la ordenación                    
       JSONObject orden = new JSONObject(); 


       //Constuimos el array de filtros                   
       UserSingleton userSingleton = UserSingleton.getInstance(this);

       JSONArray terms;

       // Each relation block adds an OR filter only when the user's list is non-empty, adds the
       // facet whenever the key exists, and skips the relation on a JSONException.
       if(userSingleton.getRelations().has("rel_userdisciplinas")) {
           try {
               if(userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0) {
                   JSONObject filter = new JSONObject();
                   terms = userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
                   filter.put("filter", "rel_perfildisciplinas");
                   filter.put("terms", terms);
                   filters.put(filter);
                   facets.put("rel_perfildisciplinas");
               }else {
                   facets.put("rel_perfildisciplinas");
               }
           } catch (JSONException e) {
           }
       }

       // Countries: user rel_userpaises terms are matched against profile rel_perfilpaises.
       if(userSingleton.getRelations().has("rel_userpaises")) {
           try {
               if(userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0) {
                   JSONObject filter = new JSONObject();
                   terms = userSingleton.getRelations().getJSONArray("rel_userpaises");
                   filter.put("filter", "rel_perfilpaises");
                   filter.put("terms", terms);
                   filters.put(filter);
                   facets.put("rel_perfilpaises");
               }else {
                   facets.put("rel_perfilpaises");
               }
           } catch (JSONException e) {
           }
       }

       // Bodies: user rel_userentes terms are matched against profile rel_perfilentes.
       if(userSingleton.getRelations().has("rel_userentes")) {
           try {
               if(userSingleton.getRelations().getJSONArray("rel_userentes").length() > 0) {
                   JSONObject filter = new JSONObject();
                   terms = userSingleton.getRelations().getJSONArray("rel_userentes");
                   filter.put("filter", "rel_perfilentes");
                   filter.put("terms", terms);
                   filters.put(filter);
                   facets.put("rel_perfilentes");
               }else {
                   facets.put("rel_perfilentes");
               }
           } catch (JSONException e) {
           }
       }

        // The "and" filter requires rel_perfilentes to contain "comite-olimpico", which limits
        // results to that body while the user filters stay under "or".
        try {
            //Constuimos el array de filtros                   
            JSONArray and = new JSONArray();
            //Construimos los campos a filtrar
            JSONObject filter = new JSONObject();
            JSONArray terms2 = new JSONArray();
            terms2.put("comite-olimpico");
            filter.put("filter","rel_perfilentes");
            filter.put("terms",terms2);
            and.put(filter);

            filtersbool.put("or",filters);
            filtersbool.put("and",and);
        } catch (JSONException e1) {
        }

       try {                  
           //Definimos el order
           orden.put("order", "desc");                    
           // Newest _date first, so later pages continue with older profiles.
           campo.put("_date", orden);




           // Insertamos los objetos al json principal.
           rawpost.put("filtersbool", filtersbool);                   
           rawpost.put("facets", facets);                   
           rawpost.put("fields", fields);                  
           rawpost.put("sorts", campo);                  
          
           Log.d("perfilesCOP requestJson", rawpost.toString());
       } catch (JSONException e) {
       }


       // Se define el metodo Listener que se llama cuando esta disponible la espuesta de la solicitud
       Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
           // Parses data.totals, data.page and data.objects, builds a Perfiles row per object, and
           // appends it to the shared list.
           @Override
           public void onResponse(JSONObject response) {

               try {
                   int posInicioPage;
                   TextView perfiles_titulo; 
                   TextView textViewTitulo;
                   
            	   perfiles_titulo = (TextView) findViewById(R.id.perfiles_titulo);
            	   // Title restored in case an earlier empty result had hidden it.
            	   perfiles_titulo.setVisibility(View.VISIBLE);
                   totalsItems = response.getJSONObject("data").getInt("totals");
                   // The page is sent as a string and parsed to an int; totals is read as a
                   // number.
                   pageItems = Integer.parseInt(response.getJSONObject("data").getString("page"));

                   // Leemos la respuesta
                   JSONArray perfiles = response.getJSONObject("data").getJSONArray("objects");

                               // An empty page shows the notice and leaves itemsIsloaded false, so
                               // no further pages are requested.
                               if (perfiles.length() > 0) {
                                   textViewTitulo = (TextView) findViewById(R.id.perfiles_titulo);
                                   textViewTitulo.setText(R.string.title_cop_perfiles);

                                   for (int i = 0; i < perfiles.length(); i++) {                        
                                       // Obtenemos los datos del perfil
                                       String id = perfiles.getJSONObject(i).getString("_id");
                                       String titulo = perfiles.getJSONObject(i).getString("cont_name");
                                       String subtitulo = perfiles.getJSONObject(i).getString("perf_descripcion");
                                       // "default" remains the thumbnail unless perf_imagen
                                       // carries an _id.
                                       String thumbnailName = "default";

                                       if (perfiles.getJSONObject(i).has("perf_imagen")) {
                                           if (perfiles.getJSONObject(i).getJSONObject("perf_imagen").has("_id")) {
                                               JSONObject imagen = perfiles.getJSONObject(i).getJSONObject("perf_imagen");
                                               thumbnailName = imagen.getString("_id");
                                           }
                                       }

                                       // _date must follow the yyyy-mm-dd hh:mm:ss[.f] form that
                                       // Timestamp.valueOf parses.
                                       java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf(perfiles.getJSONObject(i).getString("_date"));

                                       Util utiles = new Util();
                                       String fechaPublicacion = "Publicado el " + utiles.getDateFromTimestamp(timestamp);

                                       // se crea el objeto perfil y se agrega a la lista
                                       Perfiles item = new Perfiles(id, titulo, subtitulo, thumbnailName, fechaPublicacion);

                                       // adding perfil to perfiles array
                                       perfilesList.add(item);

                                       // Se calcula el indice donde debe posicionarse la vista del listado
                                       // para mostrar el inicio de los nuevos items agregados a la lista
                                       posInicioPage = (p_page * p_pagerows - p_pagerows) ;

                                       // Scrolls to the first new row, (page-1)*rows; e.g. page 2
                                       // with 15 rows is index 15. The list is also re-enabled
                                       // after the scroll listener disabled it.
                                       listViewPerfiles.setEnabled(true);

                                       // SE hace el scroll en el ListView hasta la posición del indice calculado
                                       listViewPerfiles.smoothScrollToPosition(posInicioPage);

                                       // Allows the scroll listener to fetch the next page.
                                       itemsIsloaded = true;

                                       // notifying list adapter about data changes so that it renders the list view with updated data
                                       adapter.notifyDataSetChanged();
                                       // Executed for every item in the loop, so the refresh and
                                       // loader hide repeat per row.
                                       ocultarLoadingBar();
                                   } 
                               } else {
                                   ocultarLoadingBar();
                                   avisarContVacio();
                               }
                   } catch (JSONException e) {
                       // A parse failure unlocks the list and hides the loader. Rows appended
                       // before the failure stay visible.
                       listViewPerfiles.setEnabled(true);
                       ocultarLoadingBar();
                   }
               Log.d("Perfiles respuestaApi", response.toString());
           }
       };


       // Se define el metodo Listener para errores de la consulta
       Response.ErrorListener errorListener = new Response.ErrorListener(){
           // A request failure unlocks the list and hides the loader. With itemsIsloaded still
           // false, scrolling does not retry.
           @Override
           public void onErrorResponse(VolleyError error) {
               Log.e("Error", String.valueOf(error));
               VolleyLog.d(TAG, "Error: " + error.getMessage());
               listViewPerfiles.setEnabled(true);
               ocultarLoadingBar();
           }
       };

       // Request a API POST - JsonObject
       hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);

   }


   /**
    * Delegates to DrawerActivity's loading indicator.
    */
   public void mostrarLoadingBar() {
       super.showLoadingBar();
   }

   /**
    * Hides the loader shown by mostrarLoadingBar.
    */
   public void ocultarLoadingBar(){
       super.hideLoadingBar();
   }
   
   /**
    * Replaces the title with the cont_vacio message in the regular font.
    */
   public void avisarContVacio() { 
		TextView perfiles_titulo;
		perfiles_titulo = (TextView) findViewById(R.id.perfiles_titulo);
		perfiles_titulo.setVisibility(View.GONE);
		TextView cont_vacio = (TextView) findViewById(R.id.cont_vacio);
		Typeface raleway_regular = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");
		cont_vacio.setTypeface(raleway_regular);
		cont_vacio.setVisibility(View.VISIBLE);
		cont_vacio.setText("No hay perfiles que coincidan con tus favoritos");
	}
   

   /**
    * Adds infinite scroll: reaching the last row triggers the next page request.
    */
   public void inicializarPaginacion() {
       ListView list = (ListView) findViewById(R.id.list);

       list.setOnScrollListener(new AbsListView.OnScrollListener() {
           int actualPosicion, cantidadItemsVisibles, ultimoItem;
           Boolean scrollArribaHabilitado = false;

           @Override
           public void onScrollStateChanged(AbsListView view, int scrollState) {

           }

           @Override
           public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
               // actualPosicion es la posicion donde actualmente se encuentra el scroll de la vista del listado
               // visibleItemCount es la cantidad de elementos visibles en pantalla
               // totalItemCount es la cantidad de elementos en total que posee el listado
               // Cuando se llega al final del listado se solicita la siguiente pagina.
        	   
        	   
               actualPosicion = firstVisibleItem + visibleItemCount;
               ultimoItem = totalItemCount ;
               cantidadItemsVisibles = visibleItemCount;

               // The bottom is reached when first plus visible equals total; e.g. 5 + 10 = 15 of
               // 15. An empty list never matches.
               if ((actualPosicion == ultimoItem) && (totalItemCount > 0)) {

                   // A new page is requested only if the last one added items and pageItems * 15
                   // is still below the total. The list stays disabled until that request ends.
                   if ((itemsIsloaded) && ((pageItems * pagerowsItems) < totalsItems) ) {
                          listViewPerfiles.setEnabled(false);
                          mostrarPerfiles(pageItems + 1, pagerowsItems);
                   }
               }
           }
       });
   }
   
}
