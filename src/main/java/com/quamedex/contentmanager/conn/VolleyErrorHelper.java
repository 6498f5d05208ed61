/*
 * Turns a Volley error into a message taken from app resources. Timeout is checked first, then
 * server problems (ServerError, AuthFailureError), then connection problems (NetworkError,
 * NoConnectionError), and anything else gets a default message. For server errors with status 401,
 * 404 or 422, the text comes from an "error" key in the JSON body when one is present.
 */
package com.quamedex.contentmanager.conn;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.quamedex.contentmanager.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

/**
 *Helper para cachar todos los errores de mis peticiones y desplegarlos en pantalla
 */
public class VolleyErrorHelper {

    /**
     * Determina el mensaje de error que se debe mostrar utilizando el error que fue lanzado por Volley
     */
    public static String getMessage(Object error, Context context) {
        // error is typed as Object, so a value that is none of these Volley types falls through to
        // the default message.
        if (error instanceof TimeoutError) { //La peticion excedio el tiempo de espera.
            return context.getResources().getString(R.string.timeout_server_error);
        } else if (isServerProblem(error)) { //Problemas del servidor
            return handleServerError(error, context);
        } else if (isNetworkProblem(error)) { //Problemas de conexion
            return context.getResources().getString(R.string.no_network_error);
        }
        return context.getResources().getString(R.string.defaultErrorMessage);
    }


    private static boolean isNetworkProblem(Object error) {
        return (error instanceof NetworkError) || (error instanceof NoConnectionError);
    }

    private static boolean isServerProblem(Object error) {
        return (error instanceof ServerError) || (error instanceof AuthFailureError);
    }

    private static String handleServerError(Object err, Context context) {
        // The cast holds because this is only reached after isServerProblem matched a VolleyError
        // subclass.
        VolleyError error = (VolleyError) err;

        String message;

        NetworkResponse response = error.networkResponse;
        // A server or auth error that carries no network response gets the default message.
        if (response != null) {
            switch (response.statusCode) {
                case 401:
                case 404:
                case 422:
                    try {
                        // The body is decoded with the default charset and read as a flat map of
                        // strings; for example, {"error":"Invalid token"} yields "Invalid token".
                        // A body that does not fit that shape throws, and the exception is caught
                        // below.
                        Map<String, String> result = new Gson().fromJson(new String(response.data),
                                new TypeToken<Map<String, String>>(){}.getType());
                        if (result != null && result.containsKey("error")) {
                            message = result.get("error");
                            // This break leaves the switch directly, so the fallback message below
                            // is skipped.
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when the body has no "error" key or fails to parse; getMessage() may
                    // return null here.
                    message =  error.getMessage();
                    break;
                default:
                    // Any other status, such as 500, ignores the body and uses the default
                    // message.
                    message = context.getResources().getString(R.string.defaultErrorMessage);
                    break;
            }

        } else {
            message = context.getResources().getString(R.string.defaultErrorMessage);
        }
        return message;
    }
}
