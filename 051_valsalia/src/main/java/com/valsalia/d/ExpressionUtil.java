package com.valsalia.d;

import com.valsalia.global.FileList;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.sql.Types;

/**
 * Helpers on parsed expression values.
 */
public final class ExpressionUtil {

    /** Parse item type of a value list. */
    public static final int LIST = 58;

    private ExpressionUtil() {
    }

    /**
     * The value as a list of the given item type: a list of that type is kept, a row (array) gives
     * its elements, any other value a list of one.
     */
    public static FileList toList(Object value, int type) {
        if (type == LIST && value instanceof FileList) {
            return (FileList) value;
        }
        FileList list = new FileList(10);
        if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                list.add(o);
            }
        } else {
            list.add(value);
        }
        return list;
    }

    /**
     * The operator kind applied to two values, as Boolean: 25 and 32 equal, 27 greater, 28 less,
     * 29 greater or equal, 30 less or equal, 31 not equal, 33 LIKE (% and _), 35 IN (right a list
     * or row), 36 BETWEEN (right the two bounds). A null value gives null. row and encoding are
     * the record and encoding the values were read with.
     */
    public static Object evaluate(int kind, Object left, Object right, int row, String encoding)
            throws SQLException {
        if (left == null || right == null)
            return null;
        switch (kind) {
        case 33:
            return Boolean.valueOf(like(left.toString(), 0, right.toString(), 0));
        case 35:
            FileList list = toList(right, LIST);
            for (int i = 0; i < list.size(); i++)
                if (Boolean.TRUE.equals(evaluate(25, left, list.get(i), row, encoding)))
                    return Boolean.TRUE;
            return Boolean.FALSE;
        case 36:
            FileList bounds = toList(right, LIST);
            return Boolean.valueOf(compare(left, bounds.get(0)) >= 0 && compare(left, bounds.get(1)) <= 0);
        }
        int c = compare(left, right);
        switch (kind) {
        case 25:
        case 32:
            return Boolean.valueOf(c == 0);
        case 27:
            return Boolean.valueOf(c > 0);
        case 28:
            return Boolean.valueOf(c < 0);
        case 29:
            return Boolean.valueOf(c >= 0);
        case 30:
            return Boolean.valueOf(c <= 0);
        case 31:
            return Boolean.valueOf(c != 0);
        default:
            throw SQLState.SQLException("Unsupported operator " + kind, 393216);
        }
    }

    /** Whether the condition's column value (left) and operand (right) meet under its kind. */
    public static boolean matches(ColumnKeyBuilder field, int row, String encoding) throws SQLException {
        return Boolean.TRUE.equals(evaluate(field.kind, field.left, field.right, row, encoding));
    }

    /** A type code (a java.sql.Types number) as a byte; 0 when it is none. */
    public static byte toByte(Object type) {
        return type instanceof Number ? ((Number) type).byteValue() : 0;
    }

    /** Whether the java.sql.Types code is a number type. */
    public static boolean isNumeric(byte type) {
        switch (type) {
        case Types.BIT:
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.FLOAT:
        case Types.REAL:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return true;
        default:
            return false;
        }
    }

    private static int compare(Object a, Object b) throws SQLException {
        if ((a instanceof Double || a instanceof Float) && b instanceof Number
                || (b instanceof Double || b instanceof Float) && a instanceof Number)
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Number && b instanceof Number)
            return new java.math.BigDecimal(a.toString()).compareTo(new java.math.BigDecimal(b.toString()));
        if (a instanceof byte[] && b instanceof byte[])
            return java.util.Arrays.compare((byte[]) a, (byte[]) b);
        if (a.getClass() == b.getClass() && a instanceof Comparable)
            return ((Comparable) a).compareTo(b);
        return a.toString().compareTo(b.toString());
    }

    private static boolean like(String s, int i, String p, int j) {
        for (; j < p.length(); j++, i++) {
            char c = p.charAt(j);
            if (c == '%') {
                for (int k = i; k <= s.length(); k++)
                    if (like(s, k, p, j + 1))
                        return true;
                return false;
            }
            if (i >= s.length() || (c != '_' && c != s.charAt(i)))
                return false;
        }
        return i == s.length();
    }
}
