/*
 * Carries a filter made of AND clauses, each a filter name with its terms, next to a list of
 * Media.Data objects. toString shows only the filter.
 */
package com.quamedex.contentmanager.beans;

import java.util.ArrayList;

public class GetImage {
    /**
     * Created up front so callers can append clauses to filtersbool.and without a null check.
     */
    public Filtersbool filtersbool  = new Filtersbool();
    public ArrayList<Media.Data> objects;

    @Override
    public String toString() {
        return "GetImage{" +
                "filtersbool=" + filtersbool +
                '}';
    }

    public class Filtersbool{
        public ArrayList<And> and  = new ArrayList<And>();

        @Override
        public String toString() {
            return "Filtersbool{" +
                    "and=" + and +
                    '}';
        }

        /**
         * Inner, not static, so an And is built from an existing Filtersbool, for example
         * filtersbool.new And().
         */
        public class And{
            public String filter;
            public ArrayList<String> terms = new ArrayList<String>();

            @Override
            public String toString() {
                return "And{" +
                        "filter='" + filter + '\'' +
                        ", terms=" + terms +
                        '}';
            }
        }

    }

}
