/*
 * A Content item that also carries a videoName; its constructor fills the inherited fields
 * directly.
 */
package com.welnevio.spobby;

public class Videos extends Content {
    public String videoName;

    /**
     * Stores every argument as given, with no checks, so null values are kept.
     */
    public Videos(String id, String owner, String titulo, String subtitulo, String thumbnailName, String fechaPublicacion, String videoName){
        this.id = id;
        this.owner = owner;
        this.titulo = titulo;
        this.subtitulo = subtitulo;
        this.thumbnailName = thumbnailName;
        this.fechaPublicacion = fechaPublicacion;
        this.videoName = videoName;
    }
}
