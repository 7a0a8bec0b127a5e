package com.valsalia.sql;

import com.dorlafen.sql.AbstractColumn;

/**
 * Finds a table column among the columns a statement names.
 */
public final class ColumnFinder {
    private ColumnFinder() {
    }

    /** The position of the column, or of a statement column reading it, or -1. */
    public static int indexOf(AbstractColumn[] columns, AbstractColumn column) {
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] == column || columns[i] != null && columns[i].getBaseColumn() == column) {
                return i;
            }
        }
        return -1;
    }
}
