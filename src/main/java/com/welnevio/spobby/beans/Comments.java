/*
 * Mirrors a search request body as nested beans: filtersbool holds a list of And clauses and sorts
 * holds the order for _date. The inner classes are not static, so each instance needs an enclosing
 * one; the field initializers create them. toString prints the whole tree for logging.
 */
package com.welnevio.spobby.beans;

import java.util.ArrayList;
import java.util.List;

public class Comments {
    public FiltersBool filtersbool = new FiltersBool();
    public Sorts sorts = new Sorts();

    @Override
    public String toString() {
        return "Comments{" +
                "filtersbool=" + filtersbool +
                ", sorts=" + sorts +
                '}';
    }

    public class Sorts {

        public Filter _date = new Filter();

        @Override
        public String toString() {
            return "Sorts{" +
                    "_date=" + _date +
                    '}';
        }

        public class Filter {
            public String order;

            @Override
            public String toString() {
                return "Filter{" +
                        "order='" + order + '\'' +
                        '}';
            }
        }
    }

    public class FiltersBool {
        public List<And> and = new ArrayList<And>();

        @Override
        public String toString() {
            return "FiltersBool{" +
                    "and=" + and +
                    '}';
        }

        /**
         * A clause of the and list that pairs a filter string with its terms; terms starts empty
         * rather than null.
         */
        public class And {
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
