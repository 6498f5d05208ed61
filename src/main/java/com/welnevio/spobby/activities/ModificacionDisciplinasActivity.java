/*
 * Loads the list of sports disciplines, lets the user star or unstar each one, saves the choice to
 * the user's account and then opens the country screen. On creation the activity copies the API
 * settings from ApiSingleton. cargarListaDisciplinas posts a search for every discipline sorted by
 * term_name and fills DisciplinasSingleton, starting with the disciplines already in the user's
 * rel_userdisciplinas relation marked as selected. DisciplinasRowAdapter shows one row per
 * discipline name, and each tap flips that name's selected flag in the same singleton. The save
 * button copies the selection into UserSingleton's relations and empties the country and entity
 * relations. sendUserFiltersToApi then posts all relations, and an OK reply replaces this activity
 * with ModificacionPaisesActivity.
 */
package com.welnevio.spobby.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ModificacionDisciplinasActivity extends DrawerActivity{

    private static final String TAG = ModificacionDisciplinasActivity.class.getSimpleName();
    private ListView listView;
    /**
     * Stays null until the first OK list response, which builds a new adapter each time.
     */
    private DisciplinasRowAdapter adapter;
    private LayoutInflater inflater;
    /**
     * These four values are filled in onCreate and passed to HssClientSingleton.getInstance on
     * every request, so they must be set before cargarListaDisciplinas or sendUserFiltersToApi
     * runs.
     */
    public String apikey;
    public String apisid;
    public String host;
    public String app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modificacion_disciplinas_layout);
        //Agrego flecha atras
        super.mostrarAtrasMenu();


        // This block comes before cargarListaDisciplinas below, because that call builds the API
        // client from host, app, apikey and apisid.
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        host = apiSingleton.getHost();
        app = apiSingleton.getApp();
        apikey = apiSingleton.getApikey();
        apisid = apiSingleton.getApisid();


        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Bold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Thin.ttf");

        //seteo de fuentes
        TextView disciplinas_titulo = (TextView) findViewById(R.id.disciplinas_titulo);
        disciplinas_titulo.setTypeface(raleway_extra_bold);
        TextView disciplinas_explicacion = (TextView) findViewById(R.id.disciplinas_explicacion);
        disciplinas_explicacion.setTypeface(raleway_thin);


        Button boton_guardar_modificaciones  = (Button) findViewById(R.id.boton_guardar_modificaciones);
        boton_guardar_modificaciones.setTypeface(raleway_bold);

        listView = (ListView)findViewById(R.id.ListView1);
        // This only starts the request. The ListView gets its adapter later, in the response
        // callback.
        cargarListaDisciplinas();

        // The save handler reads the current selection from DisciplinasSingleton. It always makes
        // sure the rel_userentes and rel_userpaises keys exist. It sends the relations only when
        // at least one discipline is selected.
        View.OnClickListener goToPais= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean eligioOpcion = false;
                UserSingleton userSingleton = UserSingleton.getInstance(getApplicationContext());
                DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();

                // When the user already has an entity relation, its array goes to
                // EntidadesSingleton as both last-selected lists. When it is missing, an empty one
                // is created so the key exists from here on.
                if (userSingleton.getRelations().has("rel_userentes")){
                    try {
                        EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();
                        entidadesSingleton.setLastSelecteds(userSingleton.getRelations().getJSONArray("rel_userentes"));
                        entidadesSingleton.setOthersLastSelecteds(userSingleton.getRelations().getJSONArray("rel_userentes"));

                    } catch (JSONException e) {
                    }
                }else{
                    // se crean los filtros del usuario
                    JSONArray entesJSONArray = new JSONArray();
                    userSingleton.setRelationFilter("rel_userentes", entesJSONArray);
                    userSingleton.showDataLog();
                }

                // Same handling for countries: the existing array goes to PaisesSingleton, or an
                // empty relation is created.
                if (userSingleton.getRelations().has("rel_userpaises")){
                    try {
                        PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();
                        paisesSingleton.setLastSelecteds(userSingleton.getRelations().getJSONArray("rel_userpaises"));
                    } catch (JSONException e) {
                    }
                }else{
                    // se crean los filtros del usuario
                    JSONArray paisesJSONArray = new JSONArray();
                    userSingleton.setRelationFilter("rel_userpaises", paisesJSONArray);
                    userSingleton.showDataLog();
                }

                // Example: with two starred disciplines the length is 2, so their array becomes
                // rel_userdisciplinas and the request is sent. With none starred, only the toast
                // is shown, but the relation keys created above remain in UserSingleton.
                if (disciplinasSingleton.getSelectedDisciplinas().length() > 0 ){
                    eligioOpcion = true;
                    userSingleton.setRelationFilter("rel_userdisciplinas", disciplinasSingleton.getSelectedDisciplinas());
                    userSingleton.showDataLog();


                    // reseteo de seleccion de paises y entes
                    JSONArray paisesJSONArray = new JSONArray();
                    userSingleton.setRelationFilter("rel_userpaises", paisesJSONArray);
                    userSingleton.showDataLog();
                    JSONArray entesJSONArray = new JSONArray();
                    userSingleton.setRelationFilter("rel_userentes", entesJSONArray);
                    userSingleton.showDataLog();
                }


                // eligioOpcion becomes true only inside the branch above, so it is the same test
                // as a non-empty selection.
                if (eligioOpcion){
                    sendUserFiltersToApi(userSingleton.getId(), userSingleton.getRelations());
                } else {
                    Toast toast = Toast.makeText(getApplicationContext(),"Elegir al menos una disciplina",Toast.LENGTH_LONG);
                    toast.show();
                }

            }

        };
        boton_guardar_modificaciones.setOnClickListener(goToPais);



    }



    /**
     * Posts a search for all disciplines, stores each one in DisciplinasSingleton with its
     * pre-selected flag, and then binds a new DisciplinasRowAdapter to the list.
     */
    public void cargarListaDisciplinas(){

        listView = (ListView)findViewById(R.id.ListView1);

        // The modal covers the list until the response arrives; it is hidden on any result or on
        // a network error.
        mostrarModal("Cargando Lista");

        // These are final so the response callback can use them. Selection state lives in these
        // shared singletons, not in this activity.
        final DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();
        final UserSingleton userSingleton = UserSingleton.getInstance(this);
        //llamada a la api
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(),host,app,apikey,apisid);


        // The path is sent as is after the client's base URL, and the same combined URL is logged
        // below.
        String path = String.valueOf("cms/content/search/disciplinas/cachemode:Off/pagemode:All/objectfields:list/");

        Log.d("Disciplinas requestUrl", hssClientSingleton.getUrlBaseApi()+path);

        //response de api
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    Log.d("result", response.getString("result"));
                    // Only an "OK" result fills the list; any other result just hides the modal.
                    if (response.getString("result").equals("OK")) {
                        ocultarModal();


                        Log.d("Disciplinas responseApi", response.toString());

                        // An OK reply must carry data.objects. Each object is read for its _id and
                        // term_name.
                        JSONArray disciplinas = response.getJSONObject("data").getJSONArray("objects");
                        JSONObject disciplina;

                        // Each item has its own try block, so an object missing _id or term_name
                        // is logged and skipped while the rest still load.
                        for (int i = 0; i < disciplinas.length(); i++) {
                            try {
                                disciplina = disciplinas.getJSONObject(i);
                                // A discipline starts selected when its _id is already in the
                                // user's rel_userdisciplinas relation. This is how saved choices
                                // show as starred when the screen opens.
                                if (userSingleton.ifInArray("rel_userdisciplinas",disciplina.getString("_id"))){
                                    disciplinasSingleton.setDisciplina(disciplina.getString("_id"), disciplina.getString("term_name"), true);
                                } else {
                                    disciplinasSingleton.setDisciplina(disciplina.getString("_id"), disciplina.getString("term_name"), false);
                                }
                            } catch (JSONException e) {
                                Log.d(TAG, "error al setear las disciplinas");
                            }
                        }
                        // The adapter gets the discipline names from getAllDisciplinasArray, and
                        // each call replaces the previous adapter on the ListView.
                        adapter = new DisciplinasRowAdapter(getApplicationContext(), disciplinasSingleton.getAllDisciplinasArray());
                        listView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        Log.d("lista de disciplinas", disciplinasSingleton.getAllDisciplinasArray().toString());
                        Log.d("Disciplinas data", disciplinasSingleton.getDisciplinasJsonArray().toString());
                    } else {
                        ocultarModal();
                    }
                } catch (JSONException e) {

                }
            }
        };

        // After a network error the modal is hidden and the list keeps whatever adapter it had,
        // which is none on first load.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", String.valueOf(error));
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                ocultarModal();
            }
        };


        // PARAMETROS
        JSONObject comprobacion_param = new JSONObject();
        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();


        try {
            orden.put("order", "asc");
            campo.put("term_name", orden);
            comprobacion_param.put("filters", filters);
            comprobacion_param.put("facets", facets);
            comprobacion_param.put("fields", fields);
            comprobacion_param.put("sorts", campo);
            Log.d("Disciplinas requestJson", comprobacion_param.toString());
        } catch (JSONException e) {

        }

        //hacemos la request
        hssClientSingleton.RequestApiPost(path, comprobacion_param, responseListener, errorListener);

    }

    public void ocultarBotonModificaciones(){
        Button boton_guardar_modificaciones  = (Button) findViewById(R.id.boton_guardar_modificaciones);
        boton_guardar_modificaciones.setVisibility(View.GONE);
    }
    public void mostrarBotonModificaciones(){
        Button boton_guardar_modificaciones  = (Button) findViewById(R.id.boton_guardar_modificaciones);
        boton_guardar_modificaciones.setVisibility(View.VISIBLE);
    }


    /**
     * Shows the overlay with the given message and makes the main layout non-clickable.
     * ocultarModal undoes both, so every request path must reach ocultarModal to unblock the
     * screen.
     */
    public void mostrarModal(String mensaje){
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");
        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);
        texto_modal.setTypeface(raleway_regular); //seteo de fuente
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);
        LinearLayout principal = (LinearLayout) findViewById(R.id.principal);
        // Only the principal container loses clickability. Children with their own listeners, such
        // as the rows, are not changed by this call.
        principal.setClickable(false);
    }

    public void ocultarModal(){
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);
        LinearLayout principal = (LinearLayout) findViewById(R.id.principal);
        principal.setClickable(true);
    }

    /**
     * Posts the user's whole relations object to the account update endpoint for user_id. On an OK
     * result it moves on to country selection.
     */
    public void sendUserFiltersToApi(String user_id, JSONObject user_relations){
        mostrarModal("Guardando Configuraciones");

        //peticion a la api
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(this.getApplicationContext(),host,app,apikey,apisid);

        String path = String.valueOf("users/accounts/update/"+user_id);

        Log.d("Update requestJson", user_relations.toString());
        // This is the same object that UserSingleton returned, so the body holds the relations as
        // they are at the moment the request is built.
        final JSONObject request_data = user_relations;
        Log.d("Update requestUrl", hssClientSingleton.getUrlBaseApi()+path);

        //response de api
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Update responseApi", response.toString());
                // The modal is hidden before the result is checked. Any reply unblocks the screen,
                // and a non-OK reply leaves the user here with no message.
                ocultarModal();
                try {
                    if (response.getString("result").equals("OK")) {
                        Log.d("user/accounts/update/", "API response: " + response.toString());
                        // finish removes this activity from the back stack, so Back from the
                        // country screen does not return here.
                        startActivity(new Intent(ModificacionDisciplinasActivity.this, ModificacionPaisesActivity.class));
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

        //hacemos la request
        hssClientSingleton.RequestApiPost(path, request_data, responseListener, errorListener);
    }


    //Adaptador para crear al listView
    class DisciplinasRowAdapter extends BaseAdapter {

        Context context;
        ArrayList<DisciplinasRow> disciplinasList;

        /**
         * Turns each entry of the names array into a DisciplinasRow. An entry whose getString
         * throws is skipped, so the row count can be lower than the array length.
         */
        DisciplinasRowAdapter(Context c, JSONArray disciplinasArray) {
            context = c;
            disciplinasList = new ArrayList<>();
            for (int i = 0; i < disciplinasArray.length(); i++){
                try {
                    disciplinasList.add(new DisciplinasRow(disciplinasArray.getString(i)));
                } catch (JSONException e) {

                }
            }
        }

        /**
         * This only empties the backing list. The ListView redraws only after notifyDataSetChanged
         * is called.
         */
        public void clearData() {
            disciplinasList.clear();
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
            // The row position doubles as its id, because the rows have no stable numeric key.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            //agarraria cada contenedor de row
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = layoutInflater.inflate(R.layout.disciplinas_row_layout, viewGroup, false);
            final TextView tituloDisciplinas = (TextView) row.findViewById(R.id.texto);

            //seteo de fuentes
            final Typeface raleway_light = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Light.ttf");
            tituloDisciplinas.setTypeface(raleway_light);

            final DisciplinasRow temp = disciplinasList.get(i);
            tituloDisciplinas.setText(temp.nombre);

            final DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();
            final ImageView estrellita = (ImageView) row.findViewById(R.id.estrellita);
            // Selection is looked up by discipline name, not _id. Two disciplines with the same
            // term_name would share one selected flag.
            if (disciplinasSingleton.ifSelected(temp.nombre)){
                estrellita.setImageResource(R.drawable.favoritos_on);
            }


            //Listener al cliquear una disciplina
            View.OnClickListener marcar = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The name is read back from the row's TextView, which holds temp.nombre, so
                    // the toggle uses the same key as the lookup above.
                    String nombreItem = String.valueOf(tituloDisciplinas.getText());
                    disciplinasSingleton.showDataLog();
                    // Tapping flips the state. For example, an unselected row gets the on star and
                    // is set selected, and a second tap sets the off star and unselects it.
                    // getSelectedDisciplinas is what the save button later checks for length.
                    if (!disciplinasSingleton.ifSelected(nombreItem)){ // viendo que no este repetido
                        estrellita.setImageResource(R.drawable.favoritos_on); //cambiando estrella seleccionada
                        disciplinasSingleton.setSelected(tituloDisciplinas.getText().toString(), true);
                    } else {
                        estrellita.setImageResource(R.drawable.favoritos_off); //cambiando estrella no seleccionada
                        disciplinasSingleton.setSelected(tituloDisciplinas.getText().toString(), false);
                    }
                    Log.d("SelectedDisciplinas", disciplinasSingleton.getSelectedDisciplinas().toString());
                }
            };
            LinearLayout item_disciplina = (LinearLayout) row.findViewById(R.id.item_disciplina);
            item_disciplina.setOnClickListener(marcar);

            return row;
        }
    } // fin de la clase


    /**
     * Holds one list row's data, which is just the discipline name shown in the row and used as
     * the selection key.
     */
    class DisciplinasRow {
        String nombre;

        DisciplinasRow(String nombre){
            this.nombre = nombre;
        }
    }

} // fin de la clase ModificacionDisciplinasActivity
