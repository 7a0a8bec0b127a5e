package com.valsalia.sql;

/**
 * The extra trailing slot of a buffered row: the value object that positions its table on the
 * row again (AbstractMetadataResult.acceptValue) and the table's hasMoreRows flag at that row.
 */
class BoundValue {
    final Object value;
    final boolean hasMoreRows;

    BoundValue(Object value, boolean hasMoreRows) {
        this.value = value;
        this.hasMoreRows = hasMoreRows;
    }
}
