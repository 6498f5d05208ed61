/*
 * Keeps one process-wide, in-memory catalogue of countries as JSON objects with id, descripcion
 * and selected, plus a separate array of previously selected ids. setPais inserts or updates an
 * entry by id, while setSelected, ifSelected and ifInLastSelecteds look entries up by descripcion.
 * getSelectedPaises and getAllPaisesArray read the same array to give the selected ids or every
 * description in stored order. Every lookup is a linear scan, and JSON errors are logged or
 * ignored rather than thrown.
 */
package com.welnevio.spobby;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaisesSingleton {
    /**
     * Static and created on the first getInstance call, so its state lasts as long as the process.
     */
    public static PaisesSingleton mInstance = null;
    public JSONArray paisesJsonArray = new JSONArray();
    /**
     * Holds id strings, which ifInLastSelecteds compares against each entry's id.
     */
    public JSONArray lastSelecteds = new JSONArray();

    private static final String TAG = PaisesSingleton.class.getSimpleName();

    private PaisesSingleton(){
    }

    public static PaisesSingleton getInstance(){
        if(null == mInstance){
            mInstance = new PaisesSingleton();
        }
        return mInstance;
    }

    public void setLastSelecteds(JSONArray lastSelecteds){
        // Stores the reference that was passed in, so later changes the caller makes to that array
        // show up here.
        this.lastSelecteds = lastSelecteds;
    }

    public JSONArray getLastSelecteds(){
        return this.lastSelecteds;
    }

    /**
     * If the id is already present, only descripcion and selected are replaced at the position
     * verificador reports; otherwise a new entry is appended. Each verificador call rescans the
     * whole array.
     */
    public void setPais(String id, String descripcion, Boolean selected){
        JSONObject pais = new JSONObject();
        try{
            if (verificador(id).getBoolean("existe")) {
                paisesJsonArray.getJSONObject(verificador(id).getInt("posicion")).remove("descripcion");
                paisesJsonArray.getJSONObject(verificador(id).getInt("posicion")).put("descripcion", descripcion);
                paisesJsonArray.getJSONObject(verificador(id).getInt("posicion")).remove("selected");
                paisesJsonArray.getJSONObject(verificador(id).getInt("posicion")).put("selected", selected);
            } else {
                pais.put("id", id);
                pais.put("descripcion", descripcion);
                pais.put("selected", selected);
                paisesJsonArray.put(pais);
            }
        }catch(JSONException e){
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns existe and posicion. When an id repeats, the last match wins, and when it is absent
     * posicion is 0, so callers must check existe first. Entries without a string id are skipped
     * silently.
     */
    public JSONObject verificador(String id){
        JSONObject respuesta = new JSONObject();
        Boolean exist = false;
        int pos = 0;
        for (int i = 0; i < paisesJsonArray.length(); i++) {
            try {
                if (paisesJsonArray.getJSONObject(i).getString("id").equals(id)) {
                    exist = true;
                    pos = i;
                }
            }catch(JSONException e){

            }
        }
        try{
            respuesta.put("existe", exist);
            respuesta.put("posicion", pos);
        }catch(JSONException e){

        }
        return respuesta;
    }

    /**
     * Returns ids in stored order; an entry missing selected or id is logged and left out.
     */
    public JSONArray getSelectedPaises(){
        JSONArray selectedPaises = new JSONArray();
        for (int i = 0; i < paisesJsonArray.length(); i++) {
            try {
                JSONObject pais = paisesJsonArray.getJSONObject(i);
                if (pais.getBoolean("selected")) {
                    selectedPaises.put(pais.getString("id"));
                }
            }catch(JSONException e){
                Log.e(TAG, e.toString());
            }
        }
        return selectedPaises;
    }

    /**
     * Updates every entry whose descripcion matches; if none match, nothing is added.
     */
    public void setSelected(String descripcion, Boolean selected){
        for (int i = 0; i < paisesJsonArray.length(); i++) {
            try {
                JSONObject pais = paisesJsonArray.getJSONObject(i);
                if (pais.getString("descripcion").equals(descripcion)) {
                    pais.remove("selected");
                    pais.put("selected", selected);
                }
            }catch(JSONException e){
                Log.e(TAG, e.toString());
            }
        }
    }

    public JSONArray getPaisesJsonArray(){
        return paisesJsonArray;
    }

    /**
     * Descriptions in stored order, one per entry that has one.
     */
    public JSONArray getAllPaisesArray(){
        JSONArray allPaises = new JSONArray();
        for (int i = 0; i < paisesJsonArray.length(); i++) {
            try {
                allPaises.put(paisesJsonArray.getJSONObject(i).getString("descripcion"));
            }catch(JSONException e){
                Log.e(TAG, e.toString());
            }
        }
        return allPaises;
    }

    /**
     * Returns the flag of the last entry with this descripcion, or false when none matches.
     */
    public Boolean ifSelected(String descripcion){
        Boolean respuesta = false;
        for (int i = 0; i < paisesJsonArray.length(); i++) {
            try {
                JSONObject pais = paisesJsonArray.getJSONObject(i);
                if(pais.getString("descripcion").equals(descripcion)){
                    respuesta = pais.getBoolean("selected");
                }
            }catch(JSONException e){
                Log.e(TAG, e.toString());
            }
        }
        return respuesta;
    }

    /**
     * Maps the description to its entry's id, then searches lastSelecteds for that id. For
     * example, descripcion Chile with id 3 gives true when lastSelecteds holds "3".
     */
    public Boolean ifInLastSelecteds(String descripcion){
        Boolean respuesta = false;
        for (int i = 0; i < paisesJsonArray.length(); i++) {
            try {
                JSONObject item = paisesJsonArray.getJSONObject(i);
                if(item.getString("descripcion").equals(descripcion)){
                    for (int x = 0; x < lastSelecteds.length(); x++){
                        if (lastSelecteds.getString(x).equals(item.getString("id"))) {
                            respuesta = true;
                        }
                    }
                }
            }catch(JSONException e){
                Log.e(TAG, e.toString());
            }
        }
        return respuesta;
    }

    public void showDataLog(){
        Log.d("paisesSingleton", paisesJsonArray.toString());
    }


}
