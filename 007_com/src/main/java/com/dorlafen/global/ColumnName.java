package com.dorlafen.global;

/** A column named in a statement, with the alias it is given. */
public class ColumnName implements java.io.Serializable {
    private final String name;
    private String alias;

    public ColumnName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String toString() {
        return alias == null ? name : name + " AS " + alias;
    }
}
