package com.valsalia.sql;

import com.valsalia.global.ParseList;

/**
 * A key of an index as a statement declares it: its columns, its flags, and the expression the
 * key is computed from once bound.
 */
public class IndexKey {

    public boolean[] flags;
    public ParseList columns;
    public Object expression;
    /** The condition a row must meet to be in the index; null for every row. */
    public Object filter;
    /** The length of the key's bytes; 0 until computed from the expression's type. */
    public int keyLength;

    /** The key's name; an index's own name where the key was read from an index. */
    public String name;

    /** The key's name (nameMode as the connection's Environment gives it). */
    public String getName(Integer nameMode) {
        return name;
    }

    /** Takes over another key's declaration: name, columns, flags, expression, filter, length. */
    public void copyFrom(IndexKey other) {
        name = other.getName(null);
        columns = other.columns;
        flags = other.flags;
        expression = other.expression;
        filter = other.filter;
        keyLength = other.keyLength;
    }

    /**
     * Readies the key to be compiled: a key declared by its columns alone takes them as its
     * expression, one key column (Literal) each, as the index classes hold their keys.
     */
    public void prepare() {
        if (expression == null && columns != null) {
            com.valsalia.expr.Literal[] parts = new com.valsalia.expr.Literal[columns.size()];
            for (int i = 0; i < parts.length; i++)
                parts[i] = new com.valsalia.expr.Literal(String.valueOf(columns.get(i)));
            expression = parts.length == 1 ? parts[0] : parts;
        }
    }

    /** Pairs the key with the expression it is computed from. */
    public void bind(Object expression) {
        this.expression = expression;
    }
}
