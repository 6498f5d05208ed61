package com.welnevio.spobby.beans;

/**
 * Comment record whose public fields are named like the JSON keys. toString is for logging.
 */
public class Comment {

    public String _id;// id del comentario
    public String user_id;// id del usuario que envia el mensaje
    public String user_nick;// nick del usuario que envia el mensaje
    public String content_id; // id del contenido
    public String comm_text; // mensaje

    @Override
    public String toString() {
        return "Comment{" +
                "_id='" + _id + '\'' +
                ", user_id='" + user_id + '\'' +
                ", user_nick='" + user_nick + '\'' +
                ", content_id='" + content_id + '\'' +
                ", comm_text='" + comm_text + '\'' +
                '}';
    }
}
