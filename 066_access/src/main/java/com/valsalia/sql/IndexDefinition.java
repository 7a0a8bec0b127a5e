package com.valsalia.sql;

/**
 * An index: its name, its type (1 plain, 2 unique, 3 primary key, 5 to 7 the two sides of a
 * relationship), its columns and their order, and for a relationship index the page of the other
 * table.
 */
public class IndexDefinition {
    private Object name;
    public int type = 1;
    /**
     * A ColumnRef, an array of them, or an expression over them.
     */
    public Object columns;
    /**
     * Per column, true for descending; one entry applies to every column.
     */
    public boolean[] descending;
    public int referencedPage;

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps a name as stored: a String, or bytes that getName decodes.
     */
    protected void setRawName(Object name) {
        this.name = name;
    }

    public String getName(String charset) {
        if (name instanceof byte[]) {
            return new String((byte[]) name, com.valsalia.global.Convert.charset(charset));
        }
        return (String) name;
    }
}
