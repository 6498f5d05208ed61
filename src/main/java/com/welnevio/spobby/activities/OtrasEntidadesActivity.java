/*
 * Shows a list of entities and lets the user star the ones they follow, then saves that choice to
 * their account. onCreate adds a header and footer to the ListView and calls cargarListaEntidades,
 * which posts a search built from the user's selected disciplines and countries, stores each
 * result in EntidadesSingleton and fills the list through OtrasEntidadesRowAdapter. Taps on a row
 * toggle that entity's selection in EntidadesSingleton. The advance button copies the selection
 * into the user's relations in UserSingleton and calls sendUserFiltersToApi, which updates the
 * account and opens HomexActivity. Both requests show the modal overlay until their response
 * arrives.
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

public class OtrasEntidadesActivity extends AppCompatActivity{

    /**
     * Connection settings from ApiSingleton, read in onCreate before either request method can
     * run.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;
    private static final String TAG = OtrasEntidadesActivity.class.getSimpleName();

    /**
     * The ListView that receives the header, the footer and later the adapter. It is also looked
     * up again by id in mostrarModal and ocultarModal.
     */
    ListView entidadesList;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otras_entidades_layout);

        ApiSingleton as = ApiSingleton.getInstance();
        host = as.getHost();
        app = as.getApp();
        apikey = as.getApikey();
        apisid =  as.getApisid();

        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Thin.ttf");

        int[] textosExtraBold = {R.id.clubes_entidades_titulo};
        int[] botonesBold = {R.id.boton_avanzar};
        int[] textosThin = {R.id.clubes_entidades_explicacion};

        // se genera la lista de items usando el archivo de layout customizado
        entidadesList = (ListView)findViewById(R.id.ListView3);

        // The header and footer are inflated with no parent and added to the list as its first and
        // last rows.
        View header = getLayoutInflater().inflate(R.layout.clubes_entidades_header_layout, null);
        View footer = getLayoutInflater().inflate(R.layout.clubes_entidades_footer_layout, null);

        TextView clubes_entidades_titulo = (TextView) header.findViewById(R.id.clubes_entidades_titulo);
        clubes_entidades_titulo.setText(R.string.title_other_entes);

        TextView clubes_entidades_explicacion = (TextView) header.findViewById(R.id.clubes_entidades_explicacion);
        clubes_entidades_explicacion.setText(R.string.subtitle_other_entes);

        // Passing false for isSelectable keeps taps on the header and footer from reaching the
        // item click listener. Both views are added here, before the adapter is set in the
        // response listener.
        entidadesList.addHeaderView(header, null, false);
        entidadesList.addFooterView(footer, null, false);

        // The request runs asynchronously, so the list stays empty until the response listener
        // sets the adapter.
        cargarListaEntidades();

        TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
        Button[] botonesBoldViewBlock = new Button[botonesBold.length];
        TextView[] textosThinViewBlock = new TextView[textosThin.length];

        for (int i = 0; i < textosExtraBold.length; i++) {
            textosExtraBoldViewBlock[i] = (TextView)findViewById(textosExtraBold[i]);
            textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }

        for (int i = 0; i < botonesBold.length; i++) {
            botonesBoldViewBlock[i] = (Button)findViewById(botonesBold[i]);
            botonesBoldViewBlock[i].setTypeface(raleway_bold);
        }

        for (int i = 0; i < textosThin.length; i++) {
            textosThinViewBlock[i] = (TextView)findViewById(textosThin[i]);
            textosThinViewBlock[i].setTypeface(raleway_thin);
        }


        // ir a siguiente
        View.OnClickListener goToHome = new View.OnClickListener() {
            public void onClick(View v) {
                // despues de seleccionar entidades se va a home

                Boolean eligioOpcion = false;

                UserSingleton us = UserSingleton.getInstance(getApplicationContext());
                EntidadesSingleton es = EntidadesSingleton.getInstance();


                String filterEntidades;
                JSONArray idList;

                //Relations
                if ( es.getSelectedEntidades().length() > 0)  {
                    eligioOpcion = true;
                    filterEntidades = "rel_userentes";
                    idList = es.getSelectedEntidades();
                    us.setRelationFilter(filterEntidades, idList);
                    us.showDataLog();
                }

                // With nothing starred, eligioOpcion stays false, so no request is made and a
                // toast asks for at least one entity.
                if(eligioOpcion) {
                    sendUserFiltersToApi(us.getId(), us.getRelations());
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(), "Elegir al menos una entidad", Toast.LENGTH_LONG);
                    toast.show();
                }


            }
        };

        Button boton_avanzar = (Button) findViewById(R.id.boton_avanzar);
        boton_avanzar.setOnClickListener(goToHome);


        // custom_list_view
        entidadesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View view, int i, long l) {

                TextView textViewEntidad = (TextView) view.findViewById(R.id.texto);

                EntidadesSingleton es = EntidadesSingleton.getInstance();
                ImageView estrellita = (ImageView) view.findViewById(R.id.estrellita);
                TextView texto = (TextView) view.findViewById(R.id.texto);

                String nombreItem = String.valueOf(texto.getText());
                if(!es.ifSelected(nombreItem)){
                    estrellita.setImageResource(R.drawable.favoritos_on);
                    es.setSelected(textViewEntidad.getText().toString(), true);

                }else{
                    estrellita.setImageResource(R.drawable.favoritos_off);
                    es.setSelected(textViewEntidad.getText().toString(), false);
                }
            }
        });
    }

    /**
     * Builds and posts the entity search. Optional filters come from the user's selected
     * disciplines and countries, a fixed exclusion is always added, and the results are sorted by
     * term_name ascending. The response fills EntidadesSingleton and the list adapter.
     */
    public void cargarListaEntidades(){

        mostrarModal("Cargando Lista");

        HssClientSingleton hc = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);

        String requestUrl = "cms/content/search/entes/cachemode:Off/pagemode:All/objectfields:list/";
        requestUrl = String.valueOf(requestUrl);

        Log.d("otrosEntes requestUrl", hc.getUrlBaseApi() + requestUrl);

        JSONObject rawpost = new JSONObject();
        JSONObject filtersbool = new JSONObject();
        JSONArray  filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields =  new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();

