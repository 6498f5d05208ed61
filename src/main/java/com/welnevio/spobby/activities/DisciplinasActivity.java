/*
 * Loads a list of disciplines from the content API, shows them in a ListView with a star per row,
 * and lets the user star several of them before moving on to PaisActivity. The current selection
 * lives in DisciplinasSingleton and is looked up by the displayed name: row clicks toggle it, and
 * the adapter reads it when drawing each row. The advance button needs at least one starred
 * discipline. It copies the selection into UserSingleton's relations, along with empty country and
 * entity relations, and then posts those relations to the account update endpoint. PaisActivity
 * opens only once that post answers OK. mostrarModal and ocultarModal bracket each request by
 * showing and hiding an overlay.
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
import com.welnevio.spobby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where the user stars one or more disciplines, saves them as the user's
 * rel_userdisciplinas relation, then moves on to PaisActivity.
 */
public class DisciplinasActivity extends AppCompatActivity {

    /**
     * Tag for this class's debug and Volley log lines.
     */
    private static final String TAG = DisciplinasActivity.class.getSimpleName();

    Button boton_avanzar;
    ListView disciplinasList;

    /**
     * Copied from ApiSingleton in onCreate before cargarListaDisciplinas runs, because both
     * request methods pass these four values to HssClientSingleton.getInstance.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.disciplinas_layout);

        // These must be read before cargarListaDisciplinas is called further down, or the client
        // would be built with null connection values.
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();


        //Define Raleway fonts
        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Bold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(),
                "fonts/Raleway-Thin.ttf");

        //Items with ExtraBold font
        int[] textosExtraBold = {R.id.disciplinas_titulo};
        //Items with Bold font
        int[] botonesBold = {R.id.boton_avanzar};
        //Items with Thin font
        int[] textosThin = {R.id.disciplinas_explicacion};

        disciplinasList = (ListView) findViewById(R.id.ListView1);
        View header = getLayoutInflater().inflate(R.layout.disciplinas_header_layout, null);
        View footer = getLayoutInflater().inflate(R.layout.disciplinas_footer_layout, null);
        // The header and footer are added as non-selectable views, and before any adapter is set.
        // They shift item positions by one, but the click handler reads the name from the clicked
        // row's text view, so the offset does not matter.
        disciplinasList.addHeaderView(header, null, false);
        disciplinasList.addFooterView(footer, null, false);

        // The request is asynchronous, so until its response arrives the list shows only the
        // header and footer.
        cargarListaDisciplinas();

        TextView[] textosExtraBoldViewBlock = new TextView[textosExtraBold.length];
        Button[] botonesBoldViewBlock = new Button[botonesBold.length];
        TextView[] textosThinViewBlock = new TextView[textosThin.length];

        int i;

        // Each loop looks up every id in its array and applies the matching typeface, so another
        // view gets a font just by adding its id to the array.
        for (i = 0; i < textosExtraBold.length; i++) {
            textosExtraBoldViewBlock[i] = (TextView) findViewById(textosExtraBold[i]);
            textosExtraBoldViewBlock[i].setTypeface(raleway_extra_bold);
        }

        for (i = 0; i < botonesBold.length; i++) {
            botonesBoldViewBlock[i] = (Button) findViewById(botonesBold[i]);
            botonesBoldViewBlock[i].setTypeface(raleway_bold);
        }

        for (i = 0; i < textosThin.length; i++) {
            textosThinViewBlock[i] = (TextView) findViewById(textosThin[i]);
            textosThinViewBlock[i].setTypeface(raleway_thin);
        }

        View.OnClickListener goToPais = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Boolean eligioOpcion = false;

                UserSingleton userSingleton = UserSingleton.getInstance(getApplicationContext());
                DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();

                // The selection must be non-empty. Otherwise nothing is saved and the toast below
                // is shown.
                if (disciplinasSingleton.getSelectedDisciplinas().length() > 0) {

                    eligioOpcion = true;

                    userSingleton.setRelationFilter("rel_userdisciplinas", disciplinasSingleton.getSelectedDisciplinas());
                    userSingleton.showDataLog();

                    //Si Elige Disciplinas, manda vacia la relacion pais y entes
                    JSONArray paisesJSONArray = new JSONArray();
                    userSingleton.setRelationFilter("rel_userpaises", paisesJSONArray);
                    userSingleton.showDataLog();

                    JSONArray entesJSONArray = new JSONArray();
                    userSingleton.setRelationFilter("rel_userentes", entesJSONArray);
                    userSingleton.showDataLog();

                }

                if (eligioOpcion) {

                    // The whole relations object goes in one update. Moving to PaisActivity waits
                    // for the response, so this click itself does not navigate.
                    sendUserFiltersToApi(userSingleton.getId(), userSingleton.getRelations());

                }
                // Reached only when no discipline is starred, so the user stays on this screen.
                if (eligioOpcion == false) {
                    Toast toast = Toast.makeText(getApplicationContext(), "Elegir al menos una disciplina", Toast.LENGTH_LONG);
                    toast.show();
                }

            }
        };

        Button boton_avanzar = (Button) findViewById(R.id.boton_avanzar);
        boton_avanzar.setOnClickListener(goToPais);

        disciplinasList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> av, View view, int i, long l) {

                // Both this view and texto point at the same R.id.texto view. The selection is
                // keyed by its text, not by list position.
                TextView textViewDisciplina = (TextView) view.findViewById(R.id.texto);
                DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();
                ImageView estrellita = (ImageView) view.findViewById(R.id.estrellita);
                TextView texto = (TextView) view.findViewById(R.id.texto);
                String nombreItem = String.valueOf(texto.getText());

                //Guarda selected en el Singleton

                if (!disciplinasSingleton.ifSelected(nombreItem)) {

                    estrellita.setImageResource(R.drawable.favoritos_on);
                    disciplinasSingleton.setSelected(textViewDisciplina.getText().toString(), true);

                } else {

                    estrellita.setImageResource(R.drawable.favoritos_off);
                    disciplinasSingleton.setSelected(textViewDisciplina.getText().toString(), false);
                }
            }
        });


    }

    public void cargarListaDisciplinas() {
        //LLamo al Rest

        mostrarModal("Cargando Lista");

        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        // The search asks for every page of disciplines, with caching off and the list field set.
        String path = String.valueOf("cms/content/search/disciplinas/cachemode:Off/pagemode:All/objectfields:list/");
        Log.d("disciplinas requestUrl", hssClientSingleton.getUrlBaseApi() + path);

        // The body it builds is
        // {"filters":[],"facets":[],"fields":[],"sorts":{"term_name":{"order":"asc"}}}, so results
        // come back sorted by name in ascending order.
        JSONObject rawpost = new JSONObject();

        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();
        // org.json's put throws only for a null key or a non-finite number, and neither occurs
        // with these string keys and values.
        try {
            orden.put("order", "asc");
            campo.put("term_name", orden);
            rawpost.put("filters", filters);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);

            Log.d("disciplinas requestJson", rawpost.toString());
        } catch (JSONException e) {
        }

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                try {
                    // Only an OK result fills the list.
                    if (response.getString("result").equals("OK")) {

                        ocultarModal();
                        Log.d("disciplinas responseApi", response.toString());

                        // Each object in data.objects gives an _id and a term_name, stored as
                        // unselected. An entry that fails to parse is logged and skipped, and the
                        // rest still load.
                        JSONArray disciplinas = response.getJSONObject("data").getJSONArray("objects");

                        DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();

                        for (int i = 0; i < disciplinas.length(); i++) {

                            JSONObject disciplina;

                            try {
                                disciplina = disciplinas.getJSONObject(i);
                                disciplinasSingleton.setDisciplina(disciplina.getString("_id"), disciplina.getString("term_name"), false);

                            } catch (JSONException e) {
                                Log.d(TAG, "error al setear las disciplinas");
                            }

                        }

                        // The adapter takes the names from getAllDisciplinasArray and keeps its
                        // own copy, so it must be built only after the loop above has filled the
                        // singleton.
                        disciplinasList.setAdapter(new DisciplinasRowAdapter(getApplication(), disciplinasSingleton.getAllDisciplinasArray()));

                    } else {
                        ocultarModal();
                    }
                } catch(JSONException e){}


            }
        };

        // On a network or HTTP error the overlay is hidden and no adapter is set, so the list
        // stays empty.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();

            }
        };

        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);

    }

    /**
     * Posts the relations object as the body to users/accounts/update/<id>. For example, user_id
     * "42" gives the path users/accounts/update/42.
     */
    public void sendUserFiltersToApi(String user_id, JSONObject user_relations) {

        mostrarModal("Guardando Configuraciones");

        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);
        String path = String.valueOf("users/accounts/update/" + user_id);
        Log.d("Update requestUrl", hssClientSingleton.getUrlBaseApi() + path);
        Log.d("Update requestJson", user_relations.toString());

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                // The overlay is hidden before the result is checked, so it closes whether or not
                // the update succeeded.
                ocultarModal();

