/*
 * Shows a paged list of news stories filtered by the user's saved relations, or only fan-tagged
 * stories when the hosting HomexActivity has fanStuff set. onCreateView wires the list and adapter
 * to the shared noticiasFavoritosList, installs the scroll pager, and requests page 1 unless the
 * activity reports favourites as already loaded. mostrarNoticias builds a JSON search body and
 * posts it through HssClientSingleton. The response listener appends the parsed items to the list
 * and records the page and total counts. The scroll pager reads those counts, together with
 * favoritosIsloaded, to request the next page once the end of the list is reached.
 */
package com.welnevio.spobby.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.welnevio.common.UserSingleton;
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

public class FavoritosFragment extends Fragment {
    /**
     * Bundle key under which newInstance stores the page number that onCreate reads back.
     */
    public static final String ARG_PAGE = "ARG_PAGE";
    public List<NoticiasFavoritos> noticiasFavoritosList = new ArrayList<NoticiasFavoritos>();
    private NoticiasFavoritosListAdapter adapter;
    private ListView listView;
    private int mPage;
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    public HssClientSingleton hssClientSingleton;

    /**
     * Page size used by scroll paging and by the first load at onCreateView.
     */
    private final int pagerowsFavoritos = 10;
    /**
     * Page number echoed by the last successful response; the scroll pager requests pageFavoritos
     * + 1.
     */
    private int pageFavoritos;
    /**
     * Total number of matching stories reported by the server, compared against pageFavoritos *
     * pagerowsFavoritos to decide whether more pages exist.
     */
    private int totalsFavoritos;
    /**
     * Set to false while a request is in flight and to true once a non-empty page arrives, so the
     * scroll listener cannot issue a duplicate request. It stays false after an empty page or an
     * error, which stops further paging.
     */
    private Boolean favoritosIsloaded;

    /**
     * Stores the page in the argument bundle; creating the fragment any other way leaves
     * getArguments() null and makes onCreate throw.
     */
    public static FavoritosFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        FavoritosFragment fragment = new FavoritosFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPage = getArguments().getInt(ARG_PAGE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favoritos_fragment, container, false);
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();
        // The client is built from the ApiSingleton settings before the adapter is created,
        // because the adapter receives it as a constructor argument.
        hssClientSingleton = HssClientSingleton.getInstance(getActivity(), host, app, apikey, apisid);

        listView = (ListView) view.findViewById(R.id.list);
        adapter = new NoticiasFavoritosListAdapter(getActivity(), noticiasFavoritosList, hssClientSingleton);
        listView.setAdapter(adapter);

        // Passes the inflated view so the pager attaches to the same ListView that holds the
        // adapter.
        inicializarPaginacion(view);

        // The loaded flag lives on the activity, so a recreated fragment does not fetch page 1
        // again and append it to the list a second time.
        if (!((HomexActivity)getActivity()).getFavoritosLoaded()) {
            mostrarNoticias(1, pagerowsFavoritos);
        }

