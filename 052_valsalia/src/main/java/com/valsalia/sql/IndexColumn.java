package com.valsalia.sql;

/**
 * A column of an index, written from its callers: the expression whose value is the key, and the
 * filter condition a row must meet to be indexed (null for none), with the texts they were given
 * as, the key's length, the index type, whether the key is a prefix, and a length given with the
 * index name.
 */
public class IndexColumn {
    public Object expression;

    public Object filter;

    public String expressionText;

    public String filterText;

    public int keyLength;

    public int indexType;

    public boolean prefix;

    public int length;
    /** Marked DESC in the index definition. */
    public boolean descending;
    /** The index name given for this column (CREATE INDEX name ...), or null. */
    private Object name;

    public void setValue(Object name) {
        this.name = name;
    }

    /** The name given with setValue; the key expression's text when none was given. */
    public String getName(String encoding) {
        return name == null ? expressionText : name.toString();
    }
}
