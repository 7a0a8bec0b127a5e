/*
 * Immutable name and value pair sent as a link parameter.
 */
package com.ellerel.medcad.definitions.links;

import java.util.Objects;

/**
 * A search parameter specification class.
 */
public final class SearchParam {
    public final String name;
    public final String value;

    /**
     * Stores the enum constant's name, e.g. SearchType.PATIENT_ID becomes "PATIENT_ID", so it
     * equals one built from that string.
     */
    public SearchParam(String name, SearchType value) {
        this(name, value.name());
    }

    public SearchParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SearchParam && name.equals(((SearchParam) obj).name) && value.equals(((SearchParam) obj).value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value);
    }
}
