package com.valsalia.sql;

/**
 * An index as CREATE INDEX or a key declaration gives it: its name, type (2 unique, 3 primary key)
 * and key expression (one column reference, or an array of them).
 */
public class IndexDefinition {
    public String name;
    public int indexType;
    public Object expression;

    public IndexDefinition(String name, int indexType, Object expression) {
        this.name = name;
        this.indexType = indexType;
        this.expression = expression;
    }

    public String getName(String charset) {
        return name;
    }
}
