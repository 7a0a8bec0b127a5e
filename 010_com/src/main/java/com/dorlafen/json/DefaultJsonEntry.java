package com.dorlafen.json;

import java.io.Serializable;

/**
 * A JSON object member as a plain key and value.
 */
public class DefaultJsonEntry implements JsonEntry, Serializable {
    private final String key;
    private Object value;

    public DefaultJsonEntry(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JsonEntry)) {
            return false;
        }
        JsonEntry e = (JsonEntry) o;
        return key.equals(e.getKey()) && (value == null ? e.getValue() == null : value.equals(e.getValue()));
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key + ":" + value;
    }
}
