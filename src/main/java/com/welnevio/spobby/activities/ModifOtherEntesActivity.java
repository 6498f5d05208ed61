/*
 * Lets the user pick clubs and other entities from a server search and save that choice to their
 * account. onCreate copies API credentials from ApiSingleton, then cargarListaEntidades posts a
 * search built from the disciplines and countries selected in their singletons and loads the reply
 * into EntidadesSingleton. EntidadesRowAdapter draws the names that singleton returns, and each
 * row's star toggles selection in that same singleton, so the list, the rows and the save button
 * share state only through it. Saving copies the selection into UserSingleton's "rel_userentes"
 * relation and posts the user's relations to the account update endpoint, closing the screen on an
 * OK result.
 */
package com.welnevio.spobby.activities;

import android.content.Context;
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

public class ModifOtherEntesActivity extends DrawerActivity {
    private static final String TAG = ModifOtherEntesActivity.class.getSimpleName();
    private LayoutInflater inflater;
    private ListView entidadesList;
    /**
     * Created only when a search returns at least one entity; until then the list has no adapter
     * and shows nothing.
     */
    private EntidadesRowAdapter adapter;
    /**
     * Set in cargarListaEntidades; the response handler fills it, and the rows and save button
     * reach the same instance through getInstance.
     */
    public EntidadesSingleton entidadesSingleton;
    public UserSingleton userSingleton;

