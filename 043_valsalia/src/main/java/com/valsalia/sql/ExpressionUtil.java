package com.valsalia.sql;

/**
 * What the planner reads off an expression's references.
 */
public final class ExpressionUtil {

    private ExpressionUtil() {
    }

    /** The table that all the references name, or -1 when they name none or more than one. */
    public static int tableIndex(int[] refs) {
        if (refs == null || refs.length == 0)
            return -1;
        for (int ref : refs)
            if (ref != refs[0])
                return -1;
        return refs[0];
    }
}
