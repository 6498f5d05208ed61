/*
 * Keeps one Volley RequestQueue for the whole process. The first getInstance call builds it from
 * the application context of the Context it is given, and every later call returns that same
 * holder. Requests are added with a tag, so cancelPendingRequests can drop all requests that share
 * a tag in one call.
 */
package com.quamedex.contentmanager.conn;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide holder of the single Volley RequestQueue, built on the application context.
 */
public class MySingletonVolley
{
    public static MySingletonVolley instance = null;

    private Context appContext;
    private RequestQueue requestQueue;

    /**
     * Returns a single instance of the MySingletonVolley class
     * @return MySingletonVolley
     */
    public static synchronized MySingletonVolley getInstance(Context ctx)
    {
        // Only the first caller's Context is used; Contexts passed on later calls are ignored.
        if(instance == null)
            instance = new MySingletonVolley(ctx);

        return instance;
    }

    private MySingletonVolley(Context ctx)
    {
        //Lo convertimos a Application Context
        this.appContext = ctx.getApplicationContext();
        this.requestQueue = Volley.newRequestQueue(this.appContext);
    }

    public RequestQueue getRequestQueue()
    {
        return this.requestQueue;
    }

    /**
     * Sets the tag on the request and adds it to the queue.
     */
    public <T> void addToRequestQueue(Request<T> request, Object tag)
    {
        // cancelAll matches requests on this tag later.
        request.setTag(tag);
        getRequestQueue().add(request);
    }

    /**
     * Cancels every queued request carrying this tag.
     */
    public void cancelPendingRequests(Object tag)
    {
        getRequestQueue().cancelAll(tag);
    }
}
