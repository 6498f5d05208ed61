/*
 * A Content item that also carries the name of its audio file, which is passed last to the
 * constructor.
 */
package com.welnevio.spobby;

/**
 * Content plus the name of its audio file.
 */
public class Audios extends Content {

    public String audioName;

    public Audios(String id, String titulo, String subtitulo, String thumbnailName, String fechaPublicacion, String audioName)
    {
        super(id, titulo, subtitulo, thumbnailName, fechaPublicacion);
        this.audioName = audioName;
    }

    public String getAudioName()
    {
        return this.audioName;
    }
}
