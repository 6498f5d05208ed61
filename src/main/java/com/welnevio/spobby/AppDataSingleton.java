/*
 * Lazily created holder for app-wide values: the fixed list of help image names, read by index,
 * and a flag that records whether a password was generated.
 */
package com.welnevio.spobby;

/**
 * Singleton para almacenar la información de la aplicación
 */

public class AppDataSingleton {

    public static AppDataSingleton mInstance = null;

    public String[] ayudaImages;

    public Boolean passWasGenerated;

    private AppDataSingleton()
    {
        ayudaImages = new String[] {"ayuda1_inicio", "ayuda2_noticia", "ayuda3_perfil", "ayuda4_eventos", "ayuda5_configuraciones"};
        passWasGenerated = false;

    }

    /**
     * Devuelve la instancia singleton actual
     *
     * @return AppDataSingleton
     */
    public static AppDataSingleton getInstance()
    {
        if(mInstance == null)
        {
            mInstance = new AppDataSingleton();
        }

        return mInstance;
    }

    public void setPassWasGenerated(Boolean valor)
    {
        this.passWasGenerated = valor;
    }

    /**
     * indice must be between 0 and getAyudaImgsCount() - 1, which is 0 to 4; any other value
     * throws ArrayIndexOutOfBoundsException.
     */
    public String getAyudaImgName(int indice)
    {
        return this.ayudaImages[indice];
    }

    public int getAyudaImgsCount()
    {
        return this.ayudaImages.length;
    }
}
