package com.welnevio.spobby;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide store of disciplinas as JSON objects {id, descripcion, selected}, plus the ids
 * chosen at the last profile edit. getInstance creates it on first use.
 */
public class DisciplinasSingleton {

    //Tag for log
    private static final String TAG = DisciplinasSingleton.class.getSimpleName();

    //instance of this class
    public static DisciplinasSingleton mInstance = null;

    //JsonArray with all disciplinas list
    public JSONArray disciplinasJsonArray = new JSONArray();

    //JsonArray with IDs of selected disciplinas on profile
    public JSONArray lastSelecteds = new JSONArray();

    //constructor
    private DisciplinasSingleton(){}

    //set and get functions

    //get singleton instance
    public static DisciplinasSingleton getInstance(){
        if(mInstance == null){
            mInstance = new DisciplinasSingleton();
        }
        return mInstance;
    }

    //lastSelecteds
    //set
    public void setLastSelecteds(JSONArray lastSelecteds){
        // Stores the caller's array itself, so later changes to that array show up here.
        this.lastSelecteds = lastSelecteds;
    }

    //get
    public JSONArray getLastSelecteds(){
        return this.lastSelecteds;
    }

    //creates a disciplina
    public void setDisciplina(String id, String descripcion, Boolean selected){
        //se declara una variable de respuesta
        JSONObject disciplina = new JSONObject();
        // Each verificador call rescans the whole list. An existing id is updated in place and
        // keeps its position, and a new id is appended. A null selected removes that key, and
        // getSelectedDisciplinas then logs and skips the entry.
        try {
            //verifica si la disciplina existe en la lista disciplinasJsonArray
            if(this.verificador(id).getBoolean("existe")){
                //actualiza el array a pesar que no cambie la descripcion
                //borra y vuelve a agregar la descripcion
                this.disciplinasJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).remove("descripcion");
                this.disciplinasJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).put("descripcion", descripcion);
                //borra y vuelve a agregar la propiedad selected
                this.disciplinasJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).remove("selected");
                this.disciplinasJsonArray.getJSONObject(this.verificador(id).getInt("posicion")).put("selected", selected);
            }else {
                //si no existe la agrega a la lista de disciplinas
                disciplina.put("id",id);
                disciplina.put("descripcion",descripcion);
                disciplina.put("selected",selected);
                this.disciplinasJsonArray.put(disciplina);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    //revisa si la disciplina ya esta en la lista de las disciplinas disponible
    public JSONObject verificador(String id){
        //devuelve un objeto de verificación con datos de existencia de la disciplina en la lista de disciplinas
        JSONObject respuesta = new JSONObject();
        //se recorre la lista de disciplinas disponibles
        Boolean exist = false;
        // posicion is 0 both for the first entry and for no match, so read existe first. With
        // duplicate ids, the last match wins.
        int pos = 0;
        for(int i = 0; i<disciplinasJsonArray.length(); i++){
            try {
                if(disciplinasJsonArray.getJSONObject(i).getString("id").equals(id)){
                    //marca que lo encontró y almacena la posicion en el array json de disciplinas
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

    //devuelve el array de las disciplinas seleccionadas(con sus IDs)
    public JSONArray getSelectedDisciplinas(){
        //Array en donde se colocan los IDs de las disciplinas seleccionadas
        JSONArray selectedDisciplinas = new JSONArray();
        //se recorre la lista de disciplinas buscando las disciplinas seleccionadas
        for(int i = 0; i<disciplinasJsonArray.length(); i++){
            // An entry lacking id or selected is logged and skipped, and the scan goes on.
            try {
                JSONObject disciplina = disciplinasJsonArray.getJSONObject(i);
                if(disciplina.getBoolean("selected")){
                    selectedDisciplinas.put(disciplina.getString("id"));
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        return selectedDisciplinas;
    }

    //verifica si la disciplina con esa descripcion esta actualmente seleccionada
    public Boolean ifSelected(String descripcion){
        //se inicializa un booleano para devolver
        Boolean respuesta = false;
        //se recorre la lista de disciplinas buscando la descripcion
        for(int i = 0; i<this.disciplinasJsonArray.length(); i++){
            // Matches by descripcion, not id. If several entries share it, the last one decides,
            // and the result is false when none match.
            try {
                JSONObject disciplina = this.disciplinasJsonArray.getJSONObject(i);
                if(disciplina.getString("descripcion").equals(descripcion)){
                    respuesta = disciplina.getBoolean("selected");
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        return respuesta;
    }

    //marca una disciplina como actualmente seleccionada
    public void setSelected(String descripcion, Boolean selected){
        //se recorre la lista de disciplinas buscando las disciplinas seleccionadas
        for(int i = 0; i<this.disciplinasJsonArray.length(); i++){
            // Every entry with this descripcion is updated, not just the first.
            try {
                JSONObject disciplina = this.disciplinasJsonArray.getJSONObject(i);
                if(disciplina.getString("descripcion").equals(descripcion)){
                    //borra y vuelve a agregar la propiedad selected
                    disciplina.remove("selected");
                    disciplina.put("selected", selected);
                }
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
    }

    //verifica y devuelve el arraglo de disciplinasJsonArray
    public JSONArray getDisciplinasJsonArray(){
        // Returns the live array, so changes made by the caller alter the singleton's state.
        return disciplinasJsonArray;
    }

    public JSONArray getAllDisciplinasArray(){
        //se crea una variable local con que se devolvera
        JSONArray allDisciplinas = new JSONArray();
        //se recorre la lista de disciplinas
        for(int i = 0; i<this.disciplinasJsonArray.length(); i++){
            // Output keeps list order. An entry without descripcion is logged and left out.
            try {
                //se guarda la descripcion de cada disciplina en el array de retorno
                JSONObject disciplina = this.disciplinasJsonArray.getJSONObject(i);
                allDisciplinas.put(disciplina.getString("descripcion"));
            } catch (JSONException e) {
                Log.e(TAG,e.toString());
            }
        }
        //retorna array con las disciplinas
        return allDisciplinas;
    }

    //verifica si una descripcion fue seleccionada por el usuario en su ultima edicion del perfil
    public Boolean ifInLastSelecteds(String descripcion){
        //se inicializa un booleano para devolver
        Boolean respuesta = false;
        //se recorre el array de disciplinasJsonArray completo para estar seguro de encontrar la descripcion
        for(int i = 0; i<this.disciplinasJsonArray.length(); i++){
            // Maps descripcion to its id, then looks for that id in lastSelecteds. getString
            // compares values as text. Returns false if descripcion is unknown or lastSelecteds is
            // empty.
            try {
                //se obtiene el JSON de cada objeto del disciplinasJsonArray
                JSONObject item = this.disciplinasJsonArray.getJSONObject(i);
                if(item.getString("descripcion").equals(descripcion)){
                    //si encuentra una descripcion igual hace un recorrido a toda la lista de las disciplinas seleccionadas en la edicion del perfil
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

    //log para al data de las disciplinas
    public void showDataLog(){
        Log.d("disciplinasSingleton",disciplinasJsonArray.toString());
    }
}
