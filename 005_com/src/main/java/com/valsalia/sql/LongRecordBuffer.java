/*
 * Keeps one long per row alongside the rows that AbstractRowSet manages. getCachedObject boxes the
 * long through ValueConverter.newLong, and setObject stores NumericBytes.toLong of an object.
 */
package com.valsalia.sql;

import com.dorlafen.global.ValueConverter;

public class LongRecordBuffer extends AbstractRowSet {
    private long values[];
    public int columnCount2;

    public Object getCachedObject(int i) {
        return ValueConverter.newLong(values[i]);
    }

    public void setLong(int i, long l) {
        values[i] = l;
    }

    public void setObject(int i, Object obj) {
        values[i] = NumericBytes.toLong(obj);
    }

    /**
     * Reads the slot at index getRowCount(), which copyFrom fills with the cursor's offset, so
     * values needs more than getRowCount() slots.
     */
    public long getOffset() {
        return values[getRowCount()];
    }

    public long getLong(int i) {
        return values[i];
    }

    public LongRecordBuffer(int i, int j) {
        super(i, j);
        values = new long[i];
    }

    /**
     * Also fills each of the first i rowValues entries with a ValueBytes of width k.
     */
    public LongRecordBuffer(int i, int j, int k) {
        this(i, j);
        columnCount2 = k;
        for (int l = 0; l < i; l++)
            rowValues[l] = new ValueBytes(k);

    }

    public void setRange(int i, int j) {
        super.setRange(i, j);
    }

    public void copyFrom(ResultCursor rcursor) {
        super.copyFrom(rcursor);
        values[getRowCount()] = rcursor.getOffset();
    }

    /**
     * Stores the wrapper's length as the long for row i and its second field as that row's value.
     */
    public void setEntry(int i, ValueWrapper valuewrapper) {
        values[i] = valuewrapper.getLength();
        setAt(i, valuewrapper.second);
    }
}
