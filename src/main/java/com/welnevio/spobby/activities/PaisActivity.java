/*
 * Keeps the chosen countries in the shared PaisesSingleton, which holds every loaded country and
 * whether it is selected. cargarListaPaises posts a CMS search that is sorted by name and narrowed
 * by the user's chosen disciplines, registers the results in that singleton, then attaches
 * PaisRowAdapter to draw them. Row taps toggle selection by the displayed name. The advance button
 * writes the selection into UserSingleton's relations and posts them with sendUserFiltersToApi. An
 * OK reply replaces the task with CopEntidadesActivity. A modal overlay covers the screen while
 * either request is running.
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
import com.welnevio.spobby.PaisesSingleton;
import com.welnevio.spobby.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Country picker. Loads countries from the CMS, lets the user star one or more, saves them as user
 * relations and moves on to CopEntidadesActivity.
 */
public class PaisActivity extends AppCompatActivity {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * These API settings are copied from ApiSingleton once in onCreate and passed to
     * HssClientSingleton.getInstance for every request.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;

    ListView paisList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Content View
        setContentView(R.layout.pais_layout);

        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();

        //Label Styles
        final Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Thin.ttf");

        //Labels
        final int[] textosExtraBold = new int[]{R.id.pais_titulo};
        int[] botonesBold = new int[]{R.id.boton_avanzar};
        int[] textosThin = new int[]{R.id.pais_explicacion};

        paisList = (ListView) findViewById(R.id.ListView1);

        // Header and footer are added with isSelectable false, so taps on them never reach
        // onItemClick.
        View header = getLayoutInflater().inflate(R.layout.pais_header_layout, null);
        View footer = getLayoutInflater().inflate(R.layout.pais_footer_layout, null);
        paisList.addHeaderView(header , null,false );
        paisList.addFooterView(footer, null, false);

        //llamada al servicio
        cargarListaPaises();

        // Aplicando fuentes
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

