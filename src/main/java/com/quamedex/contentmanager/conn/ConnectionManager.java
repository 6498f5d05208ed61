/*
 * Sends POST requests through the Volley queue held by MySingletonVolley. The first overload wraps
 * a JSON string in CustomStringRequest, which adds the saved user's sid to the headers through
 * AppSingleton, and sends both success and failure to one ResponseListener. The second overload
 * accepts a request the caller has already built. Both set the same retry policy, queue the
 * request under a tag and return the shared Volley holder.
 */
package com.quamedex.contentmanager.conn;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.quamedex.contentmanager.AppSingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase para definir cabeceras personalizadas y definicion de los host de conexion
 */
@SuppressWarnings("deprecation")
public class ConnectionManager {

    public static final String HOST = "https://api.example/";
    public static final String URL = HOST+"service/";
    private static final String LOG_TAG = "ConnectionManager";

    public static int MAX_RETRIES = 3;
    public static int TIMEOUT_MS = 10000;

    public ConnectionManager() throws Exception{
    }

    public static MySingletonVolley post(Context context, String url, String jsonrequest, ResponseListener listener, Object tag){

        Log.d(LOG_TAG, "Url: "+url);
        MySingletonVolley volley = MySingletonVolley.getInstance(context);
        // The listener is passed twice because ResponseListener implements both Response.Listener
        // and Response.ErrorListener.
        StringRequest request = new CustomStringRequest(context, jsonrequest, Request.Method.POST, url, listener, listener);
        // DefaultRetryPolicy(20000, 1, 1f) gives a 20-second first timeout and one retry, and the
        // backoff multiplier of 1 makes that retry also wait about 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        // When tag is null the context becomes the tag, so every queued request carries a non-null
        // tag.
        if(tag!=null)
            volley.addToRequestQueue(request, tag);
        else //Sin tag se usa el context como tag
            volley.addToRequestQueue(request, context);
        return volley;
    }



    /**
     * Para peticiones que no pasan por el manejador de respuestas centralizado
     */
    public static MySingletonVolley post(Context context, String url, StringRequest request, Object tag){
        Log.d(LOG_TAG, "Url: "+url);
        MySingletonVolley volley = MySingletonVolley.getInstance(context);
        // This replaces any retry policy the caller set on the request before passing it in.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        if(tag!=null)
            volley.addToRequestQueue(request, tag);
        else //Sin tag se usa el context como tag
            volley.addToRequestQueue(request, context);
        return volley;
    }



    /**
     * Sends the stored JSON string as the POST body with a JSON content type, instead of
     * StringRequest's form parameters.
     */
    public static class CustomStringRequest extends StringRequest {

        private String json;
        private Context context;
        public CustomStringRequest(Context context, String json, int method, String url, Response.Listener<String> listener,
                                   Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
            this.json = json;
            // The application context keeps no Activity alive for the lifetime of the request.
            this.context = context.getApplicationContext();
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        //Agregamos el sid
        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Starts from the base headers and adds the session headers only when a saved user
            // exists; otherwise the request goes out with the base headers alone. The same sid
            // value is sent as X-APISID and as Cookie.
            Map<String, String> headers = new HashMap<String, String>();
            headers.putAll(super.getHeaders());
            if(AppSingleton.getInstance(this.context).getUser() != null){
                headers.put("X-APISID", AppSingleton.getInstance(this.context).getUser().sid);
                headers.put("Cookie", AppSingleton.getInstance(this.context).getUser().sid);
            }
            return headers;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // String.getBytes() uses the platform default charset, which on Android is UTF-8 and
            // matches the declared content type.
            return json.getBytes();
        }
    }
}
