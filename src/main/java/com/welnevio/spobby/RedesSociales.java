/*
 * A Content item with a link to a social network. Unlike EnlacesExternos it also keeps a thumbnail
 * name, so its constructor takes six values.
 */
package com.welnevio.spobby;

/**
 * Content plus the link to the social network. Note the constructor takes link after
 * thumbnailName and before fechaPublicacion.
 */
public class RedesSociales extends Content {

    public String link;

    public RedesSociales(String id, String titulo, String subtitulo, String thumbnailName, String link, String fechaPublicacion)
    {
        super(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
        this.link = link;
    }

    public String getLink()
    {
        return this.link;
    }
}
