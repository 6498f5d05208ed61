/*
 * Holds one image album: the common content fields plus its image id list, all assigned once by
 * the constructor.
 */
package com.welnevio.spobby;

import java.util.ArrayList;

public class Albumes extends Content{

    public ArrayList<String> imagesIds;

    public Albumes(String id, String owner, String titulo, String subtitulo, String thumbnailName, ArrayList<String> imagesIds, String fechaPublicacion)
    {
        this.id = id;
        this.owner = owner;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.thumbnailName = thumbnailName;
        this.imagesIds = imagesIds;
        this.fechaPublicacion = fechaPublicacion;

    }



}
