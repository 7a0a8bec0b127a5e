/*
 * Holds the cursor, key and parameter state that a row-based result keeps beside the inherited
 * query context; the constructor fills all of it at once.
 */
package com.valsalia.sql;

/**
 * Cursor and parameter state shared by row based result sets.
 */
class RowsetBase extends ResultBase {
    protected transient CursorRef cursorRef = null;
    protected transient Object keyValue = null;
    protected transient Object lookupKey;
    protected transient Object[] paramValues = null;

    protected transient int[] paramTypes = null;
    protected transient int[] paramScales = null;

    protected boolean useCache = false;

    protected RowsetBase(QueryContext qx,CursorRef ref,Object key,Object lookup,Object[] values,int[] types,int[] scales,boolean cache) {
        queryContext = qx;
        cursorRef = ref;
        keyValue = key;
        lookupKey = lookup;
        paramValues = values;
        paramTypes = types;
        paramScales = scales;
        useCache = cache;
    }

    /**
     * After the base reset, clears the cursor reference, lookup key and parameter values and
     * types; keyValue, paramScales and useCache keep their values.
     */
    protected void reset(int column) {
        super.reset(column);
        cursorRef = null;
        lookupKey = null;
        paramValues = null;
        paramTypes = null;
    }
}
