/*
 * Shows a list of entities fetched from the API, limited to those related to "comite-olimpico",
 * and lets the user star or unstar each one, with the choice kept in EntidadesSingleton. onCreate
 * reads API settings, builds the list with its header and footer, sets fonts and listeners, then
 * calls cargarListaEntidades, which posts a search request and fills the list when the reply
 * arrives. If the search returns no entities, the screen goes straight to OtrasEntidadesActivity.
 * Pressing the advance button stores the selected entities as the user's "rel_userentes" relation
 * and posts all relations to the account update endpoint; an "OK" reply moves on to
 * OtrasEntidadesActivity. Both requests show an overlay through mostrarModal, and their listeners
 * hide it with ocultarModal.
 */
package com.welnevio.spobby.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.welnevio.common.ApiSingleton;
import com.welnevio.common.HssClientSingleton;
import com.welnevio.common.UserSingleton;
import com.welnevio.spobby.DisciplinasSingleton;
import com.welnevio.spobby.EntidadesSingleton;
import com.welnevio.spobby.PaisesSingleton;
import com.welnevio.spobby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CopEntidadesActivity extends AppCompatActivity {

    /**
     * Used as the log tag for Volley errors and for entries that fail to parse.
     */
    private static final String TAG = CopEntidadesActivity.class.getSimpleName();
    /**
     * These four API settings are copied from ApiSingleton in onCreate, and each request method
     * passes them to HssClientSingleton.getInstance.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    ListView entidadesCopList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clubes_entidades_layout);

        //--- inicializar variables de api request
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        // The settings must be read before cargarListaEntidades runs, because it uses them to get
        // the client.
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        //---- tipografías de textos según elementos
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Thin.ttf");

        // Each id array is paired with one typeface in the loops below, so adding an id to an
        // array also gives that view the array's font.
        int[] textosExtraBold = {R.id.clubes_entidades_titulo};
        int[] botonesBold = {R.id.boton_avanzar};
        int[] textosThin = {R.id.clubes_entidades_explicacion};


        entidadesCopList = (ListView) findViewById(R.id.ListView2);
        View header = getLayoutInflater().inflate(R.layout.clubes_entidades_header_layout, null);
        View footer = getLayoutInflater().inflate(R.layout.clubes_entidades_footer_layout, null);

        TextView clubes_entidades_titulo = (TextView) header.findViewById(R.id.clubes_entidades_titulo);
        clubes_entidades_titulo.setText(R.string.title_cop_entes);

        TextView clubes_entidades_explicacion = (TextView) header.findViewById(R.id.clubes_entidades_explicacion);
        clubes_entidades_explicacion.setText(R.string.subtitle_cop_entes);

        // Passing false as isSelectable makes the header and footer unclickable. The header still
        // takes list position 0, so adapter positions are shifted by one; onItemClick reads the
        // row's text rather than its position, so the offset does not matter there.
        entidadesCopList.addHeaderView(header, null, false);
        entidadesCopList.addFooterView(footer, null, false);

        // The request is asynchronous. The list gets its adapter only when the response listener
        // runs, so it stays empty until then.
        cargarListaEntidades();


        TextView textosExtraBoldViewBlock[] = new TextView[textosExtraBold.length];
        Button botonesBoldViewBlock[] = new Button[botonesBold.length];
        TextView textosThinViewBlock[] =  new TextView[textosThin.length];

        int i;
        for(i=0; i<textosExtraBold.length; i++){
            textosExtraBoldViewBlock[i] = (TextView)findViewById(textosExtraBold[i]);
            textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }
        for(i=0; i<botonesBold.length; i++){
            botonesBoldViewBlock[i] = (Button)findViewById(botonesBold[i]);
            botonesBoldViewBlock[i].setTypeface(raleway_bold);
        }
        for(i=0; i<textosThin.length; i++){
            textosThinViewBlock[i] = (TextView)findViewById(textosThin[i]);
            textosThinViewBlock[i].setTypeface(raleway_thin);
        }


        View.OnClickListener goToHome = new View.OnClickListener (){
            public void onClick(View v){
                // The flag turns true only when at least one entity is selected. The relation is
                // stored and the update is sent only in that case; otherwise a toast asks for a
                // choice.
                Boolean eligioOpcion = false;

                UserSingleton userSingleton = UserSingleton.getInstance(getApplicationContext());
                EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();

                if(entidadesSingleton.getSelectedEntidades().length() > 0) {
                    eligioOpcion = true;
                    // The selected entities become the "rel_userentes" entry of the user's
                    // relations, and that relations object is what sendUserFiltersToApi posts at
                    // the next step.
                    userSingleton.setRelationFilter("rel_userentes", entidadesSingleton.getSelectedEntidades());
                    userSingleton.showDataLog();
                }

               if(eligioOpcion){
                    sendUserFiltersToApi(userSingleton.getId(), userSingleton.getRelations());

                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Elegir al menos una entidad", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        };

        final Button boton_avanzar = (Button) findViewById(R.id.boton_avanzar);
        boton_avanzar.setOnClickListener(goToHome);


        /* -------------------------- On item select -------------------------- */

        entidadesCopList.setOnItemClickListener (new AdapterView.OnItemClickListener() {

            // Toggles one row: an unselected name is marked selected and its star switches on, and
            // a selected name is cleared and its star switches off. Selection is keyed by the
            // displayed name, which is the same text getView uses to decide whether a star starts
            // on.
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

                // textViewEntidad and texto both look up R.id.texto in the same row, so they refer
                // to the same view.
                TextView textViewEntidad = (TextView) view.findViewById(R.id.texto);
                EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();

                ImageView estrellita = (ImageView) view.findViewById(R.id.estrellita);
                TextView texto = (TextView) view.findViewById(R.id.texto);
                String nombreItem = String.valueOf(texto.getText());

                if (!entidadesSingleton.ifSelected(nombreItem)) {
                    estrellita.setImageResource(R.drawable.favoritos_on);
                    entidadesSingleton.setSelected(textViewEntidad.getText().toString(), true);
                } else {
                    estrellita.setImageResource(R.drawable.favoritos_off);
                    entidadesSingleton.setSelected(textViewEntidad.getText().toString(), false);
                }
            }

        });
   }

    public void cargarListaEntidades(){
        // The overlay stays visible, with the list set non-clickable, until one of the two
        // listeners below calls ocultarModal.
        mostrarModal("Cargando Lista");

        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);

        // This path is relative to the client's base URL, which is why the log joins getUrlBaseApi
        // with it.
        final String requestUrl = "cms/content/search/entes/cachemode:Off/pagemode:All/objectfields:list/";

        Log.d("copEntes requestUrl", hssClientSingleton.getUrlBaseApi() +  requestUrl);

        JSONObject rawpost = new JSONObject();
        JSONObject filtersbool = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();

        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();

        UserSingleton userSingleton = UserSingleton.getInstance(this);

        DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();
        // A discipline filter is built only when the user already has a "rel_userdisciplinas"
        // relation and at least one discipline is selected.
        if((userSingleton.getRelations().has("rel_userdisciplinas")) && (disciplinasSingleton.getSelectedDisciplinas().length() > 0)){
            JSONObject filterDisciplinas = new JSONObject();
            try {
                JSONArray termsDisciplinas = disciplinasSingleton.getSelectedDisciplinas();
                filterDisciplinas.put("filter", "rel_entedisciplinas");
                filterDisciplinas.put("terms", termsDisciplinas);
                filters.put(filterDisciplinas);
            } catch (JSONException e) {
            }
        }

        PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();
        // A country filter is built only when the user's relations contain "rel_entepaises" and at
        // least one country is selected.
        if((userSingleton.getRelations().has("rel_entepaises")) && ( paisesSingleton.getSelectedPaises().length() > 0)){
            JSONObject filterPaises = new JSONObject();
            try {
                JSONArray termsPaises = paisesSingleton.getSelectedPaises();
                filterPaises.put("filter", "rel_paisentes");
                filterPaises.put("terms", termsPaises);
                filters.put(filterPaises);
            } catch (JSONException e) {
            }
        }
        JSONArray and = new JSONArray();
        JSONObject filterCop = new JSONObject();

        // filters
        try {
            // Builds a single "and" clause, giving filtersbool =
            // {"and":[{"filter":"rel_entesentes","terms":["comite-olimpico"]}]}.
            JSONArray termsCop = new JSONArray();
            termsCop.put("comite-olimpico");
            filterCop.put("filter", "rel_entesentes");
            filterCop.put("terms", termsCop);
            and.put(filterCop);
            filtersbool.put("and", and);

        } catch (JSONException e) {
        }
        //Sort
        try {
            // Gives sorts = {"term_name":{"order":"asc"}}, so results come back in ascending order
            // of name.
            orden.put("order", "asc");
            campo.put("term_name", orden);
        } catch (JSONException e) {
        }

        // The body is {filtersbool, facets: [], fields: [], sorts}. A JSONException here is
        // swallowed, so the request still goes out with whatever keys were added before it.
        try {
            rawpost.put("filtersbool", filtersbool);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);

            Log.d("CopEntes requestJson", rawpost.toString());

        } catch (JSONException e) {}

        // Response Listener
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Only an "OK" result fills the list; any other result just hides the overlay.
                    if(response.getString("result").equals("OK"))
                    {
                        ocultarModal();
                        Log.d("copEntes responseApi", response.toString());

                        // Expects the entities under data.objects. If either key is missing, a
                        // JSONException is thrown and caught below, and the overlay has already
                        // been hidden at that point.
                        JSONArray entidades = response.getJSONObject("data").getJSONArray("objects");
                        if(entidades.length() > 0){

                            EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();

                            for(int i = 0; i < entidades.length(); i++){
                                try {
                                    JSONObject entidad = entidades.getJSONObject(i);
                                    // Each object supplies its "_id" and "term_name". An entry
                                    // missing either key is logged and skipped, and the remaining
                                    // entries are still added.
                                    entidadesSingleton.setEntidad(entidad.getString("_id"), entidad.getString("term_name"), false, true);

                                } catch (JSONException e) {
                                    Log.d(TAG, "error al setear las entidades");
                                }
                            }
                            // The adapter builds its rows from getAllEntidadesArray, and reads
                            // each element as the displayed name string.
                            entidadesCopList.setAdapter(new EntidadesRowAdapter(getApplication(), entidadesSingleton.getAllEntidadesArray()));
                            entidadesSingleton.setLastSelecteds(entidadesSingleton.getAllEntidadesArray());
                        }
                        else{
                            // When there are no entities, this screen is skipped. finish removes
                            // it from the back stack, so pressing back does not return here.
                            Intent i = new Intent(CopEntidadesActivity.this, OtrasEntidadesActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        ocultarModal();
                    }
                }catch (JSONException e1) {}
            }
        };
        // Error Listeners
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // On a network error only the overlay is hidden. The list keeps no adapter and
                // stays empty.
                ocultarModal();
            }
        };

        hssClientSingleton.RequestApiPost(requestUrl, rawpost, responseListener, errorListener);
    }


    public void sendUserFiltersToApi(String user_id, JSONObject user_relations){

        mostrarModal("Guardando Configuraciones");
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);

        // The user id is appended to the update path, and the user's relations object is posted as
        // the body.
        String updatePersonaUrl = "users/accounts/update/" + user_id;
        Log.d("Update requestJson", user_relations.toString());
        Log.d("Update requestUrl", hssClientSingleton.getUrlBaseApi() + updatePersonaUrl);

        // Response Listener
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The overlay is hidden before the result is checked, so it closes for every
                // reply. Only "OK" moves on; any other result leaves the user on this screen
                // without a message.
                ocultarModal();
                try {
                    if(response.getString("result").equals("OK"))
                    {
                        Log.d("Update responseApi", response.toString());

                        Intent i = new Intent(CopEntidadesActivity.this, OtrasEntidadesActivity.class);
                        startActivity(i);
                        finish();

                    }
                }catch (JSONException e) {}
            }
        };
        // Error Listeners
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };
        hssClientSingleton.RequestApiPost(updatePersonaUrl, user_relations, responseListener, errorListener);

    }

    /**
     * Holds only the display name. That name is also the key used for selection lookups.
     */
    class EntidadesRow {
        String nombre;

        EntidadesRow(String nombre) {
            this.nombre = nombre;
        }
    }


    class EntidadesRowAdapter extends BaseAdapter {
        Context context;
        ArrayList<EntidadesRow> entidadesList;

        /**
         * Each element is read with getString. An element that getString rejects is skipped, so
         * the row count can be lower than the array length.
         */
        EntidadesRowAdapter(Context c, JSONArray clubesEntidadesArray) {
            context = c;
            entidadesList = new ArrayList<EntidadesRow>();
            for(int i = 0; i < clubesEntidadesArray.length(); i++){
                try {
                    entidadesList.add(new EntidadesRow(clubesEntidadesArray.getString(i)));
                } catch (JSONException e) {}
            }
        }

        @Override
        public int getCount() {
            return entidadesList.size();
        }

        @Override
        public Object getItem(int position) {
            return entidadesList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the position itself as the id, because rows have no other identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, and convertView is ignored, so no earlier
            // star state carries over from a recycled row.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.disciplinas_row_layout, parent, false);

            TextView tituloEntidades = (TextView)row.findViewById(R.id.texto);


            Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");

            tituloEntidades.setTypeface(raleway_light);

            EntidadesRow temp = entidadesList.get(position);
            tituloEntidades.setText(temp.nombre);

            EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();

            ImageView estrellita = (ImageView)row.findViewById(R.id.estrellita);

            // The star is switched on only for selected names. Unselected rows keep the drawable
            // set in the layout.
            if(entidadesSingleton.ifSelected(temp.nombre)){
                estrellita.setImageResource(R.drawable.favoritos_on);
            }

            return row;
        }
    }

    /**
     * Sets the overlay text, shows the overlay, and marks the list non-clickable. ocultarModal
     * reverses both, and every request path calls it at the end.
     */
    public void mostrarModal(String mensaje) {
        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);

        ListView listView = (ListView) findViewById(R.id.ListView2);
        listView.setClickable(false);
    }

    /**
     * Hides the overlay and makes the list clickable again. It is called from both the success and
     * the error listener of each request.
     */
    public void ocultarModal(){
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);

        ListView listView = (ListView) findViewById(R.id.ListView2);
        listView.setClickable(true);
    }
}
