/*
 * Tests whether every value at a set of column positions is true under ValueOps.toBoolean. matches
 * checks the positions in columnIndexes unless filtered is set, and matchesAt checks the positions
 * in nestedIndexes[x][y]. matchColumns stops at the first false value and treats a null position
 * array as a match.
 */
package com.valsalia.sql;

import com.valsalia.expr.ValueOps;

import java.sql.SQLException;

/*
 *  Tests the conditions held by the listed columns.
 */
class IndexFilter {

    protected boolean filtered = false;

    protected Object[] values = null;
    protected int[] columnIndexes = null;
    protected int[][][] indexes = (int[][][]) null;
    protected int[][][] nestedIndexes = (int[][][]) null;



    boolean matches(int joinType,
                            String caller)
            throws SQLException {
        return !filtered && matchColumns(values, columnIndexes, joinType,
                caller);
    }

    protected boolean matchesAt(int x, int y,
                                      int joinType, String caller)
            throws SQLException {
        return matchColumns(values, nestedIndexes[x][y], joinType, caller);
    }

    private static final boolean matchColumns(Object[] values, int[] columns,
            int joinType, String caller)
            throws SQLException {

        if ( columns != null ) {
            for ( int i = 0; i < columns.length; i++ ) {
                if ( !ValueOps.toBoolean(values[columns[i]], joinType, caller ) ) {
                    return false;
                }
            }
        }
        return true;
    }

}
