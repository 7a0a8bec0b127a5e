package com.valsalia.sql;

/**
 * A condition on the key columns of an index that a lookup through the index answers. The key
 * columns are positions in the index's key; values are what they are compared with.
 */
public abstract class Expression {
    public static final int EQUAL = 1;
    public static final int NOT_EQUAL = 2;
    public static final int LESS = 3;
    public static final int LESS_EQUAL = 4;
    public static final int GREATER = 5;
    public static final int GREATER_EQUAL = 6;
    public static final int IS_NULL = 98;

    public int[] keyColumns;
    public Object[] values;

    protected Expression(int[] keyColumns, Object[] values) {
        this.keyColumns = keyColumns;
        this.values = values;
    }

    /**
     * Whether a stored value meets operator with the given one; comparable values compare
     * naturally, others as text ignoring case. Null meets only IS_NULL.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean meets(Object stored, int operator, Object given) {
        if (operator == IS_NULL) {
            return stored == null;
        }
        if (stored == null || given == null) {
            return false;
        }
        int c;
        if (stored instanceof Number && given instanceof Number) {
            c = Double.compare(((Number) stored).doubleValue(), ((Number) given).doubleValue());
        } else if (stored instanceof Comparable && stored.getClass().isInstance(given)) {
            c = ((Comparable) stored).compareTo(given);
        } else {
            c = stored.toString().compareToIgnoreCase(given.toString());
        }
        switch (operator) {
            case EQUAL:
                return c == 0;
            case NOT_EQUAL:
                return c != 0;
            case LESS:
                return c < 0;
            case LESS_EQUAL:
                return c <= 0;
            case GREATER:
                return c > 0;
            case GREATER_EQUAL:
                return c >= 0;
            default:
                return false;
        }
    }
}
