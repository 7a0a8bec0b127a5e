package com.valsalia.xml;

import java.io.Serializable;

/**
 * One declaration of a schema found by its name.
 */
public class SchemaEntry implements Serializable {
    private final Object value;

    SchemaEntry(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
