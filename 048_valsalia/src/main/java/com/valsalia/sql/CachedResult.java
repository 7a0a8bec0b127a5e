/*
 * Keeps a statement context with a filter, column order, row values, sort keys and group keys, all
 * supplied by the constructor and dropped together on release.
 */
package com.valsalia.sql;

class CachedResult extends AbstractRow {

    protected transient ColumnFilter indexInfo = null;
    protected transient int[] columnOrder;
    protected transient Object[] rowValues = null;
    protected transient int[] sortKeys = null;
    protected transient int[] groupKeys = null;
    /**
     * The cached flag is the only field here not marked transient, so Java serialization keeps it.
     */
    protected boolean cached = false;


    /**
     * Clears the filter and every array after the superclass release; the cached flag keeps its
     * value.
     */
    protected void release(int mode) {
        super.release(mode);
        this.indexInfo = null;
        this.columnOrder = null;
        this.rowValues = null;
        this.sortKeys = null;
        this.groupKeys = null;
    }

    protected CachedResult(StatementContext context, ColumnFilter indexInfo,
            int[] columnOrder, Object[] rowValues,
            int[] sortKeys, int[] groupKeys,
            boolean cached) {
        this.context = context;
        this.indexInfo = indexInfo;
        this.columnOrder = columnOrder;
        this.rowValues = rowValues;
        this.sortKeys = sortKeys;
        this.groupKeys = groupKeys;
        this.cached = cached;
    }
}