// obtenemos las singletons para armar el filtro según las preferencias del usuario
        UserSingleton us = UserSingleton.getInstance(this);
        DisciplinasSingleton ds = DisciplinasSingleton.getInstance();

        // armar este filtro si hay algún filtro aplicado
        if(  us.getRelations().has("rel_userdisciplinas") && ds.getSelectedDisciplinas().length() > 0 ){
            JSONArray termsDisciplinas;
            JSONObject filterDisciplinas = new JSONObject();
            try {
                termsDisciplinas =  ds.getSelectedDisciplinas();
                filterDisciplinas.put("filter", "rel_entedisciplinas");
                filterDisciplinas.put("terms", termsDisciplinas);
                filters.put(filterDisciplinas);
            } catch ( JSONException e) {

            }
        }

        PaisesSingleton ps = PaisesSingleton.getInstance();

        // armar este filtro si hay algún filtro aplicado
        if(  us.getRelations().has("rel_entepaises") && ps.getSelectedPaises().length() > 0 ){

            JSONArray termsPaises;
            JSONObject filterPaises = new JSONObject();
            try {
                termsPaises =  ps.getSelectedPaises();
                filterPaises.put("filter", "rel_paisentes");
                filterPaises.put("terms", termsPaises);
                filters.put(filterPaises);

            } catch ( JSONException e) {

            }
        }


        // excluir las entidades relacionadas con "comite-olimpico"
        JSONArray not = new JSONArray();
        JSONObject filterCop = new JSONObject();
        try {
            JSONArray termsCop = new JSONArray();
            termsCop.put("comite-olimpico");
            filterCop.put("filter", "rel_entesentes");
            filterCop.put("terms", termsCop);
            not.put(filterCop);
            filtersbool.put("not", not);

        } catch ( JSONException e) {

        }

        // With only a discipline filter, the body becomes
        // {"filters":[{"filter":"rel_entedisciplinas","terms":[…]}],"filtersbool":{"not":[…]},"facets":[],"fields":[],"sorts":{"term_name":{"order":"asc"}}}.
        // facets and fields are always sent as empty arrays.
        try {
            orden.put("order", "asc");
            campo.put("term_name", orden);

            rawpost.put("filters", filters);
            rawpost.put("filtersbool", filtersbool);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);

            Log.d("otrosEntes requestJson", rawpost.toString());
        }catch ( JSONException e ) {

        }


        // Set up the new post request
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Display the response
                try {

                    // Every branch here, including the JSONException catch, hides the modal. The
                    // list stays clickable again whatever the response is.
                    if (response.getString("result").equals("OK")) {

                        ocultarModal();

                        Log.d("otrosEntes responseApi", response.toString());
                        JSONArray entidades = response.getJSONObject("data").getJSONArray("objects");
                        if(  entidades.length() > 0 ){
                            EntidadesSingleton es = EntidadesSingleton.getInstance();

                            // Each object is stored by its "_id" and "term_name" with both flags
                            // false. An object missing either key is logged and skipped, and the
                            // rest are still stored.
                            for(int i = 0;  i < entidades.length(); i++)
                                try {
                                    JSONObject entidad = entidades.getJSONObject(i);
                                    es.setEntidad(entidad.getString("_id"), entidad.getString("term_name"), false, false );
                                } catch (JSONException e) {
                                    Log.d(TAG, "error al setear las entidades");
                                }

                            // The adapter takes the names from es.getOtherEntidadesArray(), not
                            // straight from this response, so its contents depend on what
                            // EntidadesSingleton keeps.
                            entidadesList.setAdapter(new OtrasEntidadesRowAdapter(getApplication(), es.getOtherEntidadesArray()));

                        }else{
                            Intent i = new Intent(OtrasEntidadesActivity.this, HomexActivity.class);
                            startActivity(i);
                            finish();
                        }
                    } else {
                        ocultarModal();
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    ocultarModal();
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Display the error
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };



        hc.RequestApiPost(requestUrl, rawpost, responseListener, errorListener);




    }


    /**
     * Posts the user's relations object as the body of the account update for user_id. On an OK
     * result it opens HomexActivity and closes this screen. Any other result, or an error, leaves
     * the user here with the modal hidden so they can try again.
     */
    public void sendUserFiltersToApi( String user_id, final JSONObject user_relations){

        mostrarModal("Guardando Configuraciones");

        HssClientSingleton hc = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        String requestUrl = "users/accounts/update/";
        requestUrl += user_id;
        requestUrl = String.valueOf(requestUrl);

        Log.d("Update requestUrl", hc.getUrlBaseApi() + requestUrl);
        Log.d("Update requestJson", user_relations.toString());


        // Set up the new post request
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Display the response

                ocultarModal();
                try{

                    if(response.getString("result").equals("OK")){
                        Log.d("Update responseApi", response.toString());

                        Intent i = new Intent(OtrasEntidadesActivity.this, HomexActivity.class);
                        startActivity(i);
                        finish();

                    }

                }catch(JSONException e){
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Display the error
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };

        hc.RequestApiPost(requestUrl, user_relations, responseListener, errorListener);


    }
    /**
     * Holds one list row's display name, which is also the key used for the selection lookups in
     * EntidadesSingleton.
     */
    class EntidadesRow {

        String nombre;

        EntidadesRow(String nombre) {
            this.nombre = nombre;
        }
    }

    /**
     * Shows the overlay text and makes the entity ListView non-clickable while a request is in
     * flight. ocultarModal reverses both changes.
     */
    public void mostrarModal(String mensaje){
        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);

        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);

        ListView listView = (ListView) findViewById(R.id.ListView3);
        listView.setClickable(false);

    }

    public void ocultarModal(){
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.ListView3);
        listView.setClickable(true);
    }

    // adapter para armar la custom list view
    class OtrasEntidadesRowAdapter extends BaseAdapter {
        ArrayList<EntidadesRow> entidadesList;
        Context context;

        OtrasEntidadesRowAdapter(Context c, JSONArray clubesEntidadesArray) {
            context = c;
            entidadesList = new ArrayList<EntidadesRow>();

            // An element that getString cannot read is skipped, so getCount can be smaller than
            // the array's length.
            for (int i = 0; i < clubesEntidadesArray.length(); i++) {
                try {
                    entidadesList.add(new EntidadesRow(clubesEntidadesArray.getString(i)));
                } catch (JSONException e) {

                }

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
            // The position is used as the id, because the rows carry no other identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.disciplinas_row_layout, parent, false);
            TextView tituloEntidades = (TextView) row.findViewById(R.id.texto);
            Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
            tituloEntidades.setTypeface(raleway_light);

            EntidadesRow temp = entidadesList.get(position);

            tituloEntidades.setText(temp.nombre);

            EntidadesSingleton es = EntidadesSingleton.getInstance();
            ImageView estrellita = (ImageView) row.findViewById(R.id.estrellita);

            // Only the on state is set here; unselected rows keep the star image from the inflated
            // layout.
            if(es.ifSelected(temp.nombre)){
                estrellita.setImageResource(R.drawable.favoritos_on);
            }
            return row;
        }

    }

}
