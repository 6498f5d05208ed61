/*
 * Shows a paged list of social-network links fetched from the content API, filtered by the current
 * user's saved relations. onCreate builds the client from ApiSingleton, binds an adapter to
 * redesSocialesList, installs the scroll listener and asks for page 1. Each call to
 * mostrarRedesSociales posts a search and appends the valid items to the shared list. The scroll
 * listener asks for the next page only when the last row is visible, no request is in flight
 * (itemsIsloaded) and the pages loaded so far, pageItems times pagerowsItems, cover fewer rows
 * than the server's totalsItems.
 */
package com.welnevio.spobby.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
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
import com.welnevio.spobby.R;
import com.welnevio.spobby.RedesSociales;
import com.welnevio.spobby.RedesSocialesListAdapter;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedesSocialesActivity extends DrawerActivity {
    private static final String TAG = RedesSocialesActivity.class.getSimpleName();
    private ListView listView;
    private RedesSocialesListAdapter adapter;
    /**
     * Shared with the adapter, which renders it directly; pages are only appended and never
     * cleared, so the list grows by up to one page per request.
     */
    public List<RedesSociales> redesSocialesList = new ArrayList<RedesSociales>();
    public String host, app, apikey, apisid;
    public HssClientSingleton hssClientSingleton;
    /**
     * Total number of matches reported by the server in the latest response; the scroll listener
     * compares it with pageItems times pagerowsItems to decide whether another page exists.
     */
    private int totalsItems;
    /**
     * Page number echoed back by the server in the latest response, not the one requested; the
     * next request asks for this plus one.
     */
    private int pageItems;
    /**
     * Set to false when a request starts and back to true once a successful response is handled;
     * while false the scroll listener starts no new page, which keeps repeated scroll callbacks
     * from firing duplicate requests.
     */
    private Boolean itemsIsloaded;
    /**
     * Rows per page; for example, after page 2 with a server total of 40, 2 times 15 is 30, which
     * is below 40, so page 3 is still requested.
     */
    private final int pagerowsItems=15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.redes_sociales_layout);

        ApiSingleton apiSingleton = ApiSingleton.getInstance();

        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        super.mostrarAtrasMenu();

        hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        listView = (ListView) findViewById(R.id.list);
        // The adapter keeps a reference to redesSocialesList itself, so rows added later appear
        // once notifyDataSetChanged is called.
        adapter = new RedesSocialesListAdapter(this, redesSocialesList,hssClientSingleton);
        listView.setAdapter(adapter);
        // The scroll listener is attached before the first request goes out, and itemsIsloaded is
        // set to false by that request before any scroll callback can read it.
        inicializarPaginacion();
        mostrarRedesSociales(1,pagerowsItems);
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        TextView redes_titulo = (TextView) findViewById(R.id.redes_titulo);
        redes_titulo.setTypeface(raleway_extra_bold);
    }

    /**
     * Requests one page asynchronously; for page 3 with 15 rows the path ends in
     * "page:3/pagerows:15/objectfields:list/". Results are appended to the list, and the listeners
     * below re-enable the list and hide the loading bar.
     */
    public void mostrarRedesSociales(int p_page,final int p_pagerows) {
        itemsIsloaded = false;
        final String page = "page:" + String.valueOf(p_page);
        final String pagerows = "pagerows:" + String.valueOf(p_pagerows);
        mostrarLoadingBar();
        String path = "cms/content/search/redes/cachemode:Off/" + page + "/" + pagerows + "/objectfields:list/";
        Log.d("Redes requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        JSONObject rawpost = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();
        UserSingleton userSingleton = UserSingleton.getInstance(this);

        // The same pattern repeats for disciplines, countries and entities: if the user relation
        // exists and is non-empty, a filter on the matching rel_red field with the user's terms is
        // added along with its facet. If it exists but is empty, only the facet is requested. If
        // it is absent, neither is added, and a JSON error skips just that relation.
        if(userSingleton.getRelations().has("rel_userdisciplinas")) {
            try {
                if(userSingleton.getRelations().getJSONArray("rel_userdisciplinas").length()>0) {
                    JSONObject filterDisciplinas = new JSONObject();
                    JSONArray termsDisciplinas = userSingleton.getRelations().getJSONArray("rel_userdisciplinas");
                    filterDisciplinas.put("filter", "rel_reddisciplinas");
                    filterDisciplinas.put("terms", termsDisciplinas);
                    filters.put(filterDisciplinas);
                    facets.put("rel_reddisciplinas");
                }else{
                    facets.put("rel_reddisciplinas");
                }
            } catch (JSONException e) {
            }
        }

        if(userSingleton.getRelations().has("rel_userpaises")) {
            try {
                if(userSingleton.getRelations().getJSONArray("rel_userpaises").length()>0) {
                    JSONObject filterPaises = new JSONObject();
                    JSONArray termsPaises = userSingleton.getRelations().getJSONArray("rel_userpaises");
                    filterPaises.put("filter", "rel_redpaises");
                    filterPaises.put("terms", termsPaises);
                    filters.put(filterPaises);
                    facets.put("rel_redpaises");
                }
                else{
                    facets.put("rel_redpaises");
                }
            } catch (JSONException e) {
            }
        }

        if(userSingleton.getRelations().has("rel_userentes")) {
            try {
                if(userSingleton.getRelations().getJSONArray("rel_userentes").length()>0) {
                    JSONObject filterEntidades = new JSONObject();
                    JSONArray termsEntidades = userSingleton.getRelations().getJSONArray("rel_userentes");
                    filterEntidades.put("filter", "rel_redentes");
                    filterEntidades.put("terms", termsEntidades);
                    filters.put(filterEntidades);
                    facets.put("rel_redentes");
                }else{
                    facets.put("rel_redentes");
                }
            } catch (JSONException e) {
            }
        }
        try {
            // Results are sorted by _date, newest first; the fields array is sent empty.
            orden.put("order", "desc");
            campo.put("_date", orden);
            rawpost.put("filters", filters);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);
            Log.d("Redes requestJson",rawpost.toString());
        } catch (JSONException e) {
        }
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The page arrives as a string and is parsed to an int; a missing data object
                    // or key jumps to the catch, which re-enables the list but leaves
                    // itemsIsloaded false.
                    totalsItems = response.getJSONObject("data").getInt("totals");
                    pageItems = Integer.parseInt(response.getJSONObject("data").getString("page"));
                    JSONArray redes = response.getJSONObject("data").getJSONArray("objects");
                    // An empty objects array shows the empty-content notice instead of adding
                    // rows.
                    if (redes.length() > 0) {
                        final TextView redes_titulo = (TextView) findViewById(R.id.redes_titulo);

                        redes_titulo.setText("Redes");
                        for (int i = 0; i < redes.length(); i++) {
                            // Entries without reds_link, or whose link URLUtil rejects, are
                            // skipped without notice.
                            if(redes.getJSONObject(i).has("reds_link")) {
                                if(URLUtil.isValidUrl(redes.getJSONObject(i).getString("reds_link"))) {
                                    String id = redes.getJSONObject(i).getString("_id");
                                    String titulo = redes.getJSONObject(i).getString("cont_name");
                                    String subtitulo = redes.getJSONObject(i).getString("reds_descripcion");
                                    // Timestamp.valueOf only accepts the JDBC escape format with a
                                    // space between date and time; any other _date text throws
                                    // IllegalArgumentException.
                                    Timestamp timestamp = Timestamp.valueOf(redes.getJSONObject(i).getString("_date"));
                                    Util utiles = new Util();
                                    String fechaPublicacion = "Publicado el " + utiles.getDateFromTimestamp(timestamp);
                                    String link = redes.getJSONObject(i).getString("reds_link");
                                    // The thumbnail name is derived from the link text, not taken
                                    // from a response field.
                                    String thumbnailName = getItemImageName(link);
                                    RedesSociales item = new RedesSociales(id, titulo, subtitulo, thumbnailName, link, fechaPublicacion);
                                    redesSocialesList.add(item);
                                    // Index of the first row of the requested page, for example (3
                                    // - 1) * 15 = 30 for page 3, so the list scrolls to where the
                                    // new page begins.
                                    int posInicioPage = (p_page - 1) * p_pagerows;
                                    listView.setEnabled(true);
                                    listView.smoothScrollToPosition(posInicioPage);
                                    itemsIsloaded = true;
                                    ocultarLoadingBar();
                                }
                            }
                        }
                        // Also when no item of the page had a valid link.
                        listView.setEnabled(true);
                        itemsIsloaded = true;
                        ocultarLoadingBar();
                    } else {
                        ocultarLoadingBar();
                        avisarContVacio();
                    }
                } catch (JSONException e) {
                    listView.setEnabled(true);
                    ocultarLoadingBar();
                }
                // notifying list adapter about data changes
                // so that it renders the list view with updated data
                Log.d("redes respuestaApi",response.toString());
                // Runs after both a successful parse and a JSON error, so the list view always
                // redraws from redesSocialesList.
                adapter.notifyDataSetChanged();
            }
        };

        // On a network or server error the list is re-enabled and a generic toast is shown; no
        // rows are added.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));


                VolleyLog.d(TAG, "Error: " + error.getMessage());
                listView.setEnabled(true);
                ocultarLoadingBar();
                Toast.makeText(getApplicationContext(), R.string.defaultErrorMessage, Toast.LENGTH_SHORT).show();
            }
        };
        // Returns at once; both listeners run later, when the request completes.
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);
    }

    /**
     * Method takes the url and returns image name of the redes sociales
     * */
    public String getItemImageName(String url) {
        // The checks run in order and a later match overwrites an earlier one, so a URL containing
        // both "facebook" and "youtube" yields "youtube"; a URL with none of the four keeps the
        // empty name.
        String itemImageName="";
        if(url.contains("facebook")){
            itemImageName="facebook";
        }
        if(url.contains("twitter")){
            itemImageName="twitter";
        }
        if(url.contains("youtube")){
            itemImageName="youtube";
        }
        if(url.contains("instagram")){
            itemImageName="instagram";
        }
        return itemImageName;
    }

    public void mostrarLoadingBar() {
        super.showLoadingBar();
    }

    public void ocultarLoadingBar() {
        super.hideLoadingBar();
    }

    public void avisarContVacio() {
        // Makes the cont_vacio view visible with a fixed message and the regular asset font;
        // nothing here hides it again.
        TextView cont_vacio = (TextView) this.findViewById(R.id.cont_vacio);
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Regular.ttf");
        cont_vacio.setVisibility(View.VISIBLE);
        cont_vacio.setText("No se encontraron contenidos que coincidan con los filtros personalizados en favoritos");
        cont_vacio.setTypeface(raleway_regular);
    }

    public void inicializarPaginacion(){
        final ListView list = (ListView) findViewById(R.id.list);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int actualPosicion;
            private int cantidadItemsVisibles;

            @Override
            public void onScrollStateChanged(AbsListView arg0, int arg1) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                // Fires when the last visible row is the last row of the adapter. For example,
                // first row 5 plus 10 visible rows is 15, which equals a total of 15. With page 1
                // loaded and a server total of 40, 15 is below 40, so page 2 is requested.
                if ((actualPosicion = firstVisibleItem + visibleItemCount) == totalItemCount
                        && (totalItemCount > 0 && itemsIsloaded && (pageItems * pagerowsItems) < totalsItems)) {
                    // The list stays disabled until the response or error listener re-enables it.
                    listView.setEnabled(false);
                    mostrarRedesSociales(pageItems + 1, pagerowsItems);
                }
                cantidadItemsVisibles = visibleItemCount;
            }
        });
    }
}
