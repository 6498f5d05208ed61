/*
 * Process-wide holder for image records kept as a JSON array. Callers empty it, append entries
 * built from five string fields, then read them back by index.
 */
package com.welnevio.spobby;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImagenesSingleton {

	private static final String TAG = ImagenesSingleton.class.getSimpleName();
    public static ImagenesSingleton mInstance = null;
    public JSONArray imagenes;
    
    private ImagenesSingleton() {
        this.imagenes = new JSONArray();
    }
    
    public static ImagenesSingleton getInstance() {

        if(mInstance == null)
        {
            // The instance is created lazily on the first call and shared by every later caller.
            mInstance = new ImagenesSingleton();
        }
        return mInstance;
    }
    
	// vacia el arreglo, 
	// conviene vaciar la coleccion antes de agregar los nuevos valores
	public void vaciarColeccion(){
		// A new array replaces the old one instead of clearing it, so a reference taken earlier
		// from getImagenes keeps the old entries.
		this.imagenes = new JSONArray();
	} 
	
	public void setImagen(String id, String titulo, String subtitulo, String thumbnailName, String fechaPublicacion){
		
		JSONObject nuevaImagen = new JSONObject();
		
		try {
			nuevaImagen.put("id", id);
			nuevaImagen.put("titulo", titulo);
			nuevaImagen.put("subtitulo", subtitulo);
			nuevaImagen.put("thumbnailName", thumbnailName);
			nuevaImagen.put("fechaPublicacion", fechaPublicacion);			
			// The entry is appended only after all five fields are set; if a put throws, the entry
			// is logged and skipped.
			this.imagenes.put(nuevaImagen);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	public JSONArray getImagenes(){
		return this.imagenes;
	}

	public JSONObject getImagen(int posicion){
		JSONObject respuesta = new JSONObject();
		try {
			// If the index is out of range, the empty object created above is returned.
			respuesta = this.imagenes.getJSONObject(posicion);
		} catch (JSONException e){
		}
		return respuesta;
	}

	/**
	 * Returns an empty string when the index is out of range or the entry has no "id".
	 */
	public String getIdImagen(int posicion){
		String id = "";
		try {
			JSONObject temp = this.imagenes.getJSONObject(posicion);
			
			try {
				id = temp.getString("id");
			} catch (JSONException e) {
			}
			
		} catch (JSONException e){
		}
		return id;
	}
	
	public void showDataLog(){
		Log.d("imagenesSingleton",this.imagenes.toString());
	}

	
}
