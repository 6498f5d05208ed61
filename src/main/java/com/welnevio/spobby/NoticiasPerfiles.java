/*
 * A profile news item with only Content's fields; the constructor passes its five values straight
 * to the base class.
 */
package com.welnevio.spobby;

/**
 * Item de lista con los campos de Content.
 */
public class NoticiasPerfiles extends Content {

    public NoticiasPerfiles(String id, String titulo, String subtitulo, String thumbnailName, String fechaPublicacion)
    {
        super(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
    }
}