        //Evento para el boton avanzar
        View.OnClickListener goToClubesEntidades = new View.OnClickListener() {
            public void onClick(View v)
            {
                Boolean eligioOpcion = false;
                UserSingleton userSingleton = UserSingleton.getInstance(getApplicationContext());
                PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();

                // Moving on requires at least one starred country; otherwise a toast asks for one
                // and nothing is sent.
                if(paisesSingleton.getSelectedPaises().length() > 0)
                {
                    eligioOpcion = true;
                    userSingleton.setRelationFilter("rel_userpaises", paisesSingleton.getSelectedPaises());
                    userSingleton.showDataLog();

                    // Saving countries also sets rel_userentes to an empty JSON array, so entity
                    // choices start empty for the next screen.
                    JSONArray entesJSONArray = new JSONArray();
                    userSingleton.setRelationFilter("rel_userentes", entesJSONArray);
                    userSingleton.showDataLog();
                }

                if (eligioOpcion) {
                    // The full relations object is sent, not only the two keys set above.
                    sendUserFiltersToApi(userSingleton.getId(), userSingleton.getRelations());
                } else {

                    Toast toast = Toast.makeText(getApplicationContext(), "Elegir al menos un País", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        };

        Button boton_avanzar = (Button) findViewById(R.id.boton_avanzar);
        boton_avanzar.setOnClickListener(goToClubesEntidades);

        paisList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id)
            {
                // The row is identified by its displayed name text, not by position, so the header
                // offset in positions does not matter.
                TextView textViewPais = (TextView) v.findViewById(R.id.texto);
                PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();

                ImageView estrellita = (ImageView) v.findViewById(R.id.estrellita);

                TextView texto = (TextView) v.findViewById(R.id.texto);
                final String nombreItem = String.valueOf(texto.getText());
                Log.d("nombre itemclick",nombreItem);
                Log.d("ifSelected",paisesSingleton.ifSelected(nombreItem).toString());

                // Each tap flips the state: an unselected name is starred and marked selected, and
                // a selected one is unstarred and cleared.
                if(!paisesSingleton.ifSelected(nombreItem))
                {
                    estrellita.setImageResource(R.drawable.favoritos_on);
                    paisesSingleton.setSelected(textViewPais.getText().toString(), true);
                }
                else
                {
                    estrellita.setImageResource(R.drawable.favoritos_off);
                    paisesSingleton.setSelected(textViewPais.getText().toString(), false);
                }

                Log.d("SelectedPaises",paisesSingleton.getSelectedPaises().toString());
            }
        });

    }

    /**
     * Adds one PaisRow for each string in the given array; an entry that cannot be read as a
     * string is skipped, so getCount can be smaller than the array length.
     */
    class PaisRowAdapter extends BaseAdapter
    {
        Context context;
        ArrayList<PaisRow> paisList;

        PaisRowAdapter(Context c, JSONArray paisesArray)
        {
            context = c;
            paisList = new ArrayList<PaisRow>();

            for(int x = 0; x<paisesArray.length(); x++){
                try {
                    paisList.add(new PaisRow(paisesArray.getString(x)));
                }catch (JSONException e){

                }
            }

        }

        @Override
        public int getCount() {
            return paisList.size();
        }

        @Override
        public Object getItem(int position) {
            return paisList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row is inflated for every call and convertView is not reused. The star is set to
         * the on image only for selected names; other rows keep the layout's default image.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View row = inflater.inflate(R.layout.pais_row_layout, parent, false);

            TextView tituloPais = (TextView) row.findViewById(R.id.texto);
            // The font asset is loaded again for each row drawn.
            Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
            tituloPais.setTypeface(raleway_light);

            final PaisRow temp = paisList.get(position);
            tituloPais.setText(temp.nombre);

            PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();
            ImageView estrellita = (ImageView) row.findViewById(R.id.estrellita);

            if(paisesSingleton.ifSelected(temp.nombre))
            {
                estrellita.setImageResource(R.drawable.favoritos_on);
            }

            return row;
        }

    }

    class PaisRow
    {
        String nombre;

        PaisRow(String nombre)
        {
            this.nombre = nombre;
        }

    }

    /**
     * Shows the modal, builds a search path that returns all objects with caching off, and posts a
     * JSON body that is sorted and optionally filtered. The response listener hides the modal on
     * every path it handles.
     */
    public void cargarListaPaises(){

        mostrarModal("Cargando Lista");

        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(),
                host,
                app,
                apikey,
                apisid);

        StringBuilder endpoint = new StringBuilder();

        endpoint.append("cms/content/search/");
        endpoint.append("paises/");
        endpoint.append("cachemode:Off/");
        endpoint.append("pagemode:All/");
        endpoint.append("objectfields:list/");

        String path = String.valueOf(endpoint);

        // Para el resultado de llamadas a la API.
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    Log.d("result",response.getString("result"));
                    // Only a "result" of "OK" fills the list; any other result shows the server's
                    // "message" in a toast.
                    if(response.getString("result").equals("OK")){
                        ocultarModal();
                        Log.d(TAG, "API response: " + response.toString());
                        JSONObject data = response.getJSONObject("data");
                        JSONArray paises = response.getJSONObject("data").getJSONArray("objects");

                        // If no country comes back, the selection screen is skipped and the user
                        // goes straight to CopEntidadesActivity.
                        if(paises.length()>0)
                        {
                            PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();

                            for(int x = 0; x<paises.length(); x++)
                            {
                                try{
                                    JSONObject pais = paises.getJSONObject(x);
                                    // Each country is registered by its "_id" and "term_name" with
                                    // false as the third argument. A malformed entry is logged and
                                    // skipped, and the rest still load.
                                    paisesSingleton.setPais(pais.getString("_id"), pais.getString("term_name"),false);
                                }catch (JSONException e){
                                    Log.d(TAG, "error al setear los paises");
                                }
                            }

                            // The adapter is built only after every country is registered, from
                            // the singleton's full array rather than the raw response.
                            paisList.setAdapter(new PaisRowAdapter(getApplication(), paisesSingleton.getAllPaisesArray()));

                            Log.d("Paises data",paisesSingleton.getPaisesJsonArray().toString());
                        }
                        else
                        {
                            Intent i = new Intent(PaisActivity.this, CopEntidadesActivity.class);
                            // NEW_TASK together with CLEAR_TASK removes this activity from the
                            // back stack, so Back on the next screen does not return here.
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(i);
                        }

                    } else {
                        ocultarModal();
                        Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                }catch(JSONException e){
                    ocultarModal();
                }

            }
        };

        // Para el resultado de llamadas a la API.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };

        JSONObject rawpost = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();

        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();

        //preparar
        UserSingleton userSingleton = UserSingleton.getInstance(this);
        DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();
        // The discipline filter is added only when the user already has a rel_userdisciplinas
        // relation and at least one discipline is selected. For example, two selected disciplines
        // give one filter {"filter":"rel_paisdisciplinas","terms":[both]}; with none, "filters"
        // stays an empty array.
        if (userSingleton.getRelations().has("rel_userdisciplinas") && disciplinasSingleton.getSelectedDisciplinas().length() > 0) {
            JSONObject filterDisciplinas = new JSONObject();
            JSONArray termsDisciplinas;
            try {
                termsDisciplinas = disciplinasSingleton.getSelectedDisciplinas();
                filterDisciplinas.put("filter","rel_paisdisciplinas");
                filterDisciplinas.put("terms",termsDisciplinas);
                filters.put(filterDisciplinas);
            }catch (JSONException e){

            }
        }

        // The body ends up as
        // {"filters":[...],"facets":[],"fields":[],"sorts":{"term_name":{"order":"asc"}}}, so
        // countries come back in ascending name order.
        try {

            orden.put("order", "asc");
            campo.put("term_name",orden);

            rawpost.put("filters", filters);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);

            Log.d("json raw",rawpost.toString());

        }catch (JSONException e){

        }

        //Ejecutando el request
        hssClientSingleton.RequestApiPost(path, rawpost, responseListener, errorListener);

    }

    /**
     * Posts the user's whole relations object to users/accounts/update/ followed by the id; for
     * example, id "42" gives the path "users/accounts/update/42".
     */
    public void sendUserFiltersToApi(String user_id, JSONObject user_relations){

        mostrarModal("Guardando Configuraciones");

        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(),
                host,
                app,
                apikey,
                apisid);

        StringBuilder endpoint = new StringBuilder();
        endpoint.append("users/");
        endpoint.append("accounts/");
        endpoint.append("update/").append(user_id);
        String path = String.valueOf(endpoint);

        Log.d("Update requestJson", user_relations.toString());
        Log.d("Update requestUrl", hssClientSingleton.getUrlBaseApi()+path);

        // Para el resultado de llamadas a la API.
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Update responseApi",response.toString());
                // The modal is hidden before the result is checked, so a non-OK reply leaves the
                // user on this screen without a message.
                ocultarModal();
                try {

                    // Only an OK result moves on to CopEntidadesActivity, with the same
                    // task-clearing flags as the empty-list case.
                    if(response.getString("result").equals("OK")){
                        Log.d("user/accounts/update/", "API response: " + response.toString());
                        //pasar para la pantalla de CopEntidades
                        Intent i = new Intent(PaisActivity.this, CopEntidadesActivity.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(i);
                    }

                }catch(JSONException e){

                }
            }
        };

        // Para el resultado de llamadas a la API.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error){
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };

        //Ejecutando el request
        hssClientSingleton.RequestApiPost(path, user_relations, responseListener, errorListener);

    }

    /**
     * Shows the overlay with the given message and marks the list as not clickable; ocultarModal
     * reverses both, and every request path calls it once the reply or error arrives.
     */
    public void mostrarModal(String mensaje){
        // Cargando Modal
        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.ListView1);
        listView.setClickable(false);
    }

    public void ocultarModal(){
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);
        ListView listView = (ListView) findViewById(R.id.ListView1);
        listView.setClickable(true);
    }

}
