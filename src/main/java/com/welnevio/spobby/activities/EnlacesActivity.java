/*
 * Shows a paged list of external links fetched from the content API, filtered by the user's stored
 * relations. onCreate reads connection settings from ApiSingleton, builds the HTTP client and the
 * adapter over the shared enlacesExternosList, attaches the scroll listener and requests page 1.
 * mostrarEnlacesExternos posts a search body and, on response, appends items to the list and
 * records totalsItems and pageItems. The scroll listener reads those fields together with
 * itemsIsloaded to decide when to request the next page. itemsIsloaded is cleared at the start of
 * each request and set again only once an item has been appended, which keeps the listener from
 * firing duplicate requests while one is in flight.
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
import com.welnevio.spobby.EnlacesExternos;
import com.welnevio.spobby.EnlacesExternosListAdapter;
import com.welnevio.spobby.R;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnlacesActivity extends DrawerActivity {

    private static final String TAG = EnlacesActivity.class.getSimpleName();

    private ProgressDialog pDialog;
    private ListView listView;
    private EnlacesExternosListAdapter adapter;
    /**
     * Backing list shared with the adapter; responses append to it and nothing clears it, so pages
     * accumulate in request order.
     */
    public List<EnlacesExternos> enlacesExternosList = new ArrayList<EnlacesExternos>();
    public HssClientSingleton hssClientSingleton;

    public String host;
    public String app;
    public String apikey;
    public String apisid;

    /**
     * Total matching items reported in the response's "totals"; compared against
     * pageItems*pagerowsItems to know whether more pages exist.
     */
    private int totalsItems;
    /**
     * Number of the last page received, parsed from the response's "page" string; the scroll
     * listener asks for pageItems+1 next.
     */
    private int pageItems;
    /**
     * Page size used for every request and for the more-pages check: with 15 rows, page 2 and
     * totals 40, 30 < 40 so page 3 is requested; with totals 30 nothing more is asked for.
     */
    private final int pagerowsItems = 15;


    /**
     * Boxed and null until mostrarEnlacesExternos first runs; the scroll check only unboxes it
     * after actualPosicion==limit and totalItemCount > 0 have passed.
     */
    private Boolean itemsIsloaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.enlaces_layout);
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();
        super.mostrarAtrasMenu();
        // The adapter also receives this client.
        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(),host,app,apikey,apisid);
        listView = (ListView) findViewById(R.id.list);
        adapter = new EnlacesExternosListAdapter(this, enlacesExternosList,hssClientSingleton);

        listView.setAdapter(adapter);

        // The listener is attached before the first request is sent, so the paging check must cope
        // with an empty list; totalItemCount > 0 covers that.
        inicializarPaginacion();

        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");

        TextView enlacesTextView = (TextView) findViewById(R.id.enlaces_titulo);

        enlacesTextView.setTypeface(raleway_extra_bold);

        // Loads page 1; later pages are requested only from the scroll listener.
        mostrarEnlacesExternos(1, pagerowsItems);

    }

    /**
     * Requests one page of links and appends the results on success. p_page is 1-based: page 3
     * with 15 rows scrolls to position (3-1)*15 = 30 once items arrive.
     */
    public void mostrarEnlacesExternos(final int p_page, final int p_pagerows) {
        // Cleared before sending, so the scroll listener cannot request another page until this
        // response has added at least one item.
        itemsIsloaded = false;
        String page = "page:" + String.valueOf(p_page);
        String pagerows = "pagerows:" + String.valueOf(p_pagerows);
        mostrarLoadingBar();
        // Page, row count and cache setting travel in the URL path; filters, facets and sort go in
        // the JSON body.
        final String path = "cms/content/search/enlaces/" + "cachemode:Off/" + page + "/" + pagerows + "/objectfields:list/";
        Log.d("Enlaces requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        JSONObject rawpost = new JSONObject();

        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();

        UserSingleton userSingleton = UserSingleton.getInstance(this);
        // For each user relation array: if present and non-empty, a filter restricts the matching
        // enlace relation to the user's terms and the facet is requested; if present but empty,
        // only the facet is requested; if absent, neither. A JSONException skips just that block.
        if (userSingleton.getRelations().has("rel_userdisciplinas")) {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length() > 0) {
                    JSONObject filterDisciplinas = new JSONObject();
                    JSONArray termsDisciplinas = userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
                    filterDisciplinas.put("filter", "rel_enlacedisciplinas");
                    filterDisciplinas.put("terms", termsDisciplinas);
                    filters.put(filterDisciplinas);
                    facets.put("rel_enlacedisciplinas");
                } else {
                    facets.put("rel_enlacedisciplinas");
                }
            } catch (JSONException e) {

            }
        }
        // Same rule as the block above, for rel_userpaises and rel_enlacepaises.
        if (userSingleton.getRelations().has("rel_userpaises")) {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userpaises").length() > 0) {
                    JSONObject filterPaises = new JSONObject();
                    JSONArray termsPaises = userSingleton.getRelations().getJSONArray("rel_userpaises");
                    filterPaises.put("filter", "rel_enlacepaises");
                    filterPaises.put("terms", termsPaises);
                    filters.put(filterPaises);
                    facets.put("rel_enlacepaises");
                } else {
                    facets.put("rel_enlacepaises");
                }
            } catch (JSONException e) {

            }
        }
        // Same rule again, for rel_userentes and rel_enlaceentes.
        if (userSingleton.getRelations().has("rel_userentes")) {
            try {
                if (userSingleton.getRelations().getJSONArray("rel_userentes").length() > 0) {
                    JSONObject filterEntidades = new JSONObject();
                    JSONArray termsEntidades = userSingleton.getRelations().getJSONArray("rel_userentes");
                    filterEntidades.put("filter", "rel_enlaceentes");
                    filterEntidades.put("terms", termsEntidades);
                    filters.put(filterEntidades);
                    facets.put("rel_enlaceentes");
                } else {
                    facets.put("rel_enlaceentes");
                }
            } catch (JSONException e) {

            }
        }

        // Sorts by _date descending, so newer links come first; fields is sent as an empty array.
        try {
            orden.put("order", "desc");
            campo.put("_date", orden);

            rawpost.put("filters", filters);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);
            Log.d("Enlaces requestJson", rawpost.toString());
        } catch (JSONException e) {
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing key here throws JSONException and jumps to the catch, which
                    // re-enables the list and hides the bar without adding items; itemsIsloaded
                    // then stays false.
                    totalsItems = response.getJSONObject("data").getInt("totals");

                    pageItems = Integer.parseInt(response.getJSONObject("data").getString("page"));

                    JSONArray enlaces = response.getJSONObject("data").getJSONArray("objects");
                    if (enlaces.length() > 0)
                    {
                        TextView mostrarTitulo = (TextView) findViewById(R.id.enlaces_titulo);
                        mostrarTitulo.setText("Enlaces Externos");

                        for (int i = 0; i < enlaces.length(); i++) {
                            String id = enlaces.getJSONObject(i).getString("_id");
                            String titulo = enlaces.getJSONObject(i).getString("cont_name");
                            String subtitulo = enlaces.getJSONObject(i).getString("enla_descripcion");
                            String link = enlaces.getJSONObject(i).getString("enla_link");
                            // Timestamp.valueOf expects the JDBC escape form yyyy-mm-dd hh:mm:ss.
                            Timestamp timestamp = Timestamp.valueOf(enlaces.getJSONObject(i).getString("_date"));
                            Util utiles = new Util();
                            String fechaPublicacion = "Publicado el "+ utiles.getFechaFromTimestamp(timestamp);


                            EnlacesExternos item = new EnlacesExternos(id, titulo, subtitulo, link, fechaPublicacion);


                            // Appended rather than replacing, so earlier pages stay visible above
                            // the new ones.
                            enlacesExternosList.add(item);

                            // Index of this page's first item within the accumulated list;
                            // scrolling there brings the newly loaded page into view.
                            final int posInicioPage = (p_page-1)*p_pagerows;

                            listView.setEnabled(true);
                            listView.smoothScrollToPosition(posInicioPage);

                            // Becomes true as soon as one item from this page has been added,
                            // re-arming the scroll listener.
                            itemsIsloaded = true;

                            ocultarLoadingBar();
                        }
                    }
                    else
                    {
                       // Empty page: the notice is shown and itemsIsloaded stays false, so no
                       // further page is requested.
                       ocultarLoadingBar();
                       avisarContVacio();
                    }

                } catch (JSONException e) {
                    listView.setEnabled(true);
                    ocultarLoadingBar();
                }
                Log.d("Enlaces respuestaApi", response.toString());
                // Reached after the success, empty and parse-failure paths alike, so the adapter
                // redraws whatever the list now holds.
                adapter.notifyDataSetChanged();

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // Undoes the setEnabled(false) from onScroll; itemsIsloaded stays false.
                listView.setEnabled(true);
                ocultarLoadingBar();
            }
        };
        // Asynchronous; both listeners run later, and onCreate returns before any item is present.
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);

    }


    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }

    public void ocultarLoadingBar() {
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

    /**
     * Reveals the cont_vacio view with a fixed message; it is called whenever a page comes back
     * with no objects, which can also be a later page while earlier items are still listed.
     */
    public void avisarContVacio() {

        TextView cont_vacio = (TextView) findViewById(R.id.cont_vacio);

        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");

        cont_vacio.setTypeface(raleway_regular);

        cont_vacio.setVisibility(View.VISIBLE);

        cont_vacio.setText("No hay enlaces externos que coincidan con tus favoritos");


    }

    public void inicializarPaginacion() {

        // Looks up the same R.id.list view held in listView.
        final ListView list = (ListView) findViewById(R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            int actualPosicion;
            int cantidadItemsVisibles;
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Index just past the last visible row; it equals totalItemCount when the last row
                // is on screen, e.g. first 10 plus 5 visible with 15 total.
                actualPosicion = firstVisibleItem+visibleItemCount;
                int limit =totalItemCount;
                cantidadItemsVisibles = visibleItemCount;
                // Load the next page once the end of the list is reached and more items remain
                if(actualPosicion==limit && totalItemCount > 0 && itemsIsloaded && pageItems*pagerowsItems < totalsItems){


                    // Stays disabled until the response or error listener re-enables it; together
                    // with itemsIsloaded being cleared synchronously by the call below, repeated
                    // onScroll calls cannot request the same page twice.
                    listView.setEnabled(false);
                    mostrarEnlacesExternos(pageItems+1, pagerowsItems);

                }
            }
        });

    }
}
