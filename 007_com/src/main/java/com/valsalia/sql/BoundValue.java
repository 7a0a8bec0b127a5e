package com.valsalia.sql;

/**
 * The extra trailing slot of a buffered row: the value object that positions its table on the
 * row again (AbstractMetadataResult.acceptValue), the table's hasMoreRows flag at that row, and
 * the row's change flags in a result set (1 deleted, 2 updated, 4 inserted).
 */
class BoundValue {
    Object value;
    final boolean hasMoreRows;
    int flags;

    BoundValue(Object value, boolean hasMoreRows) {
        this.value = value;
        this.hasMoreRows = hasMoreRows;
    }

    static boolean hasFlag(BoundValue slot, byte flag) {
        return (slot.flags & flag) != 0;
    }
}
