package com.valsalia.sql;

/** Something known by its name, as a plan listing shows a statement's tables. */
public class NamedObject {
    private final String name;

    public NamedObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
