package com.welnevio.spobby;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store of entidades as JSON objects {id, descripcion, selected, comite}. It also
 * keeps id lists from the last profile edit: lastSelecteds, and othersLastSelecteds for the no COP
 * ones. getInstance creates it on first use.
 */
public class EntidadesSingleton {
    //Tag for log
    private static final String TAG = EntidadesSingleton.class.getSimpleName();

    //instance of this class
    public static EntidadesSingleton mInstance = null;

    //JsonArray with all entidades list
    public JSONArray entidadesJsonArray = new JSONArray();

    //JsonArray with all entidades updated list
    public JSONArray newEntidadesJsonArray = new JSONArray();

    //JsonArray with IDs of selected entidades on profile
    public JSONArray lastSelecteds = new JSONArray();

    //JsonArray with IDs of selected no COP entidades on profile
    public JSONArray othersLastSelecteds = new JSONArray();

    //constructor
    private EntidadesSingleton(){}

    //set and get functions

    //get singleton instance
    public static EntidadesSingleton getInstance(){
        if(mInstance == null){
            mInstance = new EntidadesSingleton();
        }
        return mInstance;
    }

    //lastSelecteds
    //set
    public void setLastSelecteds(JSONArray lastSelecteds){
        // Keeps the caller's array itself, not a copy.
        this.lastSelecteds = lastSelecteds;
    }

    //set
    public void setOthersLastSelecteds(JSONArray othersLastSelecteds){
        // Keeps the caller's array in the same way. ifInOthersLastSelecteds reads it.
        this.othersLastSelecteds = othersLastSelecteds;
    }

    //get
    public JSONArray getLastSelecteds(){
        return this.lastSelecteds;
    }

