/*
 * Holds totals and a list of objects of any type T, printed together by toString.
 */
package com.welnevio.spobby.beans;

import java.util.List;

public class Objects<T> {
    public int totals;
    public List<T> objects;

    @Override
    public String toString() {
        return "Objects{" +
                "totals=" + totals +
                ", objects=" + objects +
                '}';
    }
}
