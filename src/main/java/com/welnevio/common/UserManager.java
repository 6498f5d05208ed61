/*
 * Keeps the saved user as a row of a local SQLite table. The row is written by inserting it,
 * changed one column at a time by its id, read back by chosen columns, and cleared by deleting
 * every row. The database opens lazily on first use, and the table is created at that point. Each
 * write commits on its own; no transaction spans several calls.
 */
package com.welnevio.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Acceso a SQLite del usuario guardado (una fila en la tabla "usuario"). UserSingleton es quien
 * lo usa.
 */
public class UserManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "spobby_usuario.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLA = "usuario";

    public UserManager(Context context)
    {
        // Version 1 with a null cursor factory; onCreate runs only when the database file does not
        // exist yet.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // No column is a key, so a second insertar adds another row instead of replacing the first
        // one, and selectUser then returns both rows.
        db.execSQL("CREATE TABLE " + TABLA + " ("
                + "id TEXT, "
                + "name TEXT, "
                + "login TEXT, "
                + "password TEXT, "
                + "email TEXT, "
                + "user_data TEXT, "
                + "sesion_status INTEGER, "
                + "relations TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Devuelve las columnas pedidas del usuario guardado. The caller closes the cursor.
     */
    public Cursor selectUser(String[] columnas)
    {
        SQLiteDatabase db = getReadableDatabase();
        // There is no selection or order, so every row comes back. An empty table gives a cursor
        // with a count of 0.
        return db.query(TABLA, columnas, null, null, null, null, null);
    }

    /**
     * Actualiza una columna de texto del usuario con ese id.
     */
    public void setStringValue(String id, String columna, String valor)
    {
        ContentValues values = new ContentValues();
        values.put(columna, valor);
        // The id is passed as a bound argument. If no row has that id, nothing changes and no
        // error is raised. The column has to exist in the table.
        getWritableDatabase().update(TABLA, values, "id = ?", new String[]{id});
    }

    /**
     * Actualiza una columna entera del usuario con ese id.
     */
    public void setIntValue(String id, String columna, int valor)
    {
        ContentValues values = new ContentValues();
        values.put(columna, valor);
        getWritableDatabase().update(TABLA, values, "id = ?", new String[]{id});
    }

    /**
     * Inserta el usuario.
     */
    public void insertar(String id, String name, String login, String password, String email, String user_data, int sesion_status, String relations)
    {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        values.put("login", login);
        values.put("password", password);
        values.put("email", email);
        values.put("user_data", user_data);
        values.put("sesion_status", sesion_status);
        values.put("relations", relations);
        getWritableDatabase().insert(TABLA, null, values);
    }

    /**
     * Elimina el usuario guardado.
     */
    public void eliminarUsuarioActual()
    {
        // A null where clause deletes every row, not only the one for the current user.
        getWritableDatabase().delete(TABLA, null, null);
    }
}
