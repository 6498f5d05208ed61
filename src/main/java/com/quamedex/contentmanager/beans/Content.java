/*
 * Plain holder for a content record whose public fields are grouped by the prefixes cont_, noti_,
 * vide_ and imag_, with rel_ lists and an _id. toString prints every field for logging. No field
 * has an initializer, so each string and each list stays null until it is assigned.
 */
package com.quamedex.contentmanager.beans;

import java.util.ArrayList;

public class Content{
    public String cont_owner;
    public String cont_name;
    public String cont_push_send;
    public String cont_push_sent;
    public String noti_descripcion;
    public String noti_htmlcontent;
    public String noti_imagen;
    /**
     * The rel_ lists here hold plain strings, unlike User's relation lists, which hold
     * RelationObject entries.
     */
    public ArrayList<String> rel_noticiacomentarios;
    public ArrayList<String> rel_noticiadisciplinas;
    public ArrayList<String> rel_noticiaentes;
    public ArrayList<String> rel_noticiapaises;
    public ArrayList<String> rel_noticiaperfiles;
    public String vide_descripcion;
    public String vide_video;
    public String vide_preview;
    public ArrayList<String> rel_videodisciplinas;
    public ArrayList<String> rel_videoentes;
    public ArrayList<String> rel_videopaises;
    public String imag_descripcion;
    /**
     * imag_imagenes holds several strings, while the noti_ and vide_ groups each hold single
     * values such as noti_imagen and vide_video.
     */
    public ArrayList<String> imag_imagenes;
    public ArrayList<String> rel_imagendisciplinas;
    public ArrayList<String> rel_imagenentes;
    public ArrayList<String> rel_imagenpaises;
    public String _id;

    /**
     * String fields are printed inside single quotes and lists through ArrayList.toString. For
     * example, a null cont_name prints cont_name='null', a null list prints
     * rel_noticiapaises=null, and a list with two entries prints as [a, b]. The fields appear in
     * declaration order with _id last, so the output can be matched field by field when logged
     * responses are compared.
     */
    @Override
    public String toString() {
        return "Content{" +
                "cont_owner='" + cont_owner + '\'' +
                ", cont_name='" + cont_name + '\'' +
                ", cont_push_send='" + cont_push_send + '\'' +
                ", cont_push_sent='" + cont_push_sent + '\'' +
                ", noti_descripcion='" + noti_descripcion + '\'' +
                ", noti_htmlcontent='" + noti_htmlcontent + '\'' +
                ", noti_imagen='" + noti_imagen + '\'' +
                ", rel_noticiacomentarios=" + rel_noticiacomentarios +
                ", rel_noticiadisciplinas=" + rel_noticiadisciplinas +
                ", rel_noticiaentes=" + rel_noticiaentes +
                ", rel_noticiapaises=" + rel_noticiapaises +
                ", rel_noticiaperfiles=" + rel_noticiaperfiles +
                ", vide_descripcion='" + vide_descripcion + '\'' +
                ", vide_video='" + vide_video + '\'' +
                ", vide_preview='" + vide_preview + '\'' +
                ", rel_videodisciplinas=" + rel_videodisciplinas +
                ", rel_videoentes=" + rel_videoentes +
                ", rel_videopaises=" + rel_videopaises +
                ", imag_descripcion='" + imag_descripcion + '\'' +
                ", imag_imagenes=" + imag_imagenes +
                ", rel_imagendisciplinas=" + rel_imagendisciplinas +
                ", rel_imagenentes=" + rel_imagenentes +
                ", rel_imagenpaises=" + rel_imagenpaises +
                ", _id='" + _id + '\'' +
                '}';
    }
}
