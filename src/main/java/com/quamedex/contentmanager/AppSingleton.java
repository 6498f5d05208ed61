/*
 * Keeps one shared object for the whole process that holds the application context and loads the
 * saved user from shared preferences only when it is first needed. Once a user has been read, it
 * is cached, so later getUser calls return that same User object.
 */
package com.quamedex.contentmanager;

import android.content.Context;
import android.util.Log;

import com.quamedex.contentmanager.beans.User;
import com.quamedex.contentmanager.utils.SharedPreferenceUtils;

public class AppSingleton
{
    /**
     * Created on the first getInstance call; the Context passed on any later call is ignored.
     */
    public static AppSingleton instance = null;
    private static final String LOG_TAG = "App";

    private Context appContext;
    private User user;
    /**
     * Returns a single instance of the AppSingleton class
     * @return AppSingleton
     */
    public static synchronized AppSingleton getInstance(Context ctx)
    {
        if(instance == null)
            instance = new AppSingleton(ctx);

        return instance;
    }

    /**
     * Keeping the application context, not the caller's, means this long-lived object holds no
     * Activity.
     */
    private AppSingleton(Context ctx)
    {
        //Lo convertimos a Application Context
        this.appContext = ctx.getApplicationContext();
    }

    public User getUser(){
        // Reads preferences again on each call until a value is found, because a missing value
        // leaves user null.
        if(user == null){
            String json = SharedPreferenceUtils.getValue(this.appContext, R.string.user);
            Log.d(LOG_TAG, "User recuperado");
            if(json != null )
                user = User.newInstance(json);
            else
                Log.e(LOG_TAG, "No se recuperó ningún usuario guardado");
        }
        return user;
    }
}
