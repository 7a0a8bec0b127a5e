package com.valsalia.sql;

/**
 * A join condition the expression optimizer emits for one cursor: the cursor slots it reads, the
 * name and column it binds, the two slot ranges (the cursor, then the others) with their names
 * and flags.
 */
class OperandInfo {
    int[] slots;

    Object[] values;

    int[][] ranges;

    String[] names;

    int[] flags;
}
