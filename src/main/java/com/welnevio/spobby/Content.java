/*
 * Common data of a listed CMS item: an id, text fields, a thumbnail name and the publication date
 * as text, plus a like flag that starts false. The empty constructor leaves every field null, and
 * owner is not set by either constructor.
 */
package com.welnevio.spobby;

/**
 * Base de los contenidos del CMS mostrados en listas. The fields are public so subclasses and
 * adapters can assign and read them directly; liked holds the like state of the current user.
 */
public class Content {

    public String id;
    public String owner;
    public String titulo;
    public String subtitulo;
    public String thumbnailName;
    public String fechaPublicacion;

    /**
     * Private, unlike the other fields, so it is read and changed only through isLiked and
     * setLiked.
     */
    private boolean liked = false;

    public Content()
    {
    }

    public Content(String id, String titulo, String subtitulo, String thumbnailName, String fechaPublicacion)
    {
        this.id = id;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.thumbnailName = thumbnailName;
        this.fechaPublicacion = fechaPublicacion;
    }

    public String getId()
    {
        return this.id;
    }

    public String getTitulo()
    {
        return this.titulo;
    }

    public String getSubtitulo()
    {
        return this.subtitulo;
    }

    public String getThumbnailName()
    {
        return this.thumbnailName;
    }

    public String getFechaPublicacion()
    {
        return this.fechaPublicacion;
    }

    public void setLiked(boolean liked)
    {
        this.liked = liked;
    }

    public boolean isLiked()
    {
        return this.liked;
    }
}
