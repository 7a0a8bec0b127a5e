package com.dorlafen.json;

/**
 * A member of a JSON object: its key and value.
 */
public interface JsonEntry {
    String getKey();

    Object getValue();

    void setValue(Object value);
}
