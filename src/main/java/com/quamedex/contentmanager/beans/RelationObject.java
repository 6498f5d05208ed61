/*
 * Relation entry with an id, a term name and a role name. It can nest further RelationObjects in
 * rel_entedisciplinas, so printing it recurses through any nested lists.
 */
package com.quamedex.contentmanager.beans;

import java.util.ArrayList;

public class RelationObject {
    public String _id;
    public String term_name;
    public String role_name;

    public ArrayList<RelationObject> rel_entedisciplinas;

    @Override
    public String toString() {
        return "RelationObject{" +
                "_id='" + _id + '\'' +
                ", term_name='" + term_name + '\'' +
                ", role_name='" + role_name + '\'' +
                ", rel_entedisciplinas=" + rel_entedisciplinas +
                '}';
    }
}