    /**
     * Copied from ApiSingleton in onCreate; both requests pass these four values to
     * HssClientSingleton.getInstance.
     */
    public String host;
    public String app;
    public String apikey;
    public String apisid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.modif_otherentes_layout);


        super.mostrarAtrasMenu();




        // These fields must be set before cargarListaEntidades runs below, since it builds its
        // client from them.
        ApiSingleton apiSingleton = ApiSingleton.getInstance();
        this.host = apiSingleton.getHost();
        this.app = apiSingleton.getApp();
        this.apikey = apiSingleton.getApikey();
        this.apisid = apiSingleton.getApisid();



        Typeface raleway_extra_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-ExtraBold.ttf");
        Typeface raleway_bold = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Bold.ttf");
        Typeface raleway_thin = Typeface.createFromAsset(getAssets(), "fonts/Raleway-Thin.ttf");

        TextView entidades_titulo = (TextView) findViewById(R.id.entidades_titulo);
        entidades_titulo.setTypeface(raleway_extra_bold);

        TextView entidades_explicacion = (TextView) findViewById(R.id.entidades_explicacion);
        entidades_explicacion.setTypeface(raleway_thin);

        Button boton_guardar_modificaciones = (Button) findViewById(R.id.boton_guardar_modificaciones);
        boton_guardar_modificaciones.setTypeface(raleway_bold);


        entidadesList = ((ListView) findViewById(R.id.ListView1));

        // Starts an asynchronous search; the list stays empty until the reply arrives, and the
        // modal it shows is hidden by the listeners.
        cargarListaEntidades();


        View.OnClickListener goToBack = new View.OnClickListener() {
            public void onClick(View v) {
                // Stays false unless at least one entity is selected; with no selection only a
                // toast appears and nothing is sent.
                Boolean eligioOpcion = false;

                /*** USER ***/
                UserSingleton userSingleton = UserSingleton.getInstance(getApplicationContext());


                /*** ENTIDADES ****/
                EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();
                if(entidadesSingleton.getSelectedEntidades().length() > 0){
                    eligioOpcion = true;
                    // Stores the selected entity array in the user's relations under
                    // "rel_userentes" before those relations are sent below.
                    userSingleton.setRelationFilter("rel_userentes", entidadesSingleton.getSelectedEntidades());
                    userSingleton.showDataLog();
                }

                if(eligioOpcion){
                    // On an OK reply the update listener finishes this activity; on an error it
                    // only hides the modal, so the user can press save again.
                    sendUserFiltersToApi(userSingleton.getId(),userSingleton.getRelations());
                }else{
                    Toast toast = Toast.makeText(getApplicationContext(),"Elegir al menos un club/entidad",Toast.LENGTH_LONG);
                    toast.show();
                }
            }};
        boton_guardar_modificaciones.setOnClickListener(goToBack);


    }




    /**
     * Builds a search body, posts it, and fills the list from the reply. With one discipline and
     * no countries selected the body is {filters:[{filter:rel_entedisciplinas,terms:[...]}],
     * filtersbool:{not:[{filter:rel_entesentes,terms:[comite-olimpico]}]}, facets:[], fields:[],
     * sorts:{term_name:{order:asc}}}.
     */
    public void cargarListaEntidades(){
        this.mostrarModal("Cargando Lista");

        this.entidadesSingleton = EntidadesSingleton.getInstance();
        this.userSingleton = UserSingleton.getInstance(ModifOtherEntesActivity.this);

        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);

        // Path relative to the client's base URL; the log line below joins getUrlBaseApi with it
        // to show the full address.
        final String requestUrl = String.valueOf("cms/content/search/entes/cachemode:Off/pagemode:All/objectfields:list/");
        Log.d("Entidades requestUrl", hssClientSingleton.getUrlBaseApi()+requestUrl);

        /***** FILTROS *****/
        JSONObject rawpost = new JSONObject();
        // Sent as filtersbool; its only key, "not", holds one rule on the rel_entesentes relation
        // with the term comite-olimpico.
        JSONObject filtersbool = new JSONObject();

        JSONArray filters = new JSONArray();
        JSONArray facets = new JSONArray();
        JSONArray fields = new JSONArray();
        JSONObject campo = new JSONObject();
        JSONObject orden = new JSONObject();


        //FILTER DISCIPLINAS
        DisciplinasSingleton disciplinasSingleton = DisciplinasSingleton.getInstance();
        // A filter entry is added only for a non-empty selection, so with nothing selected in
        // either singleton filters is sent as an empty array.
        if(disciplinasSingleton.getSelectedDisciplinas().length() > 0){
            JSONObject filterDisciplinas = new JSONObject();
            try {
                JSONArray termsDisciplinas = disciplinasSingleton.getSelectedDisciplinas();
                filterDisciplinas.put("filter", "rel_entedisciplinas");
                filterDisciplinas.put("terms", termsDisciplinas);

                filters.put(filterDisciplinas);
            } catch (JSONException e) {
            }
        }

        //FILTER PAISES
        PaisesSingleton paisesSingleton = PaisesSingleton.getInstance();
        // Same pattern for countries; when both selections exist, the two entries sit side by side
        // in filters.
        if(paisesSingleton.getSelectedPaises().length() > 0){
            JSONObject filterPaises = new JSONObject();

            try {
                JSONArray termsPaises = paisesSingleton.getSelectedPaises();
                filterPaises.put("filter", "rel_paisentes");
                filterPaises.put("terms", termsPaises);

                filters.put(filterPaises);
            } catch (JSONException e) {
            }


        }


        //FILTERBOOL
        JSONArray not = new JSONArray();
        JSONObject filterCop = new JSONObject();

        try {
            JSONArray termsCop = new JSONArray();
            termsCop.put("comite-olimpico");

            filterCop.put("filter", "rel_entesentes");
            filterCop.put("terms", termsCop);

            not.put(filterCop);

            filtersbool.put("not", not);
        } catch (JSONException e) {
        }






        try {
            // Requests the results sorted by term_name in ascending order.
            orden.put("order","asc");
            campo.put("term_name",orden);

            rawpost.put("filters", filters);
            rawpost.put("filtersbool", filtersbool);
            rawpost.put("facets", facets);
            rawpost.put("fields", fields);
            rawpost.put("sorts", campo);

            Log.d("Entidades requestJson", rawpost.toString());

        } catch (JSONException e) {
        }


        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d("result",response.getString("result"));
                    // Only an "OK" result fills the list; any other result just hides the modal.
                    if (response.getString("result").equals("OK")){
                        ocultarModal();

                        Log.d("Entidades responseApi", response.toString());


                        // Reads data.objects; if either key is missing a JSONException is caught
                        // below, and the modal has already been hidden above.
                        JSONArray entidades = response.getJSONObject("data").getJSONArray("objects");
                        if(entidades.length() > 0){
                            for(int i = 0; i < entidades.length(); i++){
                                try {
                                    JSONObject entidad = entidades.getJSONObject(i);
                                    // Each entity is registered by _id and term_name, but
                                    // selection afterwards is keyed by term_name, the same text
                                    // the rows display and pass to setSelected.
                                    entidadesSingleton.setEntidad(entidad.getString("_id"),entidad.getString("term_name"), false, false);
                                    // Re-marks names that ifInOthersLastSelecteds reports as
                                    // chosen before, so an earlier choice appears starred when
                                    // rows are drawn.
                                    if(entidadesSingleton.ifInOthersLastSelecteds(entidad.getString("term_name"))){
                                        entidadesSingleton.setSelected(entidad.getString("term_name"), true);
                                    }
                                } catch (JSONException e) {
                                    // A malformed entry is skipped on its own; the rest of the
                                    // loop and the adapter setup still run.
                                    Log.d(TAG, "error al setear los entidades Cop");
                                }
                            }

                            // The adapter copies the names once, so later changes to the
                            // singleton's entity list are not shown until a new adapter is set;
                            // selection state, by contrast, is read live in getView.
                            adapter = new EntidadesRowAdapter(getApplication(), entidadesSingleton.getOtherEntidadesArray());
                            entidadesList.setAdapter(adapter);
                            adapter.notifyDataSetChanged();

                        }else{
                            // An OK reply with zero objects closes the screen and returns to the
                            // previous one instead of showing an empty list.
                            finish();//Termina esta actividad y se va a la anterior
                        }
                    }else{
                        ocultarModal();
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
                // Errors only hide the modal; the list stays empty and the request is not retried.
                ocultarModal();
            }
        };

        hssClientSingleton.RequestApiPost(requestUrl, rawpost, responseListener, errorListener);
    }


    /**
     * Looks the button up on each call instead of keeping a reference; GONE also frees its space
     * in the layout, unlike INVISIBLE.
     */
    public void ocultarBotonModificaciones(){
        Button boton_guardar_modificaciones = (Button) findViewById(R.id.boton_guardar_modificaciones);
        boton_guardar_modificaciones.setVisibility(View.GONE);
    }
    public void mostrarBotonModificaciones(){
        Button boton_guardar_modificaciones = (Button) findViewById(R.id.boton_guardar_modificaciones);
        boton_guardar_modificaciones.setVisibility(View.VISIBLE);
    }










    /**
     * Posts the whole relations object, not only the entity selection, to users/accounts/update/
     * followed by user_id. The modal is hidden on any reply before its result is checked; only an
     * OK result finishes the activity, so any other result leaves the user on this screen with the
     * selection intact.
     */
    public void sendUserFiltersToApi(String user_id,JSONObject user_relations){

        this.mostrarModal("Guardando Configuraciones");
        HssClientSingleton hssClientSingleton = HssClientSingleton.getInstance(getApplicationContext(), host, app, apikey, apisid);

        // user_id is appended as-is, so the path ends with whatever getId returned.
        final String requestUrl = String.valueOf("users/accounts/update/" + user_id);

        Log.d("Update requestJson", user_relations.toString());
        Log.d("Update requestUrl", hssClientSingleton.getUrlBaseApi()+requestUrl);

        // GUARDO USUARIO
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("Update responseApi", response.toString());
                ocultarModal();

                try {
                    Log.d("result",response.getString("result"));
                    if (response.getString("result").equals("OK")){
                        Log.d("user/accounts/update/", "API response: " + response.toString());
                        finish();//Termina esta actividad y se va a la anterior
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

        // user_relations is sent as the request body, and the same object was logged above as the
        // update JSON.
        hssClientSingleton.RequestApiPost(requestUrl, user_relations, responseListener, errorListener);
    }



    /**
     * Shows the overlay with the given text and marks the main layout non-clickable; the success
     * and error listeners of each request call ocultarModal, which reverses both changes.
     */
    public void mostrarModal(String mensaje){
        // The font is loaded from assets on each call rather than cached.
        Typeface raleway_regular = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Regular.ttf");

        TextView texto_modal = (TextView) findViewById(R.id.texto_modal);
        texto_modal.setText(mensaje);
        texto_modal.setTypeface(raleway_regular);

        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.VISIBLE);

        LinearLayout principal = (LinearLayout) findViewById(R.id.principal);
        principal.setClickable(false);
    }
    /**
     * Undoes mostrarModal: hides the overlay and makes the main layout clickable again.
     */
    public void ocultarModal(){
        LinearLayout custom_modal = (LinearLayout) findViewById(R.id.custom_modal);
        custom_modal.setVisibility(View.GONE);

        LinearLayout principal = (LinearLayout) findViewById(R.id.principal);
        principal.setClickable(true);
    }








    /**
     * Holds one displayed name; that name also serves as the selection key in EntidadesSingleton.
     */
    class EntidadesRow{
        String nombre;

        EntidadesRow(String nombre ) {
            this.nombre = nombre;
        }
    }








    class EntidadesRowAdapter  extends BaseAdapter {
        ArrayList<EntidadesRow> entidadesList;
        Context context;
        /**
         * Copies each string of the given array into a row; an element that getString rejects is
         * skipped, so positions follow only the entries it could read.
         */
        EntidadesRowAdapter(Context c, JSONArray entidadesArray) {
            context = c;
            entidadesList = new ArrayList<EntidadesRow>();
            for(int i = 0; i < entidadesArray.length(); i++){
                try {
                    entidadesList.add(new EntidadesRow(entidadesArray.getString(i)));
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
            // The position serves as the id, since rows carry no other identifier.
            return position;
        }


        /**
         * Builds a new row from disciplinas_row_layout on each call; the star keeps the layout's
         * default image unless the name is already selected in the singleton, in which case it
         * shows favoritos_on.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row = inflater.inflate(R.layout.disciplinas_row_layout, parent, false);

            final TextView tituloEntidades = (TextView) row.findViewById(R.id.texto);
            Typeface raleway_light = Typeface.createFromAsset(getAssets(),"fonts/Raleway-Light.ttf");
            tituloEntidades.setTypeface(raleway_light);

            EntidadesRow temp = entidadesList.get(position);

            tituloEntidades.setText(temp.nombre);

            final EntidadesSingleton entidadesSingleton = EntidadesSingleton.getInstance();
            final ImageView estrellita = (ImageView) row.findViewById(R.id.estrellita);

            //SETEO SI ESTA SELECCIONADO CON UN SAVE ANTERIOR
            if (entidadesSingleton.ifSelected(temp.nombre)){
                estrellita.setImageResource(R.drawable.favoritos_on);
            }

            // Toggles selection by the row's displayed text: an unselected name becomes selected
            // and gets the on star, while a selected one is cleared and gets the off star. Tapping
            // an unstarred name therefore adds it to getSelectedEntidades, which lets the save
            // button's length check pass.
            View.OnClickListener marcar = new View.OnClickListener() {
                public void onClick(View v) {
                    // Reads the name back from the TextView, which holds temp.nombre, so it
                    // matches the key set by the response handler.
                    String nombreItem = String.valueOf(tituloEntidades.getText());
                    Log.d("nombre itemclick", nombreItem);
                    entidadesSingleton.showDataLog();
                    Log.d("ifSelected", entidadesSingleton.ifSelected(nombreItem).toString());

                    //si no es seleccionado
                    if (!entidadesSingleton.ifSelected(nombreItem)){
                        Log.d("onclick", "entre");
                        estrellita.setImageResource(R.drawable.favoritos_on);
                        entidadesSingleton.setSelected(tituloEntidades.getText().toString(),true);
                        //sino, si ya habia sido seleccionado, deseleccionarlo
                    }else{
                        estrellita.setImageResource(R.drawable.favoritos_off);
                        entidadesSingleton.setSelected(tituloEntidades.getText().toString(),false);
                    }
                    Log.d("SelectedEntidades", entidadesSingleton.getSelectedEntidades().toString());
                }};
                // The whole row item receives the tap, not only the star image.
                LinearLayout item_entidad = (LinearLayout) row.findViewById(R.id.item_disciplina);
            item_entidad.setOnClickListener(marcar);

            return row;
        }
    }
}
