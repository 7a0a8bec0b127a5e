package com.valsalia.sql;

import com.valsalia.global.HashTable;
import com.valsalia.global.ObjectArrayList;

/**
 * What the readers of an AbstractTable keep seeing once another source writes it: the table's row
 * count then, the bytes each changed record held before (a KeyedBinary each, by record number) and
 * the rows written since (pendingRows). OverlayRowSet reads its rows through it.
 */
public class RowOverlay {
    private final int rowCount;
    /** The row sets that read through the overlay, each handed it with setOverlay. */
    public final ObjectArrayList readers = new ObjectArrayList();
    public final HashTable rowsById = new HashTable();
    public final ObjectArrayList pendingRows = new ObjectArrayList();

    public RowOverlay(int rowCount) {
        this.rowCount = rowCount;
    }

    public int getRowCount() {
        return rowCount;
    }

    public synchronized boolean isEmpty() {
        return rowsById.size() == 0 && pendingRows.size() == 0;
    }

    public synchronized void removeListener(OverlayRowSet rows) {
        readers.remove(rows);
    }
}
