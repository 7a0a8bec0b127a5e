package com.valsalia.sql.common;

import java.io.Serializable;

/**
 * Name of a database object, optionally qualified by a catalog: "catalog.name" is split at its
 * last dot.
 */
public class ObjectId implements Serializable, Cloneable {

    private final String catalog;
    private final String name;

    public ObjectId(String fullName) {
        int dot = fullName == null ? -1 : fullName.lastIndexOf('.');
        if (dot > 0) {
            catalog = fullName.substring(0, dot);
            name = fullName.substring(dot + 1);
        } else {
            catalog = null;
            name = fullName;
        }
    }

    public String getName() {
        return name;
    }

    /** The catalog, or null when the name is unqualified. */
    public String getCatalog() {
        return catalog;
    }

    public String getFullName() {
        return catalog == null ? name : catalog + "." + name;
    }

    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public boolean equals(Object o) {
        return o instanceof ObjectId && String.valueOf(getFullName()).equalsIgnoreCase(((ObjectId) o).getFullName());
    }

    public int hashCode() {
        return String.valueOf(getFullName()).toUpperCase().hashCode();
    }

    public String toString() {
        return getFullName();
    }
}
