/*
 * Shows a list of news fetched by a single search request when the activity is created. onCreate
 * reads the API settings from ApiSingleton, sets the title font and checks the intent extras, then
 * calls mostrarNoticias. mostrarNoticias binds the adapter, shows a progress dialog and posts a
 * JSON body asking for the newest news first. On success the listener hides the dialog, turns each
 * entry of data.objects into a NoticiasFavoritos, appends it to noticiasFavoritosList and notifies
 * the adapter; on error the listener only logs and hides the dialog. Both listeners and onDestroy
 * go through hidePDialog.
 */
package com.welnevio.spobby.activities;

import android.app.ProgressDialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ResultadosActivity extends DrawerActivity {

    private static final String TAG = FavoritosActivity.class.getSimpleName();
    private ListView listView;
    private NoticiasFavoritosListAdapter adapter;

    /**
     * Filled only by the response listener in mostrarNoticias; entries are appended and never
     * cleared, so each call to mostrarNoticias adds to what is already there.
     */
    public List<NoticiasFavoritos> noticiasFavoritosList = new ArrayList<NoticiasFavoritos>();
    /**
     * Set in mostrarNoticias and reset to null by hidePDialog, so null means no dialog is showing.
     */
    private ProgressDialog pDialog;

    /**
     * Copied from ApiSingleton in onCreate and passed to HssClientSingleton.getInstance in
     * mostrarNoticias, so onCreate must set them before the request is built.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;

    private boolean isOpen = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.resultados_layout);

        //Datos de Api
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        //Aplicar tipografia
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        // Ids of the TextViews that get the extra-bold face; the loop sizes itself from this
        // array, so adding an id here is enough.
        int[] textosExtraBold = {R.id.resultados_titulo};
        TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
        for (int i = 0; i < textosExtraBold.length; i++) {
            // findViewById only finds these views after setContentView above; an id missing from
            // the layout gives null and fails on setTypeface.
            textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
            textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }

        //Obtener datos pasados
        Bundle datos = this.getIntent().getExtras();
        String keyboard = datos.getString("keyboard");
        String filters = datos.getString("filters");

        //Si no hay keyboard ni filters
        if (keyboard == null && filters == null) {
            // Ends the activity and tells the user there are no filters when the intent has
            // neither a keyboard nor a filters extra.
            finish();
            Toast toast = Toast.makeText(getApplicationContext(), "No hay filtros", Toast.LENGTH_SHORT);
            toast.show();
        }

        //solicitar noticias
        mostrarNoticias();

    }

    //Solicitar noticias en api
    public void mostrarNoticias() {

        // The path has no page or pagerows segments and mostrarNoticias runs once, so everything
        // the single response returns in data.objects is listed.
        String reqstUrl = "cms/content/search/noticias/cachemode:Off/pagemode:All/objectfields:list/";
        String path = String.valueOf(reqstUrl);

        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);

        listView = (ListView) findViewById(R.id.list);

        //Crear Adapter con la fuente de noticias
        adapter = new NoticiasFavoritosListAdapter(this, noticiasFavoritosList, hssClientSingleton);

        listView.setAdapter(adapter);

        pDialog = new ProgressDialog(this);
        // Mostrar dialogo de cargando
        pDialog.setMessage("Cargando Noticias...");
        // Shown before the request is sent; both listeners call hidePDialog, so it closes on
        // success or failure.
        pDialog.show();

        // convirtiendo resultado json en Bean
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing, so the dialog closes even when the JSON does not have the
                // expected shape.
                hidePDialog();

                JSONArray noticias;
                try {

                    // Expects {data:{objects:[...]}}; a missing key throws JSONException and
                    // nothing is added.
                    noticias = response.getJSONObject("data").getJSONArray("objects");

                    // Recorriendo noticias datos de cada noticia
                    for (int i = 0; i < noticias.length(); i++) {

                        String id = noticias.getJSONObject(i).getString("_id");
                        String titulo = noticias.getJSONObject(i).getString("cont_name");
                        String subtitulo = noticias.getJSONObject(i).getString("noti_descripcion");
                        // Here noti_imagen is required: an item without it throws JSONException,
                        // which ends the loop but keeps the items already added.
                        String nombreImagen = noticias.getJSONObject(i).getJSONObject("noti_imagen").getString("_id");
                        // Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss[.f] form; any other
                        // _date text throws IllegalArgumentException, which is not a JSONException
                        // and so is not caught here.
                        Timestamp timestamp = Timestamp.valueOf(noticias.getJSONObject(i).getString("_date"));
                        //obtener la fecha de publicación
                        Util utiles = new Util();
                        String fechaPublicacion = "Publicado el " + utiles.getDateFromTimestamp(timestamp);
                        String thumbnailName = nombreImagen;

                        //Crear objeto Noticias y agregarlo a la lista
                        NoticiasFavoritos item = new NoticiasFavoritos(id, titulo, subtitulo, thumbnailName, fechaPublicacion);

                        // Agregar en la lista
                        noticiasFavoritosList.add(item);

                    }

                } catch (JSONException e) {
                }

                // Reached after the loop or after a JSONException, so the adapter is notified of
                // whatever was added before a failure.
                Log.d("respuestaApi", response.toString());

                // notifica a la lista agregado de items
                adapter.notifyDataSetChanged();


            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                hidePDialog();

            }
        };

        //crear json con filtros
        JSONObject rawpost = new JSONObject();
        // Builds {filters:[],facets:[],fields:[],sorts:{_date:{order:desc}}}, which applies no
        // filtering and orders the newest news first.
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
            Log.d("json raw", rawpost.toString());
        } catch (JSONException e) {
        }

        //solicitar api
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);

    }

    /**
     * Dismisses a dialog that is still showing when the activity is destroyed before a response
     * arrives, so its window is not left on a finished activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hidePDialog();
    }

    /**
     * Clears the field after dismissing, so later calls from the other listener or from onDestroy
     * do nothing.
     */
    private void hidePDialog() {
        if (pDialog != null) {
            pDialog.dismiss();
            pDialog = null;
        }
    }


}
