/*
 * Sends fire-and-forget content statistics as form-encoded POST requests through
 * ConnectionManager. sendContentClick and sendContentShare build the same request and differ only
 * in the action field, and their listener ignores the reply. encode percent-encodes each value, so
 * characters such as & or = in an email cannot split the form fields.
 */
package com.welnevio.spobby;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.quamedex.contentmanager.conn.ConnectionManager;
import com.quamedex.contentmanager.conn.ResponseListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Clase estática que maneja las estadísticas del servidor de aspectos general.
 */
public class Analytics {

    /**
     * Envía una estadística de click de un album al servidor.
     *
     * @param context
     * @param email
     * @param id
     * @param type
     */
    public static void sendContentClick(Context context, String email, String id, String type){

        final String tag_req = "";
        final String params = "action=postClick&email=" + encode(email) + "&id=" + encode(id) + "&type=" + encode(type);
        final String urlStats = "http://analytics.example//spobby-ws/contentAnalytics.php";

        // One listener object is passed as both the response listener and the error listener; its
        // processResponse discards the body.
        ResponseListener responseListener = new ResponseListener(context) {
            @Override
            public void processResponse(String response) {}
        };

        ConnectionManager.CustomStringRequest stringRequest = new ConnectionManager.CustomStringRequest(
                context,
                tag_req,
                Request.Method.POST,
                urlStats,
                responseListener,
                responseListener)
        {
            @Override
            public byte[] getBody() throws AuthFailureError {

                // The body is already percent-encoded ASCII, so the default charset used by
                // getBytes does not alter it.
                return params.getBytes();
            }

            @Override
            public String getBodyContentType() {

                return "application/x-www-form-urlencoded; charset=utf-8";
            }
        };

        ConnectionManager.post(
                context,
                urlStats,
                stringRequest,
                context);
    }

    /**
     * Envía una estadística de compartir de un album al servidor.
     *
     * @param context
     * @param email
     * @param id
     * @param type
     */
    public static void sendContentShare(Context context, String email, String id, String type){

        final String tag_req = "";
        // Same body as sendContentClick except for action=postShare.
        final String params = "action=postShare&email=" + encode(email) + "&id=" + encode(id) + "&type=" + encode(type);
        final String urlStats = "http://analytics.example//spobby-ws/contentAnalytics.php";

        ResponseListener responseListener = new ResponseListener(context) {
            @Override
            public void processResponse(String response) {}
        };

        ConnectionManager.CustomStringRequest stringRequest = new ConnectionManager.CustomStringRequest(
                context,
                tag_req,
                Request.Method.POST,
                urlStats,
                responseListener,
                responseListener)
        {
            @Override
            public byte[] getBody() throws AuthFailureError {

                return params.getBytes();
            }

            @Override
            public String getBodyContentType() {

                return "application/x-www-form-urlencoded; charset=utf-8";
            }
        };

        ConnectionManager.post(
                context,
                urlStats,
                stringRequest,
                context);
    }

    /**
     * Codifica un valor para el cuerpo x-www-form-urlencoded.
     */
    private static String encode(String value){

        // null is returned as is, and string concatenation in the callers then writes the text
        // null into the body.
        if (value == null)
            return null;

        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this fallback to the raw value is not reached in
            // practice.
            return value;
        }
    }
}
