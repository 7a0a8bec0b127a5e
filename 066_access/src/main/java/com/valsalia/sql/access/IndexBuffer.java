/*
 * Holds long values per key until that key has a destination index. store writes straight to the
 * RowSink once dirtyMap has an entry for the key, and otherwise queues the value in pendingSet.
 * flush writes a page's queued values to the given index and records the mapping, so later stores
 * for that page go directly to the sink.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.RowSink;
import com.valsalia.global.IntMap;
import com.valsalia.global.LongList;
import com.valsalia.global.SparseArray;

import java.sql.SQLException;

/**
 * 索引缓冲
 * 
 */
class
        IndexBuffer {

    SparseArray pageTable = new SparseArray(32);
    IntMap dirtyMap = new IntMap(32);
    SparseArray pendingSet = new SparseArray();

    /**
     * The list is created with capacity 3 on first use; values keep arrival order and duplicates
     * are kept.
     */
    protected static void addValue(SparseArray array, int key, long value) {
        LongList idRepeatableRecordId1 = (LongList) array.get(key);
        if (idRepeatableRecordId1 == null) {
            idRepeatableRecordId1 = new LongList(3);
            array.put(key, idRepeatableRecordId1);
        }
        idRepeatableRecordId1.add(value);
    }

    protected void store(long l, int i, RowSink storage) throws SQLException {
        int j = dirtyMap.get(i);
        // Integer.MAX_VALUE marks a key that has no entry yet
        if (j == Integer.MAX_VALUE) {
            addValue(pendingSet, i, l);
        }
        else {
            storage.write(l, j);
        }
    }

    protected void flush(int pageNumber, int dirtyIndex, RowSink storage) throws SQLException {
        LongList list = (LongList) pendingSet.remove(pageNumber);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                storage.write(list.get(i), dirtyIndex);
            }
        }
        // The mapping is recorded after draining, so queued values are written before any stored
        // later.
        dirtyMap.put(pageNumber, dirtyIndex);
    }
}
