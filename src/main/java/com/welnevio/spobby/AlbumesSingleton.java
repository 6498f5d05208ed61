package com.welnevio.spobby;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clase singleton para manejar la información de los albumes
 */
public class AlbumesSingleton {

    /**
     * Process-wide cache of album JSON keyed by album id, kept only in memory.
     */
    private static final String TAG = AlbumesSingleton.class.getSimpleName();

    public static AlbumesSingleton mInstance = null;
    public JSONObject albumes; // contiene como llave el id del album y como contenido el objeto json con su información

    private AlbumesSingleton()
    {
        albumes = new JSONObject();
    }

    /**
     * Devuelve la instancia del singleton AlbumesSingleton
     *
     * @return AlbumesSingleton instancia del album singleton
     */
    public static AlbumesSingleton getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new AlbumesSingleton();
        }

        return mInstance;
    }

    /**
     * Carga al singleton un album usando su id como identificador
     * @param idAlbum id del album a cargar al singleton
     * @param album objeto json con la información del album a guardar al singleton
     */
    public void setAlbum(String idAlbum, JSONObject album)
    {
        try {
            // An album already stored under the same id is replaced, and a null album removes the
            // key. A null idAlbum raises JSONException, which is only logged.
            albumes.put(idAlbum, album);
        } catch (JSONException json) {
            Log.e(TAG, json.toString());
        }
    }

    /**
     * Obtiene un objeto json con la información de un album
     * @param idAlbum identificador del album a obtener los datos
     * @return JSONObject object json con los datos del album
     */
    public JSONObject getAlbum(String idAlbum)
    {
        // An unknown id or a non-object value returns a new empty JSONObject, never null; that
        // empty object is not stored in the cache.
        JSONObject album = new JSONObject();
        try {
            album = albumes.getJSONObject(idAlbum);
        } catch (JSONException json) {
        }

        return album;
    }

    /**
     * Muestra en el log el json de los albumes
     */
    public void showDataLog()
    {
        Log.d("albumesSingleton", albumes.toString());
    }

}
