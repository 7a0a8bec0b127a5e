package com.valsalia.engine;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * Operations on the names and values that conditions compare.
 */
public class Operators {
    /**
     * The name an index is registered under: its field names joined with ','. A one-field index
     * is registered under its field's name, which is how ParadoxTableFile looks fields up.
     */
    public static String join(String[] names) {
        return String.join(",", names);
    }

    /**
     * Applies a comparison to two values: operator 30 asks whether a is at most b (ParadoxIndex
     * checks a BETWEEN's bounds so). Numbers compare by value, other values by their natural order;
     * a null side gives null, as in SQL.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static Object evaluate(int operator, Object a, Object b, int mode, String encoding) throws SQLException {
        if (operator != 30)
            throw SQLState.SQLException("The comparison " + operator + " isn't supported.", 213251);
        if (a == null || b == null)
            return null;
        int c;
        if (a instanceof Number && b instanceof Number)
            c = new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        else
            c = ((Comparable) a).compareTo(b);
        return Boolean.valueOf(c <= 0);
    }
}
