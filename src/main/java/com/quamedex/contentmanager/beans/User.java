/*
 * Holds a user profile with session id, personal fields and relation lists. Gson turns it into
 * JSON and back, and the JSON is stored in shared preferences, which AppSingleton reads back
 * through newInstance. setData copies a chosen subset of fields from another User, and getRelation
 * turns one relation list into its ids.
 */
package com.quamedex.contentmanager.beans;

import android.content.Context;

import com.quamedex.contentmanager.R;
import com.quamedex.contentmanager.utils.SharedPreferenceUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class User {
    /**
     * Chooses which relation list getRelation reads.
     */
    public static enum Relations{
        DISCIPLINAS,
        ENCUESTAS,
        ENTES,
        PAISES,
        ROLES
    }
    public String password;
    public String sid;
    public String user_id;
    public String user_login;
    public String user_date_birth;
    public String _date;
    public String user_fname;
    public String user_lname;
    public String user_email;
    public String user_image;


    public ArrayList<RelationObject> rel_userdisciplinas;
    public ArrayList<RelationObject> rel_userencuestas;
    public ArrayList<RelationObject> rel_userentes;
    public ArrayList<RelationObject> rel_userpaises;
    public RelationObject rel_userroles;

    /**
     * Fields missing from json stay null; lists are not created empty.
     */
    public static User newInstance(String json){
        return new Gson().fromJson(json, User.class);
    }

    public String serialize(){
        // This JSON is what save stores and what newInstance reads back.
        return new Gson().toJson(this, User.class);
    }

    public void save(Context ctx){
        SharedPreferenceUtils.save(ctx, R.string.user, serialize());
    }

    /**
     * Removes only the stored value; this object and any User already cached in AppSingleton keep
     * their fields.
     */
    public void clear(Context ctx){
        SharedPreferenceUtils.removeValue(ctx, R.string.user);
    }

    /**
     * Copies only login, birth date and the relation fields. sid, names, email, image and password
     * keep their current values. The lists are shared by reference, not copied. Returns this, so
     * calls can be chained.
     */
    public User setData(User data){
        this.user_date_birth = data.user_date_birth;
        this.user_login = data.user_login;

        this.rel_userdisciplinas = data.rel_userdisciplinas;
        this.rel_userencuestas = data.rel_userencuestas;
        this.rel_userentes = data.rel_userentes;
        this.rel_userpaises = data.rel_userpaises;

        this.rel_userroles = data.rel_userroles;

        return this;
    }

    /**
     * Returns a new list with the _id of each entry in the chosen relation, in list order; for
     * example, DISCIPLINAS with entries whose ids are "3" and "7" gives ["3", "7"]. The chosen
     * list must be non-null, since it is iterated directly. ROLES always returns an empty list
     * because rel_userroles is a single object.
     */
    public ArrayList<String> getRelation(Relations r){
        ArrayList<String> relations = new ArrayList<String>();
        switch (r){
            case DISCIPLINAS:
                for(RelationObject ro : this.rel_userdisciplinas)
                    relations.add(ro._id);
                break;
            case ENCUESTAS:
                for(RelationObject ro : this.rel_userencuestas)
                    relations.add(ro._id);
                break;
            case ENTES:
                for(RelationObject ro : this.rel_userentes)
                    relations.add(ro._id);
                break;
            case PAISES:
                for(RelationObject ro : this.rel_userpaises)
                    relations.add(ro._id);
                break;
            case ROLES:
                break;
        }
        return relations;
    }

    /**
     * Prints identity and contact fields but leaves out login, birth date and every relation.
     */
    @Override
    public String toString() {
        return "User{" +
                "password='" + password + '\'' +
                ", sid='" + sid + '\'' +
                ", user_id='" + user_id + '\'' +
                ", _date='" + _date + '\'' +
                ", user_fname='" + user_fname + '\'' +
                ", user_lname='" + user_lname + '\'' +
                ", user_email='" + user_email + '\'' +
                ", user_image='" + user_image + '\'' +
                '}';
    }
}