    //creates a entidad
    public void setEntidad(String id, String descripcion, Boolean selected, Boolean comite){
        //se declara una variable de respuesta
        JSONObject entidad = new JSONObject();
        // An existing id is updated in place and keeps its position, and a new id is appended.
        // Each verificador call rescans the whole list. A null selected or comite removes that
        // key.
        try {
            //verifica si la entidad existe en la lista entidadesJsonArray
            if(this.verificador(id).getBoolean("existe")){
                //actualiza el array a pesar que no cambie la descripcion
                //borra y vuelve a agregar la descripcion
                this.entidadesJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).remove("descripcion");
                this.entidadesJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).put("descripcion", descripcion);
                //borra y vuelve a agregar la propiedad selected
                this.entidadesJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).remove("selected");
                this.entidadesJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).put("selected", selected);
                //borra y vuelve a agregar la propiedad comite
                this.entidadesJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).remove("comite");
                this.entidadesJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).put("comite", comite);

            }else {
                //si no existe la agrega a la lista de entidades
                entidad.put("id",id);
                entidad.put("descripcion",descripcion);
                entidad.put("selected",selected);
                entidad.put("comite",comite);
                this.entidadesJsonArray.put(entidad);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    //revisa si la entidad ya esta en la lista de las entidades disponible
    public JSONObject verificador(String id){
        //devuelve un objeto de verificación con datos de existencia de la entidad en la lista de entidades
        JSONObject respuesta = new JSONObject();
        //se recorre la lista de entidades disponibles
        Boolean exist = false;
        // posicion is 0 both for the first entry and for no match, so read existe before it.
        // Duplicate ids resolve to the last match.
        int pos = 0;
        for(int i = 0; i<entidadesJsonArray.length(); i++){
            try {
                if(entidadesJsonArray.getJSONObject(i).getString("id").equals(id)){
                    //marca que lo encontró y almacena la posicion en el array json de entidades
                    exist = true;
                    pos = i;
                }
            } catch (JSONException e) {

            }
        }
        try {
            respuesta.put("existe",exist);
            respuesta.put("posicion",pos);
        } catch (JSONException e) {

        }
        return respuesta;
    }

    //devuelve el array de las entidades seleccionadas(con sus IDs)
    public JSONArray getSelectedEntidades(){
        //Array en donde se colocan los IDs de las entidades seleccionadas
        JSONArray selectedEntidades = new JSONArray();
        //se recorre la lista de entidades buscando las entidades seleccionadas
        for(int i = 0; i<entidadesJsonArray.length(); i++){
            // An entry missing id or selected is logged and skipped, and the scan continues.
            try {
                JSONObject entidad = entidadesJsonArray.getJSONObject(i);
                if(entidad.getBoolean("selected")){
                    selectedEntidades.put(entidad.getString("id"));
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        return selectedEntidades;
    }

    //marca una entidad como actualmente seleccionada
    public void setSelected(String descripcion, Boolean selected){
        //se recorre la lista de entidades buscando las entidades seleccionadas
        for(int i = 0; i<this.entidadesJsonArray.length(); i++){
            // Updates every entry that shares this descripcion.
            try {
                JSONObject entidad = this.entidadesJsonArray.getJSONObject(i);
                if(entidad.getString("descripcion").equals(descripcion)){
                    //borra y vuelve a agregar la propiedad selected
                    entidad.remove("selected");
                    entidad.put("selected", selected);
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
    }

    //verifica y devuelve el arraglo de entidadesJsonArray
    public JSONArray getEntidadesJsonArray(){
        // Live array, so callers that modify it change the singleton.
        return entidadesJsonArray;
    }

    //verifica y devuelve un array con todas las entidades en modo descripciones unicamente
    public JSONArray getAllEntidadesArray(){
        //se crea una variable local con que se devolvera
        JSONArray allEntidades = new JSONArray();
        //se recorre la lista de entidades
        for(int i = 0; i<this.entidadesJsonArray.length(); i++){
            // List order is kept. Entries without descripcion are logged and omitted.
            try {
                //se guarda la descripcion de cada entidad en el array de retorno
                JSONObject entidad = this.entidadesJsonArray.getJSONObject(i);
                allEntidades.put(entidad.getString("descripcion"));
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        //retorna array con las entidades
        return allEntidades;
    }

    //verifica y devuelve un array con todas las entidades en modo descripciones unicamente filtrando comite es true
    public JSONArray getCopEntidadesArray(){
        //se crea una variable local con que se devolvera
        JSONArray allEntidades = new JSONArray();
        //se recorre la lista de entidades
        for(int i = 0; i<this.entidadesJsonArray.length(); i++){
            // Keeps only entries whose comite is true. An entry missing comite is logged and
            // appears in neither this list nor getOtherEntidadesArray.
            try {
                //se guarda la descripcion de cada entidad en el array de retorno
                JSONObject entidad = this.entidadesJsonArray.getJSONObject(i);
                if(entidad.getBoolean("comite")){
                    allEntidades.put(entidad.getString("descripcion"));
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        //retorna array con las entidades
        return allEntidades;
    }

    //verifica y devuelve un array con todas las entidades en modo descripciones unicamente filtrando comite es false
    public JSONArray getOtherEntidadesArray(){
        //se crea una variable local con que se devolvera
        JSONArray allEntidades = new JSONArray();
        //se recorre la lista de entidades
        for(int i = 0; i<this.entidadesJsonArray.length(); i++){
            // Complement of getCopEntidadesArray: entries whose comite is false.
            try {
                //se guarda la descripcion de cada entidad en el array de retorno
                JSONObject entidad = this.entidadesJsonArray.getJSONObject(i);
                if(!entidad.getBoolean("comite")){
                    allEntidades.put(entidad.getString("descripcion"));
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        //retorna array con las entidades
        Log.d("ohterentidades",allEntidades.toString());
        return allEntidades;
    }

    //verifica si la entidad con esa descripcion esta actualmente seleccionada
    public Boolean ifSelected(String descripcion){
        //se inicializa un booleano para devolver
        Boolean respuesta = false;
        //se recorre el array de entidadesJsonArray completo para estar seguro de encontrar la descripcion
        for(int i = 0; i<this.entidadesJsonArray.length(); i++){
            // Lookup is by descripcion, and the last matching entry decides. Returns false if no
            // entry matches.
            try {
                //se obtiene el JSON de cada objeto del entidadesJsonArray
                JSONObject entidad = this.entidadesJsonArray.getJSONObject(i);
                if(entidad.getString("descripcion").equals(descripcion)){
                    //si encuentra una descripcion igual extrae la propiedad selected
                    respuesta = entidad.getBoolean("selected");
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        return respuesta;
    }

    //verifica si una descripcion fue seleccionada por el usuario en su ultima edicion del perfil
    public Boolean ifInLastSelecteds(String descripcion){
        //se inicializa un booleano para devolver
        Boolean respuesta = false;
        //se recorre el array de entidadesJsonArray completo para estar seguro de encontrar la descripcion
        for(int i = 0; i<this.entidadesJsonArray.length(); i++){
            // descripcion is mapped to its id, which is then searched for in lastSelecteds.
            // getString compares both values as text, so a numeric id matches its string form. An
            // unknown descripcion gives false.
            try {
                //se obtiene el JSON de cada objeto del entidadesJsonArray
                JSONObject item = this.entidadesJsonArray.getJSONObject(i);
                if(item.getString("descripcion").equals(descripcion)){
                    //si encuentra una descripcion igual hace un recorrido a toda la lista de las entidades seleccionadas en la edicion del perfil
                    for(int x = 0 ; x< this.lastSelecteds.length() ; x++){
                        //si encuentra un igual significa que se debe de marcar como true
                        if(this.lastSelecteds.getString(x).equals(item.getString("id"))){
                            //se marca como true la respuesta para esta descripcion
                            respuesta = true;
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        return respuesta;
    }

    //verifica si una descripcion (no COP) fue seleccionada por el usuario en su ultima edicion del perfil
    public Boolean ifInOthersLastSelecteds(String descripcion){
        //se inicializa un booleano para devolver
        Boolean respuesta = false;
        //se recorre el array de entidadesJsonArray completo para estar seguro de encontrar la descripcion
        for(int i = 0; i<this.entidadesJsonArray.length(); i++){
            // Same lookup as ifInLastSelecteds, but it checks othersLastSelecteds, the no COP
            // picks.
            try {
                //se obtiene el JSON de cada objeto del entidadesJsonArray
                JSONObject item = this.entidadesJsonArray.getJSONObject(i);
                if(item.getString("descripcion").equals(descripcion)){
                    //si encuentra una descripcion igual hace un recorrido a toda la lista de las entidades seleccionadas(no COP) en la edicion del perfil
                    for(int x = 0 ; x< this.othersLastSelecteds.length() ; x++){
                        //si encuentra un igual significa que se debe de marcar como true
                        if(this.othersLastSelecteds.getString(x).equals(item.getString("id"))){
                            //se marca como true la respuesta para esta descripcion
                            respuesta = true;
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        return respuesta;
    }

    //log para al data de las entidades
    public void showDataLog(){
        Log.d("entidadesSingleton",entidadesJsonArray.toString());
    }
}
