package com.valsalia.sql;

/**
 * The key of an index as the query planner sees it: a name, and for each of the table's columns
 * its place in the key and the width it takes there.
 */
public abstract class IndexKey {
    protected final int columnCount;

    protected IndexKey(int columnCount) {
        this.columnCount = columnCount;
    }

    /**
     * The width of the key part at position.
     */
    protected abstract int getColumnWidth(int position);

    /**
     * The place of the table's column in the key, or -1 when the key hasn't it.
     */
    public abstract int getOffset(int column);

    protected abstract String getName();

    /**
     * The kind of key: for an index, its type.
     */
    protected abstract int getPrecision();
}
