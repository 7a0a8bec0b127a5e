package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.global.CharUtil;

/**
 * Record-number set held as the list of the rows' keys (as a filter keeps them): each key is a
 * record number in CharUtil's key form. Changed as BitSetValue is: while unique is set the list may
 * be shared, so it is copied before the first change.
 */
public class ValueBuffer extends RecordCursor {
    protected transient ByteArrayList keys;

    public ValueBuffer(ByteArrayList keys, boolean unique, int scanOrder) {
        super(unique, scanOrder);
        this.keys = keys;
    }

    public int rowCount() {
        return keys.size();
    }

    protected int getRecordNumberAt(int index) {
        return CharUtil.toInt(keys.get(index));
    }

    protected byte[] getBytesAt(int index) {
        return keys.get(index);
    }

    private void own() {
        if (unique) {
            keys = new ByteArrayList(keys);
            unique = false; // copy the shared list before the first change
        }
    }

    /** As in BitSetValue, deleteAt and removeEntry add the record, setIndexEntry removes an entry. */
    public synchronized void deleteAt(int record) {
        own();
        keys.add(CharUtil.toBytes(record));
    }

    public synchronized void setIndexEntry(int index) {
        own();
        keys.remove(index);
    }

    public synchronized void insertEntry(int index, byte[] key) {
        own();
        keys.insert(index, key);
    }

    public void removeEntry(byte[] key) {
        deleteAt(CharUtil.toInt(key));
    }
}
