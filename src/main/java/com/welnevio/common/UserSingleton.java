/*
 * Keeps one process-wide copy of the single user row that UserManager reads from the local SQLite
 * store, and keeps that row and the in-memory fields in step. The constructor runs once through
 * getInstance. It loads the eight columns or, when there is no row, starts from nulls, zero and
 * empty JSON objects. Setters and the user_data and relations helpers write the new value to the
 * row keyed by the current id when storedInDb is true, then update the field; otherwise changes
 * stay in memory until saveInDb inserts a row. getRelations re-reads its column on every call,
 * while the other getters return cached fields.
 */
package com.welnevio.common;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSingleton {

    public static UserSingleton mInstance = null;
    /**
     * Performs every read and write on the user table; it is built once, from the context given to
     * the first getInstance call.
     */
    private UserManager userManager;

    /**
     * Atributos de la clase
     */
    private Boolean storedInDb;
    private String id;
    private String name;
    private String login;
    private String password;
    private String email;
    private JSONObject user_data;
    private int sesion_status;
    private JSONObject relations;

    private UserSingleton(Context context)
    {
        userManager = new UserManager(context);

        // This order fixes the cursor indices read below, from 0 for id to 7 for relations, so
        // adding or moving a column means changing both places.
        String[] columnas = {"id", "name", "login", "password", "email", "user_data", "sesion_status", "relations"};
        Cursor cursor = userManager.selectUser(columnas);

        // Only the first row is read; an empty table takes the else branch.
        if(cursor.moveToFirst())
        {
            storedInDb = true;
            this.id = cursor.getString(0);
            this.name = cursor.getString(1);
            this.login = cursor.getString(2);
            this.password = cursor.getString(3);
            this.email = cursor.getString(4);
            // A null user_data becomes an empty object and is written back as {} at once, because
            // storedInDb and id are already set at this point; text that does not parse is
            // replaced and saved the same way, and the error is logged.
            if(cursor.getString(5) == null) {
                Log.d("userSingleton", "user_data es null y se creo uno vacío");
                this.user_data = new JSONObject();
                setUserData(this.user_data);
            } else {
                try {
                    this.user_data = new JSONObject(cursor.getString(5));
                } catch (JSONException json) {
                    this.user_data = new JSONObject();
                    setUserData(this.user_data);
                    Log.e("UserSingleton", "Error al convertir user_data en JSONObject " + json.toString());
                }
            }
            this.sesion_status = cursor.getInt(6);
            // relations follows the same rule as user_data: null or unparsable text is replaced by
            // an empty object that is saved to the row.
            if(cursor.getString(7) == null) {
                Log.d("userSingleton", "relations es null y se creo uno vacío");
                this.relations = new JSONObject();
                setRelations(this.relations);
            } else {
                try {
                    this.relations = new JSONObject(cursor.getString(7));
                } catch (JSONException json) {
                    this.relations = new JSONObject();
                    setRelations(this.relations);
                    Log.e("UserSingleton", "Error al convertir relations en JSONObject " + json.toString());
                }
            }
        } else {
            // With no row, storedInDb is false, so setters only change memory until saveInDb is
            // called.
            this.storedInDb = false;
            this.id = null;
            this.name = null;
            this.login = null;
            this.password = null;
            this.email = null;
            this.user_data = new JSONObject();
            this.sesion_status = 0;
            this.relations = new JSONObject();
        }
        cursor.close();
    }

    /**
     * Donevuelve la instancia de singleton
     *
     * @return
     */
    public static UserSingleton getInstance(Context context)
    {

        // The context is used only on the first call, to build the UserManager; later calls return
        // the cached instance and ignore their argument.
        if(mInstance == null)
        {
            mInstance = new UserSingleton(context);
        }

        return mInstance;
    }

    public Boolean isStoredInDb()
    {
        return this.storedInDb;
    }

    public String getId()
    {
        return this.id;
    }

    public String getName()
    {
        return this.name;
    }

    public String getLogin()
    {
        return this.login;
    }

    public String getPassword()
    {
        return this.password;
    }

    public String getEmail()
    {
        return this.email;
    }

    public JSONObject getUserData()
    {
        return this.user_data;
    }

    public int getSesionstatus()
    {
        return this.sesion_status;
    }

    public JSONObject getRelations()
    {
        //Se consulta siempre en la base de datos si ya existe un usuario para asegurar que siempre se tengan los últimos cambios guardados en la base de datos
        if(isStoredInDb()) {
            // If the query returns no row, moveToFirst fails and the cached relations value is
            // returned unchanged.
            Cursor cursor = userManager.selectUser(new String[]{"relations"});

            if (cursor.moveToFirst()) {
                // Null or unparsable text is reset to an empty object and written back, as in the
                // constructor.
                if(cursor.getString(0) == null)
                {
                    Log.d("userSingleton", "relations es null y se creo uno vacío");
                    this.relations = new JSONObject();
                    setRelations(this.relations);
                } else {
                    try {
                        this.relations = new JSONObject(cursor.getString(0));
                    } catch (JSONException json) {
                        this.relations = new JSONObject();
                        setRelations(this.relations);
                        Log.e("UserSingleton", "Error al convertir en JSONObject " + json.toString());
                    }
                }
            }
            cursor.close();
        }
        Log.d("User Relations", relations.toString());
        return this.relations;
    }

    public void setId(String id)
    {
        // The row is found by the old id, so this update must run before this.id changes; every
        // setter below follows the same order of writing through first and then setting the field.
        if(this.isStoredInDb())
            userManager.setStringValue(this.id, "id", id);
        this.id = id;
    }

    public void setName(String name)
    {
        if(this.isStoredInDb())
            userManager.setStringValue(this.id, "name",  name);
        this.name = name;
    }

    public void setLogin(String login)
    {
        if(this.isStoredInDb())
            userManager.setStringValue(this.id, "login", login);
        this.login = login;
    }

    public void setPassword(String password)
    {
        if(this.isStoredInDb())
            userManager.setStringValue(this.id, "password", password);
        this.password = password;
    }

    public void setEmail(String email)
    {
        if(this.isStoredInDb())
            userManager.setStringValue(this.id, "email", email);
        this.email = email;
    }

    public void setUserData(JSONObject user_data)
    {
        if(this.isStoredInDb())
            userManager.setStringValue(this.id, "user_data", user_data.toString());
        this.user_data = user_data;
    }

    public void setSesionStatus(int sesion_status)
    {
        // sesion_status is the one column written through setIntValue instead of as text.
        if(this.isStoredInDb())
            userManager.setIntValue(this.id, "sesion_status", sesion_status);
        this.sesion_status = sesion_status;
    }

    public void setRelations(JSONObject relations)
    {
        if(this.isStoredInDb())
            userManager.setStringValue(this.id, "relations", relations.toString());
        this.relations = relations;
    }

    /**
     * Both branches end with userrel mapped to terms and, when stored, the whole relations object
     * rewritten as one string; for example, {"a":["1"]} with userrel "a" and ["2","3"] becomes
     * {"a":["2","3"]}. A JSONException, such as one for a null key, is logged and the row is not
     * written.
     */
    public void setRelationFilter(String userrel, JSONArray terms)
    {
        if(this.relations.has(userrel)) {
            this.relations.remove(userrel);
            try {
                this.relations.put(userrel, terms);
                if(this.isStoredInDb())
                    userManager.setStringValue(this.id, "relations", this.relations.toString());
            } catch (JSONException json) {
                Log.e("userSingleton", json.toString());
            }
        } else {
            try {
                this.relations.put(userrel, terms);
                if(this.isStoredInDb())
                    userManager.setStringValue(this.id, "relations", this.relations.toString());
            } catch (JSONException json) {
                Log.e("userSingleton", "error al cargar nuevo relation en setRelationFilter: " + json.toString());
            }
        }
    }

    /**
     * Obtiene un String de la variable userdata basado en la llave atributo
     *
     * @param atributo
     * @return
     */
    public String getUserDataString(String atributo)
    {
        // Returns "" when the key is missing or getString fails, so callers cannot tell an absent
        // key from an empty value.
        String respuesta = "";

        if(this.user_data.has(atributo)) {
            try {
                // org.json getString turns non-string values into text, so a stored 5 comes back
                // as "5".
                respuesta = this.user_data.getString(atributo);
            } catch (JSONException json) {
                Log.e("userSingleton", "error al obtener string en getUserDataString(): " + json.toString());
            }
        }

        return respuesta;
    }

    /**
     * Obtiene un Boolean de la variable userdata basado en la llave atributo
     * @param atributo
     * @return
     */
    public Boolean getUserDataBoolean(String atributo)
    {
        // Stays false for a missing key or for a value getBoolean cannot read as a boolean, such
        // as a number.
        Boolean respuesta = false;

        if(this.user_data.has(atributo)) {
            try {
                respuesta = this.user_data.getBoolean(atributo);
            } catch (JSONException json) {
                Log.e("userSingleton", "error al obtener boolean en getUserDataBoolean(): " + json.toString());
            }
        }

        return respuesta;
    }


    /**
     * Establece un String en la variable userdata basado en la llave atributo
     *
     * @param clave
     * @param valor
     */
    public void setUserDataString(String clave, String valor)
    {
        if(this.user_data.has(clave))
            this.user_data.remove(clave);
        try {
            // put with a null valor removes the key instead of storing null; after a successful
            // put, the whole user_data object is written as text when stored.
            this.user_data.put(clave, valor);
            if(this.isStoredInDb())
                userManager.setStringValue(this.id, "user_data", this.user_data.toString());
        } catch (JSONException json) {
            Log.e("userSingleton", json.toString());
        }
    }

    /**
     * Establece un Boolean en la variable userdata basado en la llave atributo
     * @param clave
     * @param valor
     */
    public void setUserDataBoolean(String clave, Boolean valor)
    {
        if(this.user_data.has(clave))
            this.user_data.remove(clave);
        try {
            this.user_data.put(clave, valor);
            if(this.isStoredInDb())
                userManager.setStringValue(this.id, "user_data", this.user_data.toString());
        } catch (JSONException json) {
            Log.e("userSingleton", json.toString());
        }
    }


    /**
     * Sobre escribe una clave en la variable userdata con un JsonObject como contenido basado en la llave atributo
     * @param nombre
     * @param object
     */
    public void setUserDataJsonObject(String nombre, JSONObject object)
    {
        if(!this.user_data.has(nombre))
            this.user_data.remove(nombre);
        try {
            // put replaces any value already under nombre with the given object, then the full
            // user_data text is saved when stored.
            this.user_data.put(nombre, object);
            if(this.isStoredInDb())
                userManager.setStringValue(this.id, "user_data", this.user_data.toString());
        } catch (JSONException json) {
            Log.e("userSingleton", json.toString());
        }
    }

    /**
     * Logs the user fields, without the password, as one JSON object.
     */
    public void showDataLog()
    {
        JSONObject user = new JSONObject();

        try {
            user.put("id", this.id);
            user.put("name", this.name);
            user.put("login", this.login);
            user.put("email", this.email);
            user.put("user_data", this.user_data);
            user.put("sesion_status", this.sesion_status);
            user.put("relations", this.relations);

            Log.d("userSingleton", user.toString());

        } catch (JSONException json) {
            Log.d("userSingleton", "Error al crear json de los datos");
        }
    }

    /**
     * Guarda la información de la instancia actual en SQLite
     */
    public void saveInDb()
    {
        // Inserts the current fields with both JSON objects serialized to text, and only then sets
        // storedInDb, so later setters update that row.
        userManager.insertar(this.id, this.name, this.login, this.password, this.email,this.user_data.toString(),this.sesion_status, this.relations.toString());
        this.storedInDb = true;
    }

    /**
     * Scans the relations array under arrayName and compares each element's string form to id; a
     * missing key, a value that is not an array, or a null id gives false. Example:
     * {"fav":["4","9"]} with ("fav", "9") returns true.
     */
    public Boolean ifInArray(String arrayName, String id)
    {
        Boolean respuesta = false;
        JSONArray array = new JSONArray();

        if(this.relations.has(arrayName)) {
            try {
                array = this.relations.getJSONArray(arrayName);
                for(int i = 0; i < array.length(); i++) {
                    if(array.getString(i).equals(id)) {
                        respuesta = true;
                    }
                }
            } catch (JSONException json) {
            }
        }

        return respuesta;
    }

    /**
     * Elimina el usuario por completo de la base de datos
     */
    public void delete()
    {
        // Only the row is removed; the in-memory fields and mInstance keep their values. With
        // storedInDb false, setters stay in memory until saveInDb inserts a row again.
        userManager.eliminarUsuarioActual();
        this.storedInDb = false;
    }

}
