package com.valsalia.sql.common;

/**
 * The name under which a field or table is known in a statement.
 */
public class Identifier {
    protected String name;

    public Identifier(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
