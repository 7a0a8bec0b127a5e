package com.dorlafen.global;

import java.util.LinkedHashMap;

/** A value made of named properties (a DECLAREd JSON object), read and set by name. */
public class CompositeValue {
    private final LinkedHashMap<String, Object> properties = new LinkedHashMap<>();

    public Object get(String name) {
        return properties.get(name);
    }

    public void put(String name, Object value) {
        properties.put(name, value);
    }
}
