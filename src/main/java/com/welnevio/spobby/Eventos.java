/*
 * An event item that does not extend Content, so it has no owner and no like flag. Both its
 * publication date and its event date are held as Timestamp, which Util's date helpers accept
 * directly.
 */
package com.welnevio.spobby;

import java.sql.Timestamp;

/**
 * Evento de la lista. Unlike Content, both dates are kept as Timestamp.
 */
public class Eventos {

    public String id;
    public String titulo;
    public String subtitulo;
    public String thumbnailName;
    public Timestamp fechaPublicacion;
    /**
     * Kept apart from fechaPublicacion; the constructor takes it as the last value.
     */
    public Timestamp fechaEvento;

    public Eventos(String id, String titulo, String subtitulo, String thumbnailName, Timestamp fechaPublicacion, Timestamp fechaEvento)
    {
        this.id = id;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.thumbnailName = thumbnailName;
        this.fechaPublicacion = fechaPublicacion;
        this.fechaEvento = fechaEvento;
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

    public Timestamp getFechaPublicacion()
    {
        return this.fechaPublicacion;
    }

    public Timestamp getFechaEvento()
    {
        return this.fechaEvento;
    }
}
