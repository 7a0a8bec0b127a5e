/*
 * Tests filter values for a row: each selected value must read as true through ValueOps, and a
 * negated filter never matches.
 */
package com.valsalia.sql;

import com.valsalia.expr.ValueOps;

import java.sql.SQLException;

class ColumnFilter {

    protected boolean negated = false;
    protected Object[] values = null;
    protected int[] indexes = null;
    protected int[][][] nestedIndexes = (int[][][]) null;
    protected int[][][] altIndexes = (int[][][]) null;

    /**
     * A negated filter returns false without looking at the values.
     */
    boolean matches(int filterType, String arg) throws SQLException {
        return !this.negated
                && matchAll(this.values, this.indexes, filterType, arg);
    }

    /**
     * Null or empty indexes yield true; otherwise each index picks an entry of filterValues, and
     * the first entry that converts to false ends the loop with false.
     */
    protected static final boolean matchAll(Object[] filterValues,
            int[] indexes, int filterType, String arg) throws SQLException {
        if (indexes != null) {
            for (int i = 0; i < indexes.length; i++) {
                if (!ValueOps.asBoolean(filterValues[indexes[i]], filterType,
                        arg)) {
                    return false;
                }
            }
        }
        return true;
    }
}
