/*
 * Lists news page by page inside HomexActivity and loads more as the user scrolls to the bottom.
 * onCreateView binds the adapter, installs the scroll listener and requests page 1 unless the
 * activity reports that news are already loaded. mostrarNoticias posts a newest-first search for
 * one page. Its listener appends the items, stores the page and totals from the response, and
 * reports to the activity through the pending, loaded and loading-bar calls. The scroll listener
 * reads pageActualidades, totalsActualidades and actualidadesIsLoaded to decide when to ask for
 * the next page.
 */
package com.welnevio.spobby.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.Util;
import com.welnevio.spobby.NoticiasFavoritos;
import com.welnevio.spobby.NoticiasFavoritosListAdapter;
import com.welnevio.spobby.R;
import com.welnevio.spobby.activities.HomexActivity;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActualidadesFragment extends Fragment  {
    private NoticiasFavoritosListAdapter adapter;
    private ListView listView;
    /**
     * Grows as pages are appended and lives with the fragment instance, so a recreated view shows
     * the items already loaded.
     */
    public List<NoticiasFavoritos> noticiasFavoritosList = new ArrayList<NoticiasFavoritos>();

    public String host;
    public String app;
    public String apikey;
    public String apisid;

    public HssClientSingleton hssClientSingleton;

    /**
     * False while a page request is in flight and set true once an item from the response is
     * added; the scroll listener asks for a page only when it is true, which keeps one request at
     * a time.
     */
    private Boolean actualidadesIsLoaded;

    /**
     * Page number and total match count from the last successful response; together with the page
     * size they tell whether more pages exist.
     */
    private int pageActualidades;
    private int totalsActualidades;
    /**
     * Page size, for the first page asked from onCreateView and for the pages asked on scroll.
     */
    private final int pagerowsActualidades = 10;

    private int mPage;

    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Stores the page number in the arguments, which the framework keeps across fragment
     * recreation; onCreate reads it back into mPage.
     */
    public static ActualidadesFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        ActualidadesFragment fragment = new ActualidadesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.actualidades_fragment, container, false);

        ((HomexActivity)getActivity()).ocultarLoadingBar();

        //Datos de Api
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        //instancia HssClientSingleton
        hssClientSingleton = HssClientSingleton.getInstance(getActivity(), host, app, apikey, apisid);

        listView = (ListView) view.findViewById(R.id.list);

        //Crear Adapter con la fuente de noticias
        adapter = new NoticiasFavoritosListAdapter(getActivity(), noticiasFavoritosList, hssClientSingleton);

        listView.setAdapter(adapter);

        //inicializar paginacion
        inicializarPaginacion(view);

        // HomexActivity keeps the loaded flag, so recreating this view does not fetch page 1
        // again.
        if (!((HomexActivity)getActivity()).getActualidadesLoaded()){
            mostrarNoticias(1, pagerowsActualidades);
        }

        return view;
    }

    /**
     * Requests page p_page, counting from 1, with p_pagerows news, and appends the results to the
     * list.
     */
    public void mostrarNoticias(final int p_page, final int p_pagerows) {
        ((HomexActivity)getActivity()).setActualidadesPending(true);
        // Cleared before the request so the scroll listener cannot start a second one while this
        // one is pending.
        actualidadesIsLoaded = false;
        String page = "page:" + String.valueOf(p_page);
        String pagerows = "pagerows:" + String.valueOf(p_pagerows);

        ((HomexActivity) getActivity()).mostrarLoadingBar();

        // For page 2 with 10 rows the path is
        // cms/content/search/noticias/cachemode:On/page:2/pagerows:10/objectfields:list/.
        String path = "cms/content/search/noticias/cachemode:On/" + page + "/" + pagerows + "/objectfields:list/";

        Log.d("actualidades reqstUrl",hssClientSingleton.getUrlBaseApi()+ path);

        // convirtiendo resultado json en Bean
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try{
                    // The response may arrive after the fragment is detached, when getActivity()
                    // returns null, so each activity call is guarded.
                    if (getActivity() != null){
                        ((HomexActivity)getActivity()).setActualidadesPending(false);
                    };

                    totalsActualidades = response.getJSONObject("data").getInt("totals");
                    // The page number arrives as a string and is parsed; a non-numeric value
                    // throws NumberFormatException, not JSONException.
                    pageActualidades = Integer.parseInt(response.getJSONObject("data").getString("page"));

                    JSONArray noticias;
                    noticias = response.getJSONObject("data").getJSONArray("objects");

                    if (noticias.length() > 0){
                        // Recorriendo noticias datos de cada noticia
                        for (int i = 0; i < noticias.length(); i++) {
                            String id = noticias.getJSONObject(i).getString("_id");
                            String titulo = noticias.getJSONObject(i).getString("cont_name");
                            String subtitulo = noticias.getJSONObject(i).getString("noti_descripcion");

                            // Items without noti_imagen or its _id get the thumbnail name default
                            // instead of failing the parse.
                            String thumbnailName = "default";
                            if(noticias.getJSONObject(i).has("noti_imagen")){
                                if(noticias.getJSONObject(i).getJSONObject("noti_imagen").has("_id")){
                                    String nombreImagen = noticias.getJSONObject(i).getJSONObject("noti_imagen").getString("_id");
                                    thumbnailName = nombreImagen;

                                }
                            }

                            Timestamp timestamp = Timestamp.valueOf(noticias.getJSONObject(i).getString("_date"));
                            //obtener la fecha de publicación
                            Util utiles = new Util();
                            String fechaPublicacion = "Publicado el " + utiles.getDateFromTimestamp(timestamp);

                            //Crear objeto Noticias y agregarlo a la lista
                            NoticiasFavoritos item = new NoticiasFavoritos(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
                            // Agregar en la lista
                            noticiasFavoritosList.add(item);

                            // Index of the first item of this page: page 3 with 10 rows gives 20,
                            // so the list scrolls to the start of the new page.
                            int posInicioPage = (p_page - 1)*p_pagerows;

                            // Re-enables the list that the scroll listener disabled when it asked
                            // for this page.
                            listView.setEnabled(true);
                            listView.smoothScrollToPosition(posInicioPage);

                            actualidadesIsLoaded = true;

                            if (getActivity() != null){
                                ((HomexActivity)getActivity()).setActualidadesLoaded(true);
                                ((HomexActivity)getActivity()).ocultarLoadingBar();
                            };
                        }
                    }else{
                        // An empty page still marks news as loaded and hides the bar, but
                        // actualidadesIsLoaded stays false, so scrolling asks for no further
                        // pages.
                        if (getActivity() != null){
                            ((HomexActivity)getActivity()).setActualidadesLoaded(true);
                            ((HomexActivity)getActivity()).ocultarLoadingBar();
                        };
                    }
                } catch (JSONException e) {
                    // A parse failure re-enables the list and hides the bar; the pending flag was
                    // already cleared at the top of the try.
                    listView.setEnabled(true);
                    if (getActivity() != null){
                        ((HomexActivity)getActivity()).ocultarLoadingBar();
                    };
                }
                // Runs after success or after a parse failure, so the adapter sees any items added
                // before an exception.
                Log.d("actualiddes responseApi", response.toString());

                // notifica a la lista agregado de items
                adapter.notifyDataSetChanged();

            }
        };

        // On a network failure actualidadesIsLoaded stays false, so the scroll listener does not
        // ask again; the list is re-enabled and the bar hidden.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", String.valueOf(error));
                VolleyLog.d("Error: ", error.getMessage());
                if (getActivity() != null){
                    ((HomexActivity)getActivity()).setActualidadesPending(false);
                    ((HomexActivity)getActivity()).ocultarLoadingBar();
                }
                listView.setEnabled(true);
            }
        };

        //crear json con filtros
        JSONObject rawpost = new JSONObject();
        // Same body as in ResultadosActivity: no filters, sorted by _date in descending order.
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();
        try {
            orden.put("order", "desc");
            campo.put("_date", orden);
            rawpost.put("filters", filters);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);
            Log.d("actualiddes requestJson", rawpost.toString());
        } catch (JSONException e) {
        }

        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }

    /**
     * Installs the listener that fetches further pages; it looks up R.id.list in the given view,
     * the same ListView stored in listView.
     */
    public void inicializarPaginacion(View view) {

            final ListView list = (ListView) view.findViewById(R.id.list);
            list.setOnScrollListener(new AbsListView.OnScrollListener(){

                int actualPosicion;
                int cantidadItemsVisibles;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {


                    // One past the last visible index, equal to totalItemCount when the last row
                    // is on screen.
                    actualPosicion = firstVisibleItem + visibleItemCount;
                    cantidadItemsVisibles = visibleItemCount;

                    // al llegar al final de la lista, pedir la siguiente pagina si quedan noticias
                    if (actualPosicion == totalItemCount && totalItemCount > 0 && actualidadesIsLoaded && (pageActualidades * pagerowsActualidades) < totalsActualidades){
                        // Reached when the last row is visible, the list is not empty, no request
                        // is pending and more matches exist than pages seen. With page 2, 10 rows
                        // and 35 totals, 20 < 35 asks for page 3; after page 4, 40 is not below 35
                        // and paging stops. The list stays disabled until the response or error
                        // listener enables it again.
                        listView.setEnabled(false);
                        mostrarNoticias(pageActualidades + 1, pagerowsActualidades);
                    }
                }
            });
    }
}
