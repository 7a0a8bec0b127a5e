package com.dorlafen.global;

/** Comparison of nested values. */
public final class Comparisons {
    private Comparisons() {
    }

    /** Whether a and b are equal: lists and arrays element by element, strings with or without case. */
    public static boolean deepEquals(Object a, Object b, boolean caseSensitive) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof ExprList && b instanceof ExprList) {
            return deepEquals(((ExprList) a).toArray(), ((ExprList) b).toArray(), caseSensitive);
        }
        if (a instanceof Object[] && b instanceof Object[]) {
            Object[] x = (Object[]) a;
            Object[] y = (Object[]) b;
            if (x.length != y.length) {
                return false;
            }
            for (int i = 0; i < x.length; i++) {
                if (!deepEquals(x[i], y[i], caseSensitive)) {
                    return false;
                }
            }
            return true;
        }
        if (!caseSensitive && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return a.equals(b);
    }
}
