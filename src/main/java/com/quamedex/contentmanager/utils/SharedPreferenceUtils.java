/*
 * Reads, writes and removes string values in one private preferences file. The key is a string
 * resource id, which is turned into its text on every call.
 */
package com.quamedex.contentmanager.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Valores de texto en preferencias. The key is the text of the string resource, so ids from
 * different R classes with the same resource name reach the same value.
 */
public class SharedPreferenceUtils {

    private static final String PREFS_NAME = "com.quamedex.contentmanager";

    /**
     * Devuelve el valor guardado, o null si no hay ninguno.
     */
    public static String getValue(Context context, int key){
        // A key that was never saved, or was removed, gives null, so callers have to handle null.
        return getPreferences(context).getString(context.getString(key), null);
    }

    public static void save(Context context, int key, String value){
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getValue right after this already sees the new value.
        getPreferences(context).edit().putString(context.getString(key), value).apply();
    }

    public static void removeValue(Context context, int key){
        getPreferences(context).edit().remove(context.getString(key)).apply();
    }

    private static SharedPreferences getPreferences(Context context){
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
