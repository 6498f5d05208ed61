package com.welnevio.spobby.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.NoticiasActualidades;
import com.welnevio.spobby.NoticiasActualidadesListAdapter;
import com.welnevio.spobby.NoticiasFavoritos;
import com.welnevio.spobby.NoticiasFavoritosListAdapter;
import com.welnevio.spobby.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lucasr.twowayview.TwoWayView;

/**
 * Home screen with two news lists. The vertical favourites list is filtered by the user's
 * relations and paged on scroll. The horizontal actualidades list is loaded once.
 */
public class HomeActivity extends DrawerActivity {
    private static final String TAG = HomeActivity.class.getSimpleName();
    private ListView listView;
    private TwoWayView listViewActualidades;
    private NoticiasFavoritosListAdapter adapter;
    private NoticiasActualidadesListAdapter adapterActualidades;
    public List<NoticiasFavoritos> noticiasFavoritosList = new ArrayList<NoticiasFavoritos>();
    public List<NoticiasActualidades> noticiasActualidadesList = new ArrayList<NoticiasActualidades>();
    private ProgressDialog pDialog;
    private boolean isOpen = false;
    private final int pagerowsFavoritos=15;
    private int pageFavoritos;
    private int totalsFavoritos;
    public HssClientSingleton hssClientSingleton;
    public String apisid,apikey,host,app;
    private Boolean favoritosIsloaded,actualidadesIsLoaded;
    public SharedPreferences sharedPreferences;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        //Detectamos cuando estamos en HomeActivity
        sharedPreferences = getSharedPreferences("com.welnevio.spobby", Context.MODE_PRIVATE);
        // The "running" flag marks that HomeActivity is alive. onDestroy resets it to false.
        sharedPreferences.edit().putBoolean("running", true).apply();

        //Cargamos datos de ApiSingleton
        favoritosIsloaded = false;
        actualidadesIsLoaded = false;
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app =  apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        //Obtenemos la informacion de las noticias recibidas desde notificaciones push
        Bundle datos = this.getIntent().getExtras();
        // Extras are present only when the activity is launched with them, such as from a push
        // notification. A normal launch skips the dialog.
        if (datos != null) {
            Boolean from_push = datos.getBoolean("from_push",false);
            if (from_push){
                String notifTitulo = datos.getString("titulo");
                String notifDescripcion = datos.getString("descripcion");

                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle(notifTitulo);
                alertDialog.setMessage(notifDescripcion);
                // The OK button only closes the dialog.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alertDialog.show();
            }

        }

        //Instanciar HssClientSingleton y Cargar lista de noticias favoritos y actualidades
        hssClientSingleton=HssClientSingleton.getInstance(getApplicationContext(),host, app, apikey, apisid);
        // The favourites list and adapter are set up before paging starts and before the first
        // request, because the response listener and the scroll listener both use listView and
        // adapter.
        listView = (ListView) findViewById(R.id.list);
        adapter = new NoticiasFavoritosListAdapter(this, noticiasFavoritosList, hssClientSingleton);
        listView.setAdapter(adapter);
        // The scroll listener is attached before the first request. It does nothing until
        // favoritosIsloaded becomes true in the first response.
        inicializarPaginacion();
        // The first page uses 15 rows, matching pagerowsFavoritos, so the page-times-rows check in
        // the scroll listener stays consistent. Actualidades loads a single page of 10 and is not
        // paged.
        mostrarNoticias(1, pagerowsFavoritos);
        mostrarActualidades(1, 10);

        //Cargamos las fuentes requeridas
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf" );
        Typeface raleway_heavy = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Heavy.ttf" );
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf" );
        Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf" );

