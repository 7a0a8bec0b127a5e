/*
 * Checks a row's values against a constraint. Each listed column index picks a value that must
 * pass ValueConverter.check under the given mode and URL.
 */
package com.valsalia.sql;

import com.valsalia.engine.ValueConverter;

import java.sql.SQLException;

class ConstraintChecker
{

    protected Object[] values;
    protected int[] columnIndexes;
    protected int[][][] indexMatrix;
    protected int[][][] indexGroups;
    protected boolean nullable;
    protected boolean disabled;

    boolean checkValue(int mode, String urlStr) throws SQLException
    {
        // A disabled checker returns false, the same result as a failed check.
        return !disabled && checkAll(values, columnIndexes, mode, urlStr);
    }

    protected boolean checkIndexed(int type, int j, int mode, String urlStr)
            throws SQLException
    {
        return checkAll(values, indexMatrix[type][j], mode, urlStr);
    }

    private final static boolean checkAll(Object[] values, int[] indexes,
                                          int mode, String urlStr) throws SQLException
    {
        // A null index list has nothing to check, so it passes. Checking stops at the first value
        // that fails.
        if (indexes == null)
            return true;
        for (int i = 0; i < indexes.length; i++)
            if (!ValueConverter.check(values[indexes[i]], mode, urlStr))
                return false;
        return true;
    }

    ConstraintChecker()
    {
        values = null;
        disabled = false;
        columnIndexes = null;
        indexGroups = indexMatrix = null;
    }
}
