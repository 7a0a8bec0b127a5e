package com.dorlafen.global;

import java.util.ArrayList;
import java.util.List;

/** A dotted name ("schema.table.column") as its parts. */
public final class NamePath implements java.io.Serializable {
    private final List<String> parts = new ArrayList<String>();

    public NamePath(String[] names) {
        for (int i = 0; i < names.length; i++) {
            parts.add(names[i]);
        }
    }

    public int size() {
        return parts.size();
    }

    public String get(int i) {
        return parts.get(i);
    }

    public String remove(int i) {
        return parts.remove(i);
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) {
                b.append('.');
            }
            b.append(parts.get(i));
        }
        return b.toString();
    }
}
