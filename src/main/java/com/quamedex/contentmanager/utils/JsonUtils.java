/*
 * Turns JSON text into objects through a Gson TypeToken, which keeps generic types such as lists
 * intact, and turns request objects back into JSON text; each call builds a fresh Gson.
 */
package com.quamedex.contentmanager.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Conversión JSON con Gson. Null fields are left out of requests, and the enclosing-instance
 * field of non-static inner classes is synthetic, so Gson skips it.
 */
public class JsonUtils {

    /**
     * Convierte la respuesta al tipo del TypeToken.
     */
    public static <T> T getJsonResponse(String json, TypeToken<T> typeToken){
        return new Gson().fromJson(json, typeToken.getType());
    }

    /**
     * Serializa el objeto de la petición con su tipo real.
     */
    public static String getJsonRequest(Object object){
        return new Gson().toJson(object);
    }
}
