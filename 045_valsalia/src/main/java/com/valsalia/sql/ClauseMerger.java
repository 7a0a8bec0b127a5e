package com.valsalia.sql;

import com.dorlafen.global.ObjectList;

/**
 * The clauses the parser collects for one statement, kept with it as an array.
 */
public final class ClauseMerger {
    private ClauseMerger() {
    }

    /** The clauses of a list, in order (null for none). */
    public static Object[] merge(ObjectList clauses) {
        return clauses == null ? null : clauses.toArray();
    }
}