        //Cargamos los TextView para aplicar las fuentes requeridas
        int[] textosExtraBold = { R.id.favoritos_titulo
                ,R.id.actualidates_titulo};
        // Only the two section titles get the extra-bold face.
        TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
        for(int i = 0; i < textosExtraBold.length; i++){
            textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
            textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }
    }

    //Metodo para obtener las noticias favoritas desde Rukus, filtradas por las relaciones del usuario si existen
    public void mostrarNoticias(int p_page,int p_pagerows){
        // Cleared before each request so the scroll listener cannot start another page until this
        // one has returned items.
        favoritosIsloaded = false;
        //Asignamos valores para request
        String cachemode = "cachemode:Off";
        String page= "page:"+String.valueOf(p_page);
        String pagerows= "pagerows:"+String.valueOf(p_pagerows);
        String objectfields = "objectfields:list";
        String type="noticias";

        //Mostrar efecto loading
        mostrarLoadingBar();

        /*Armar url*/
        String path = String.valueOf("cms/content/search/"+type+"/"+cachemode+"/"+page+"/"+pagerows+"/"+objectfields+"/");
        // The URL is the client's API base followed by a path of colon-separated options. For
        // example, page 2 with 15 rows gives
        // "cms/content/search/noticias/cachemode:Off/page:2/pagerows:15/objectfields:list/".
        Log.d("Favoritos requestUrl",hssClientSingleton.getUrlBaseApi()+path);

        //Generar post para obtener datos desde Rukus
        JSONObject rawpost = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();

        //Agregamos campos disciplinas , paises y entidades si existen (Los datos de estos campos se capturan desde UserSingleton)
        UserSingleton userSingleton = UserSingleton.getInstance(this);
        // A filter is added only for a non-empty relation array. A facet is added whenever the key
        // exists, even if the array is empty. A missing key adds neither.
        if (userSingleton.getRelations().has("rel_userdisciplinas")){
            try {
                if(userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length()>0) {
                    JSONObject filterDisciplinas = new JSONObject();
                    JSONArray termsDisciplinas = userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
                    filterDisciplinas.put("filter","rel_noticiadisciplinas");
                    filterDisciplinas.put("terms",termsDisciplinas);
                    filters.put(filterDisciplinas);
                    facets.put("rel_noticiadisciplinas");
                }else{
                    facets.put("rel_noticiadisciplinas");
                }
            }catch (JSONException e) {}
        }
        if (userSingleton.getRelations().has("rel_userpaises")){
            try {
                if(userSingleton.getRelations().getJSONArray("rel_userpaises").length()>0) {
                    JSONObject filterPaises = new JSONObject();
                    JSONArray termsPaises = userSingleton.getRelations().getJSONArray("rel_userpaises");
                    filterPaises.put("filter","rel_noticiapaises");
                    filterPaises.put("terms",termsPaises);
                    filters.put(filterPaises);
                    facets.put("rel_noticiapaises");
                }else{
                    facets.put("rel_noticiapaises");
                }
            }catch (JSONException e) {}
        }
        if (userSingleton.getRelations().has("rel_userentes")){
            try {
                if(userSingleton.getRelations().getJSONArray("rel_userentes").length()>0) {
                    JSONObject filterEntidades = new JSONObject();
                    JSONArray termsEntidades = userSingleton.getRelations().getJSONArray("rel_userentes");
                    filterEntidades.put("filter","rel_noticiaentes");
                    filterEntidades.put("terms",termsEntidades);
                    filters.put(filterEntidades);
                    facets.put("rel_noticiaentes");
                }else{
                    facets.put("rel_noticiaentes");
                }
            }catch (JSONException e) {}
        }

        /*Armar post desde los elementos (filters,facets,fields,sorts)*/
        try {
            // Results are sorted by _date in descending order, newest first. Both requests send
            // this same sort.
            orden.put("order","desc");
            campo.put("_date",orden);
            rawpost.put("filters",filters);
            rawpost.put("facets",facets);
            rawpost.put("fields",fields);
            rawpost.put("sorts",campo);
            Log.d("Favoritos requestJson",rawpost.toString());
        } catch (JSONException  e) {}

        //Listener para el Request
        final  Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
            public void onResponse(JSONObject response) {
                try {
                    //Capturar campos que serviran para la paginacion de datos
                    totalsFavoritos = response.getJSONObject("data").getInt("totals");
                    pageFavoritos = Integer.parseInt(response.getJSONObject("data").getString("page"));

                    //Capturar la lista de objetos recibidas para ser transmitidas a listview de noticiasFavoritos
                    JSONArray noticias = response.getJSONObject("data").getJSONArray("objects");
                    // An empty page hides the bar and shows a toast. favoritosIsloaded stays
                    // false, so scrolling to the bottom requests no further pages.
                    if (noticias.length()>0) {
                        for (int i = 0; i < noticias.length(); i++) {
                            String id = noticias.getJSONObject(i).getString("_id");
                            String titulo = noticias.getJSONObject(i).getString("cont_name");
                            String subtitulo = noticias.getJSONObject(i).getString("noti_descripcion");
                            String thumbnailName = "default";

                            //Verificacion para comprobar si existe noti_imagen con _id para ser cargado al thumbnail
                            if (noticias.getJSONObject(i).has("noti_imagen") && (noticias.getJSONObject(i).getJSONObject("noti_imagen").has("_id"))) {
                                JSONObject imagen = noticias.getJSONObject(i).getJSONObject("noti_imagen");
                                String nombreImagen = imagen.getString("_id");
                                thumbnailName = nombreImagen;
                            }

                            //Pasar fecha del response de Rukus a texto de publicacion
                            Timestamp timestamp = java.sql.Timestamp.valueOf(noticias.getJSONObject(i).getString("_date"));
                            Util utiles = new Util();
                            String fechaPublicacion = "Publicado el "+utiles.getDateFromTimestamp(timestamp);

                            //Generar objetos de tipo NoticiasFavoritos (POJO de noticias favoritos)
                            NoticiasFavoritos item = new NoticiasFavoritos(id, titulo, subtitulo, thumbnailName, fechaPublicacion);

                            //Guardar item de tipo NoticiasFavoritos en lista de tipo NoticiasFavoritos List<NoticiasFavoritos> para que sea cargado en listview noticiasFavoritosList
                            noticiasFavoritosList.add(item);

                            //Desplazar al inicio de la pagina cargada en el listview
                            int posInicioPage = (p_page - 1) * p_pagerows;
                            // Re-enables the list that the scroll listener disabled while waiting
                            // for this page.
                            listView.setEnabled(true);
                            listView.smoothScrollToPosition(posInicioPage);

                            //Informamos que ya cargo Favoritos
                            favoritosIsloaded = true;
                            if (actualidadesIsLoaded) {
                                ocultarLoadingBar();
                            }
                        }

                    }
                    else{
                        // Hidden directly here without checking actualidadesIsLoaded.
                        ocultarLoadingBar();
                        Toast toast=Toast.makeText(getApplicationContext(),"No hay noticias relacionadas",Toast.LENGTH_SHORT);
                        toast.show();
                    }
                } catch (JSONException e) {
                    ocultarLoadingBar();
                    listView.setEnabled(true);
                }
                Log.d("Favoritos requestUrl",hssClientSingleton.getUrlBaseApi()+path);
                Log.d("Favoritos respuestaApi",response.toString());
                //Avisa al NoticiasFavoritosListAdapter de nuevos valores
                adapter.notifyDataSetChanged();
            }
        };

        //Listener para errores del request
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarLoadingBar();
                listView.setEnabled(true);
            }
        };

        //Request POST mediante método RequestApiPost(request,jsonobject,responseListener,errorListener) del ClientHss
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }

    //Metodo para obtener las actualidades desde Rukus (Ultimas noticias)
    public void mostrarActualidades(int p_page,int p_pagerows){

        //Asignamos datos para el request
        String cachemode = "cachemode:Off";
        String page= "page:"+String.valueOf(p_page);
        String pagerows= "pagerows:"+String.valueOf(p_pagerows);
        String objectfields = "objectfields:list";
        String type="noticias";

        /*Armar url*/
        String path = String.valueOf("cms/content/search/"+type+"/"+cachemode+"/"+page+"/"+pagerows+"/"+objectfields+"/");

        HssClientSingleton hssClientSingleton=HssClientSingleton.getInstance(getApplicationContext(),host, app, apikey, apisid);

        // Each call binds list2 to a new adapter over the same noticiasActualidadesList, so items
        // from earlier calls stay in the list.
        listViewActualidades = (TwoWayView) findViewById(R.id.list2);
        adapterActualidades = new NoticiasActualidadesListAdapter(this, noticiasActualidadesList,hssClientSingleton);
        listViewActualidades.setAdapter(adapterActualidades);

        Log.d("Actualids requestUrl",hssClientSingleton.getUrlBaseApi()+path);

        //Generar post para request
        JSONObject rawpost = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();

        /*Arma post con los elementos (filters,facets,fields,sorts)*/
        try {
            orden.put("order","desc");
            campo.put("_date",orden);
            rawpost.put("filters",filters);
            rawpost.put("facets",facets);
            rawpost.put("fields",fields);
            rawpost.put("sorts",campo);
            Log.d("Actualids requestJson",rawpost.toString());
        } catch (JSONException  e) {}

        //Listener para request
        final  Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
            // Unlike the favourites listener, an empty objects array here shows no toast.
            public void onResponse(JSONObject response) {
                try {
                    //Captura lista de objetos del response de Rukus para ser guardados en la lista noticiasActualidadesList que se cargara en listview
                    JSONArray noticias = response.getJSONObject("data").getJSONArray("objects");
                    for (int i = 0; i < noticias.length(); i++) {

                        //Capturamos datos
                        String id = noticias.getJSONObject(i).getString("_id");
                        String titulo = noticias.getJSONObject(i).getString("cont_name");
                        String subtitulo = noticias.getJSONObject(i).getString("noti_descripcion");
                        String thumbnailName = "default";

                        //Verificamos que exista el campo noti_imagen y tenga _id
                        if (noticias.getJSONObject(i).has("noti_imagen") && (noticias.getJSONObject(i).getJSONObject("noti_imagen").has("_id"))) {
                            JSONObject imagen = noticias.getJSONObject(i).getJSONObject("noti_imagen");
                            String nombreImagen = imagen.getString("_id");
                            thumbnailName = nombreImagen;
                        }

                        //Convierte fecha recibida desde Rukus a texto de publicacion
                        Timestamp timestamp = java.sql.Timestamp.valueOf(noticias.getJSONObject(i).getString("_date"));
                        Util utiles = new Util();
                        String fechaPublicacion = "Publicado el "+utiles.getFechaFromTimestamp(timestamp);
                        NoticiasActualidades item = new NoticiasActualidades(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
                        noticiasActualidadesList.add(item);
                    }
                } catch (JSONException e) {
                }
                // Set once the answer arrives, even with no items or a KO answer.
                actualidadesIsLoaded = true;
                if(favoritosIsloaded){
                    // Hides the bar only if favourites already loaded. Otherwise the
                    // favourites listener hides it when its items arrive.
                    ocultarLoadingBar();
                }
                Log.d("Actualidades requestUrl",hssClientSingleton.getUrlBaseApi()+path);
                Log.d("Actualidades rspuestApi",response.toString());
                //Avisa al NoticiasActualidadesListAdapter de nuevos valores
                adapterActualidades.notifyDataSetChanged();

            }
        };

        //Listener para errores del request
        final Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                actualidadesIsLoaded = true;
                if(favoritosIsloaded){
                    ocultarLoadingBar();
                }
            }
        };

        //Metodo RequestApiPost para solicitar las actualidades mediante request
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);

    }

    //Muestra la barra de progreso
    public void mostrarLoadingBar(){
        super.showLoadingBar();
    }

    //Oculta la barra de progreso
    public void ocultarLoadingBar(){
        super.hideLoadingBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The default of true means a missing key is also written as false.
        if(sharedPreferences.getBoolean("running",true)) {
            sharedPreferences.edit().putBoolean("running", false).apply();
        }
        hidePDialog();
    }


    private void hidePDialog() {
        // Setting the field to null makes a second call do nothing.
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    //Controla el scroll y cuando llega al final del listview realizar un request para nuevas noticias
    public void inicializarPaginacion(){
        ListView list = (ListView) findViewById(R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            private int actualPosicion, cantidadItemsVisibles, ultimoItem;
            Boolean scrollArribaHabilitado = false;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                actualPosicion = firstVisibleItem + visibleItemCount;
                cantidadItemsVisibles = visibleItemCount;
                ultimoItem = totalItemCount;

                //Evalua si las noticias favoritos fueron cargadas y si no se ha llegado a ultima pagina del paginador
                if(actualPosicion==ultimoItem && totalItemCount > 0 && favoritosIsloaded ){
                    // Paging stops once the rows already requested cover the server total. With 15
                    // rows per page, page 2 gives 2*15 = 30, so a total of 40 loads page 3 and a
                    // total of 30 loads nothing more.
                    if(pageFavoritos*pagerowsFavoritos<totalsFavoritos) {
                        // The list stays disabled while the next page loads. The response listener
                        // enables it again when at least one item arrives, and so does a failure.
                        listView.setEnabled(false);
                        mostrarNoticias(pageFavoritos + 1, pagerowsFavoritos);
                    }
                }
            }
        });

    }
}