                try {
                    // Any result other than OK leaves the user on this screen with no message.
                    if (response.getString("result").equals("OK")) {

                        Log.d("Update responseApi", response.toString());

                        Intent i = new Intent(DisciplinasActivity.this, PaisActivity.class);
                        startActivity(i);
                        // Finishing removes this screen, so Back from PaisActivity does not
                        // return here.
                        finish();
                    }
                } catch (JSONException e) {
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());

                ocultarModal();

            }
        };

        hssClientSingleton.RequestApiPost(path, user_relations, responseListener, errorListener);

    }

    /**
     * A row holds only the discipline name. Selection state is not stored here but read from
     * DisciplinasSingleton.
     */
    class DisciplinasRow {
        String nombre;

        DisciplinasRow(String nombre) {
            this.nombre = nombre;
        }
    }

    /**
     * The row list is copied when the adapter is built, so later changes to the set of disciplines
     * in the singleton do not change the row count. The selection is read fresh on every getView
     * call.
     */
    class DisciplinasRowAdapter extends BaseAdapter {
        Context context;
        ArrayList<DisciplinasRow> disciplinasList;

        DisciplinasRowAdapter(Context c, JSONArray disciplinasArray) {
            context = c;
            disciplinasList = new ArrayList<DisciplinasRow>();
            // An entry that getString cannot read is skipped, so getCount can be smaller than the
            // source array's length.
            for (int i = 0; i < disciplinasArray.length(); i++) {
                try {
                    disciplinasList.add(new DisciplinasRow(disciplinasArray.getString(i)));
                } catch (JSONException e) {
                }
            }
        }

        @Override
        public int getCount() {

            return disciplinasList.size();
        }

        @Override
        public Object getItem(int position) {
            return disciplinasList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, because rows have no stable key of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is ignored. Each row
            // therefore starts from the layout's default star image.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.disciplinas_row_layout, parent, false);
            TextView tituloDisciplinas = (TextView) row.findViewById(R.id.texto);
            Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
            tituloDisciplinas.setTypeface(raleway_light);

            DisciplinasRow temp = disciplinasList.get(position);
            tituloDisciplinas.setText(temp.nombre);

            DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();
            ImageView estrellita = (ImageView) row.findViewById(R.id.estrellita);

            // Only the selected case is set here. An unselected row keeps the default image from
            // the freshly inflated layout.
            if (disciplinasSingleton.ifSelected(temp.nombre)) {
                estrellita.setImageResource(R.drawable.favoritos_on);
            }

            return row;
        }
    }

    /**
     * Shows the overlay with the given message and marks the list not clickable while a request
     * runs. Both request methods call this first, and ocultarModal reverses it in their response
     * and error listeners.
     */
    public void mostrarModal(String mensaje) {

        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);

        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);

        ListView listView = (ListView) findViewById(R.id.ListView1);
        listView.setClickable(false);

    }

    /**
     * Hides the overlay and makes the list clickable again. It runs on success, on a non-OK result
     * of the list load, and on errors.
     */
    public void ocultarModal() {

        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);

        ListView listView = (ListView) findViewById(R.id.ListView1);
        listView.setClickable(true);

    }

}
