/*
 * Holds values with index lists into them and tests whether the selected values all match an
 * expression type and parameter. Tests that pass no index list match.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExprUtil;

import java.sql.SQLException;

class RowFilter {
    protected boolean dirty = false;
    protected Object[] values = null;
    protected int[] indexes = null;
    protected int[][][] groups = null;
    protected int[][][] ranges = null;

    /**
     * A dirty filter never matches; a clean one with null indexes always matches.
     */
    boolean matches(int expressionType, String param) throws SQLException {
        return !dirty && matchesAll(values, indexes, expressionType, param);
    }

    protected boolean matchesIn(int set, int c, int expressionType, String param) throws SQLException {
        // ranges[set][c] picks which index list into values is tested.
        return matchesAll(values, ranges[set][c], expressionType, param);
    }

    /**
     * Each condition is an index into values, and the first failing value returns false.
     * conditions {2, 0} tests values[2] and then values[0]. A null or empty list returns true.
     */
    private final static boolean matchesAll(Object[] values, int[] conditions, int expressionType, String param)
            throws SQLException {
        if (conditions != null) {
            for (int i = 0; i < conditions.length; i++) {
                if (!ExprUtil.matchValue(values[conditions[i]], expressionType, param)) {
                    return false;
                }
            }
        }
        return true;
    }
}
