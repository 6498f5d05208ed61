/*
 * Sends GET, POST and image requests to the CMS API through the shared Volley queue. getInstance
 * creates the client once but overwrites its host, app, key and session id on every call, so
 * callers pass the current values each time they fetch it. Each request is built from those
 * fields, takes a snapshot of its auth headers, gets the same retry policy and is added to the
 * queue. Volley then delivers the result to the listeners that were given. getImageLoader adds an
 * ImageLoader that reuses the same queue.
 */
package com.welnevio.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.quamedex.contentmanager.conn.MySingletonVolley;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Cliente de la API del CMS. Las peticiones van a getUrlBaseApi() + path por la cola de Volley de
 * MySingletonVolley, con el sid en la cabecera X-APISID y la apikey en X-APIKEY.
 */
public class HssClientSingleton {

    private static final String TAG = "HssClientSingleton";

    public static HssClientSingleton mInstance = null;

    private Context context;
    /**
     * Built on the first getImageLoader call and kept for as long as the instance lives.
     */
    private ImageLoader imageLoader;

    /**
     * Datos de la API, actualizados en cada getInstance
     */
    private String host;
    private String app;
    private String apikey;
    private String apisid;

    private HssClientSingleton(Context context)
    {
        // Se guarda el Application Context para no retener la actividad
        this.context = context.getApplicationContext();
    }

    /**
     * Devuelve la instancia singleton. Every call replaces host, app, apikey and apisid with the
     * values handed, so the requests made afterwards carry them.
     *
     * @return HssClientSingleton
     */
    public static synchronized HssClientSingleton getInstance(Context context, String host, String app, String apikey, String apisid)
    {
        // The method is synchronized, so two threads calling it at the same time cannot create two
        // clients.
        if(mInstance == null)
        {
            mInstance = new HssClientSingleton(context);
        }
        // These are overwritten even when the instance already existed, so a call with stale or
        // null values changes the URL and headers of every request built after it.
        mInstance.host = host;
        mInstance.app = app;
        mInstance.apikey = apikey;
        mInstance.apisid = apisid;

        return mInstance;
    }

    /**
     * URL base de la API, terminada en "/"; los paths se concatenan sin "/" inicial.
     */
    public String getUrlBaseApi()
    {
        // Nothing is put between host and app, so host must end with "/". For example, host "h/"
        // and app "a" give "h/a/", and path "x" then gives "h/a/x".
        return this.host + this.app + "/";
    }

    /**
     * ImageLoader sobre la misma cola, con una pequeña caché en memoria.
     */
    public ImageLoader getImageLoader()
    {
        if(this.imageLoader == null)
        {
            // Shares the queue with the JSON requests instead of opening a second queue.
            this.imageLoader = new ImageLoader(MySingletonVolley.getInstance(this.context).getRequestQueue(),
                    new ImageLoader.ImageCache() {
                        // LruCache counts entries, not bytes, because sizeOf is not overridden: it
                        // keeps at most 20 bitmaps of any size and evicts the least recently used
                        // one.
                        private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

                        @Override
                        public Bitmap getBitmap(String url) {
                            return cache.get(url);
                        }

                        @Override
                        public void putBitmap(String url, Bitmap bitmap) {
                            cache.put(url, bitmap);
                        }
                    });
        }
        return this.imageLoader;
    }

    /**
     * Petición POST con cuerpo JSON; la respuesta debe ser un objeto JSON.
     */
    public void RequestApiPost(String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        RequestApiJson(Request.Method.POST, path, body, listener, errorListener);
    }

    /**
     * Petición GET; la respuesta debe ser un objeto JSON.
     */
    public void RequestApiGet(String path, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        RequestApiJson(Request.Method.GET, path, null, listener, errorListener);
    }

    private void RequestApiJson(int method, String path, JSONObject body, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
    {
        String url = getUrlBaseApi() + path;
        // Only GET or POST reach this method, so the log label has just two cases.
        Log.d(TAG, (method == Request.Method.GET ? "GET " : "POST ") + url);
        final Map<String, String> cabeceras = getCabeceras();
        JsonObjectRequest request = new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Replaces Volley's default headers completely; the JSON Content-Type comes from
                // getBodyContentType, not from this map.
                return cabeceras;
            }
        };
        encolar(request);
    }

    /**
     * Petición de imagen, decodificada a tamaño original.
     */
    public void RequestApiImg(String path, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener)
    {
        String url = getUrlBaseApi() + path;
        Log.d(TAG, "IMG " + url);
        final Map<String, String> cabeceras = getCabeceras();
        // A maxWidth and maxHeight of 0 turn off downscaling, so the scale type has no effect. The
        // full bitmap is decoded at four bytes per pixel, so a 1000×1000 image takes about 4 MB.
        ImageRequest request = new ImageRequest(url, listener, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return cabeceras;
            }
        };
        encolar(request);
    }

    /**
     * Same timeout and retries as ConnectionManager's requests.
     */
    private void encolar(Request<?> request)
    {
        // The first attempt times out after 20 s and there is one retry. Volley adds timeout ×
        // multiplier before retrying, so the retry waits 40 s, and errorListener can fire about a
        // minute after the request was enqueued.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        MySingletonVolley.getInstance(this.context).getRequestQueue().add(request);
    }

    /**
     * The headers are taken when the request is built, so a later getInstance with other values
     * does not change a request already made.
     */
    private Map<String, String> getCabeceras()
    {
        Map<String, String> headers = new HashMap<String, String>();
        // HashMap accepts null values, so a null apisid or apikey from getInstance is stored as
        // given.
        headers.put("X-APISID", this.apisid);
        headers.put("X-APIKEY", this.apikey);
        return headers;
    }
}
