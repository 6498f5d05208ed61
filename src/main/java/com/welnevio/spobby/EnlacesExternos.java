/*
 * A Content item for an external link. The link takes the constructor slot where other items pass
 * their thumbnail name.
 */
package com.welnevio.spobby;

/**
 * Content plus an external link. It has no thumbnail, so thumbnailName stays null.
 */
public class EnlacesExternos extends Content {

    public String link;

    public EnlacesExternos(String id, String titulo, String subtitulo, String link, String fechaPublicacion)
    {
        super(id, titulo, subtitulo, null, fechaPublicacion);
        this.link = link;
    }

    public String getLink()
    {
        return this.link;
    }
}
