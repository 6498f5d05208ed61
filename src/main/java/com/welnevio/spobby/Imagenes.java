/*
 * An image item that adds nothing to Content and passes all five values to its constructor
 * unchanged.
 */
package com.welnevio.spobby;

/**
 * Item de lista con los campos de Content.
 */
public class Imagenes extends Content {

    public Imagenes(String id, String titulo, String subtitulo, String thumbnailName, String fechaPublicacion)
    {
        super(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
    }
}
