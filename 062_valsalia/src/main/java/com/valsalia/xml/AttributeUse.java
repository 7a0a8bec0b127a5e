package com.valsalia.xml;

import com.valsalia.global.HashTable;

import java.io.Serializable;

/**
 * An attribute a schema declares: its name, the id of its type and its default value. The type
 * names are kept by id, so an attribute node gets its type name from the declaration's id.
 */
public class AttributeUse implements Serializable {
    private static final HashTable typeNames = new HashTable();

    private final String name;
    private final int id;
    public String value;

    public AttributeUse(String name, int id, String typeName, String value) {
        this.name = name;
        this.id = id;
        this.value = value;
        synchronized (typeNames) {
            typeNames.put(id, typeName);
        }
    }

    /** The type name declared under the id, or null for an id no declaration has. */
    public static String of(int id) {
        synchronized (typeNames) {
            return (String) typeNames.get(id);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