        return view;
    }

    /**
     * Marks the activity as pending, shows the loading bar, and sends an asynchronous POST; all
     * list updates happen later in the listeners.
     */
    public void mostrarNoticias(int p_page, int p_pagerows){
        ((HomexActivity)getActivity()).setFavoritosPending(true);
        favoritosIsloaded = false;
        String page = "page:"+String.valueOf(p_page);
        String pagerows = "pagerows:"+String.valueOf(p_pagerows);
        ((HomexActivity)getActivity()).mostrarLoadingBar();
        // Page and size are path segments, so page 2 with 10 rows gives
        // ".../page:2/pagerows:10/objectfields:list/".
        String requestUrl = "cms/content/search/noticias/cachemode:On/"+page+"/"+pagerows+"/objectfields:list/";
        Log.d("Favoritos requestUrl", hssClientSingleton.getUrlBaseApi()+requestUrl);
        JSONObject requestJson = new JSONObject();
        JSONObject filtersbool = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();
        UserSingleton userSingleton = UserSingleton.getInstance(getActivity());

        if(((HomexActivity)getActivity()).fanStuff) {
            JSONObject filterficticio = new JSONObject();
            try {
                filterficticio.put("filter", "rel_noticiaentes");
                // put(0, "fan") on an empty array yields the one-element array ["fan"].
                filterficticio.put("terms", new JSONArray().put(0, "fan"));
                filters.put(filterficticio);
                facets.put("rel_noticiaentes");
            } catch (JSONException e) {

            }
        }
        else{
            // For each relation the user has, its facet is always requested, but a filter is added
            // only when the relation's array is non-empty. An empty array therefore adds no
            // constraint.
            if (userSingleton.getRelations().has("rel_userdisciplinas")) {
                try {
                    if (userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0){
                        JSONObject filterDisciplinas = new JSONObject();
                        JSONArray termsDisciplinas = userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
                        filterDisciplinas.put("filter", "rel_noticiadisciplinas");
                        filterDisciplinas.put("terms", termsDisciplinas);
                        filters.put(filterDisciplinas);
                        facets.put("rel_noticiadisciplinas");
                    }
                    else {
                        facets.put("rel_noticiadisciplinas");
                    }

                } catch (JSONException e) {

                }
            }

            if (userSingleton.getRelations().has("rel_userentes")) {
                try {
                    if (userSingleton.getRelations().getJSONArray("rel_userentes").length() > 0){
                        JSONObject filterEntidades = new JSONObject();
                        JSONArray termsEntidades = userSingleton.getRelations().getJSONArray("rel_userentes");
                        filterEntidades.put("filter", "rel_noticiaentes");
                        filterEntidades.put("terms", termsEntidades);
                        filters.put(filterEntidades);
                        facets.put("rel_noticiaentes");
                    }
                    else {
                        facets.put("rel_noticiaentes");
                    }

                } catch (JSONException e) {

                }
            }
        }



        // The country filter is added in both fan and user modes, so in fan mode it narrows the
        // fan stories under the "and" below.
        if (userSingleton.getRelations().has("rel_userpaises")) {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0){
                    JSONObject filterPaises = new JSONObject();
                    JSONArray termsPaises = userSingleton.getRelations().getJSONArray("rel_userpaises");
                    filterPaises.put("filter", "rel_noticiapaises");
                    filterPaises.put("terms", termsPaises);
                    filters.put(filterPaises);
                    facets.put("rel_noticiapaises");
                }
                else {
                    facets.put("rel_noticiapaises");
                }

            } catch (JSONException e) {

            }
        }


        try {
            // In fan mode every filter must match. In the user feed a story matching any one
            // relation qualifies, and the "not" clause removes fan-tagged stories.
            if(((HomexActivity)getActivity()).fanStuff) {
                filtersbool.put("and", filters);
            }
            else {
                // user feed, excluding the fan news
                filtersbool.put("or", filters);
                JSONArray excludefilters = new JSONArray();
                JSONObject filterficticio = new JSONObject();
                try {
                    filterficticio.put("filter", "rel_noticiaentes");
                    filterficticio.put("terms", new JSONArray().put(0, "fan"));
                    excludefilters.put(filterficticio);
                } catch (JSONException e) {

                }
                filtersbool.put("not", excludefilters);
            }

            // Produces the sort {"_date":{"order":"desc"}}, which puts the newest stories first.
            orden.put("order", "desc");
            campo.put("_date", orden);
            requestJson.put("filtersbool", filtersbool);
            requestJson.put("facets", facets);
            requestJson.put("fields", fields);
            requestJson.put("sorts", campo);
            Log.d("Favoritos requestJson", requestJson.toString());
        } catch (JSONException e) {

        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response){

                try {

                    // The response can arrive after the fragment is detached, so each activity
                    // call is guarded by a null check.
                    if    (getActivity() != null) {
                        ((HomexActivity) getActivity()).setFavoritosPending(false);
                    }

                    totalsFavoritos = response.getJSONObject("data").getInt("totals");
                    // The server returns the page number as a string, so it is parsed here. A
                    // non-numeric value throws NumberFormatException, which the JSONException
                    // catch does not handle.
                    pageFavoritos = Integer.parseInt(response.getJSONObject("data").getString("page"));
                    JSONArray noticias = response.getJSONObject("data").getJSONArray("objects");
                    if(noticias.length()>0) {
                        Log.d("Favoritos responseApi", response.toString());

                        for (int i = 0 ; i < noticias.length() ; i++ )  {
                            String id = noticias.getJSONObject(i).getString("_id");
                            String titulo = noticias.getJSONObject(i).getString("cont_name");
                            String subtitulo = noticias.getJSONObject(i).getString("noti_descripcion");
                            String thumbnailName = "default";
                            // A story without noti_imagen or its _id keeps the thumbnail name
                            // "default".
                            if((noticias.getJSONObject(i).has("noti_imagen"))
                                    && ((noticias.getJSONObject(i).getJSONObject("noti_imagen").has("_id")))){
                                String nombreImagen = noticias.getJSONObject(i).getJSONObject("noti_imagen").getString("_id");
                                thumbnailName = nombreImagen;
                            }
                            // Timestamp.valueOf accepts only the JDBC form yyyy-[m]m-[d]d
                            // hh:mm:ss[.f...].
                            Timestamp timestamp = Timestamp.valueOf(noticias.getJSONObject(i).getString("_date"));
                            Util utiles = new Util();
                            String fechaPublicacion = utiles.getDateFromTimestamp(timestamp);
                            NoticiasFavoritos item = new NoticiasFavoritos(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
                            noticiasFavoritosList.add(item);
                            // Index of the first item of the requested page; page 3 with 10 rows
                            // gives (3-1)*10 = 20. The value is the same on every iteration.
                            int posInicioPage = (p_page-1) * p_pagerows;
                            listView.setEnabled(true);
                            listView.smoothScrollToPosition(posInicioPage);
                            // Set only when at least one item was added, which re-arms the scroll
                            // pager for the next page.
                            favoritosIsloaded = true;
                            if    (getActivity() != null) {
                                ((HomexActivity) getActivity()).setFavoritosLoaded(true);
                                ((HomexActivity) getActivity()).ocultarLoadingBar();
                            }
                        }
                    }
                    else{
                        if    (getActivity() != null) {
                            ((HomexActivity) getActivity()).setFavoritosLoaded(true);
                            ((HomexActivity) getActivity()).ocultarLoadingBar();
                        }
                    }

                } catch (JSONException e) {
                    // On malformed JSON the list is re-enabled and the bar hidden. Items appended
                    // before the failure remain, and notifyDataSetChanged below still runs.
                    listView.setEnabled(true);
                    if    (getActivity() != null) {
                        ((HomexActivity) getActivity()).ocultarLoadingBar();
                    }
                }
                Log.d("respuestaApi", response.toString());
                // Runs after the try block whether parsing succeeded or failed, so the ListView
                // reflects every item added so far.
                adapter.notifyDataSetChanged();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", String.valueOf(error));
                VolleyLog.d("Error: ", error.getMessage());
                if    (getActivity() != null) {
                    ((HomexActivity) getActivity()).setFavoritosPending(false);
                    ((HomexActivity) getActivity()).ocultarLoadingBar();
                }
                // Re-enables the list that the pager disabled. favoritosIsloaded is left false, so
                // scrolling does not retry the failed page.
                listView.setEnabled(true);

            }
        };

        // Both listeners are handed to the client here and run only when the request completes.
        hssClientSingleton.RequestApiPost(requestUrl, requestJson, responseListener, errorListener);
    }

    public void inicializarPaginacion(View view){

        ListView list = (ListView) view.findViewById(R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Kept as fields of the listener, but they are only read within the same onScroll
            // call.
            int actualPosicion;
            int cantidadItemsVisibles;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Index just past the last visible row; with first = 5, visible = 5 and total = 10
                // it equals 10, meaning the end is reached.
                actualPosicion = firstVisibleItem + visibleItemCount;
                cantidadItemsVisibles = visibleItemCount;
                // load the next page once the end of the list is reached
                if(actualPosicion == totalItemCount) {
                    // A zero count also equals first + visible on an empty list, so this check
                    // keeps an empty list from triggering a load.
                    if (totalItemCount > 0) {
                        if (favoritosIsloaded){
                            // With totals 25, page 2 gives 20 < 25 and fetches page 3; page 3
                            // gives 30 ≥ 25 and stops.
                            if ((pageFavoritos*pagerowsFavoritos) < totalsFavoritos) {
                                // Disabled until the response or error listener re-enables it.
                                listView.setEnabled(false);
                                mostrarNoticias(pageFavoritos+1, pagerowsFavoritos);
                            }
                        }
                    }
                }

            }

        });

    }


}
