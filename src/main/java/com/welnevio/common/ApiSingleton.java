/*
 * Holds the API host, application name and key, which are fixed at construction, plus a session id
 * that changes only through setApisid. getInstance creates the single instance on first use and
 * returns it after that.
 */
package com.welnevio.common;

/**
 * Singleton con los datos de acceso a la API: host, aplicación, apikey y el sid de la sesión.
 * Host, app y apikey son fijos; el sid empieza vacío y se guarda tras el login o el registro.
 */
public class ApiSingleton {

    public static ApiSingleton mInstance = null;

    /**
     * Atributos de la clase
     */
    private String host;
    private String app;
    private String apikey;
    private String apisid;

    private ApiSingleton()
    {
        // The base URL of the API is host + app + "/", e.g. "http://api.content.example/spobby/".
        this.host = "http://api.content.example/";
        this.app = "spobby";
        this.apikey = "spobby-app";
        // Never null: the session id is the empty string until setApisid runs.
        this.apisid = "";
    }

    /**
     * Devuelve la instancia singleton actual
     *
     * @return ApiSingleton
     */
    public static ApiSingleton getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new ApiSingleton();
        }

        return mInstance;
    }

    public String getHost()
    {
        return this.host;
    }

    public String getApp()
    {
        return this.app;
    }

    public String getApikey()
    {
        return this.apikey;
    }

    public String getApisid()
    {
        return this.apisid;
    }

    /**
     * Guarda el sid devuelto por el login o el registro. Only kept in memory.
     */
    public void setApisid(String apisid)
    {
        // Every holder of the instance sees the new value on its next getApisid call.
        this.apisid = apisid;
    }
}
