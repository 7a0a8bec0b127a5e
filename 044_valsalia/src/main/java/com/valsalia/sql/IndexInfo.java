package com.valsalia.sql;

/**
 * An index key: its tag name, the key expression and the filter as text and as compiled
 * expressions, its kind (1 plain, 2 unique, 3 candidate, 4 or more for other file kinds), the kind
 * of its key values, the width of a key and the order its entries are kept in.
 */
public class IndexInfo {
    /** The tag name. */
    public String name;
    /** The key expression as written. */
    public String expression;
    /** The filter (FOR clause) as written, or null. */
    public String filterExpression;
    /** The key expression compiled. */
    public Object compiledExpression;
    /** The filter compiled, or null. */
    public Object compiledFilter;
    /** 1 plain, 2 unique, 3 candidate; the index file may give other kinds. */
    public int indexType = 1;
    /** The kind of the key values: 1 text, 2 number, 3 date, 4 binary. */
    public int keyType = 1;
    /** Whether UNIQUE was asked for. */
    public boolean unique;
    /** Whether the keys are kept in descending order. */
    public boolean descending;
    /** The bytes of one key, 0 for the key expression's own width. */
    public int keySize;
    /** Whether the entries of a page must be sorted before they are searched. */
    public boolean needsSort;

    /** Sets the tag name from a name token. */
    public void setName(Object name) {
        this.name = name == null ? null : name.toString();
    }

    /** The tag name; the charset of the index file is not needed once it is read. */
    public String getIndexName(String encoding) {
        return name;
    }
}
