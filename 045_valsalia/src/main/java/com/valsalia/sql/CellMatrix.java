package com.valsalia.sql;

/**
 * How a statement's tables depend on each other, as a plan listing shows it (ResultSetBuilder):
 * per table and other table, the positions in values of the keys it is read by (keys) and of the
 * conditions it is joined by (refs); empty where no condition holds.
 */
class CellMatrix {
    boolean empty;
    int[][][] keys;
    int[][][] refs;
    Object[] values;
}
