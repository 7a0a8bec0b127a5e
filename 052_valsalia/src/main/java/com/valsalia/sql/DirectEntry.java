package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntBitmap;
import com.valsalia.global.IntList;

/**
 * A search step's rows as a list of record numbers in the order found, written from its callers
 * (the record-number, index and filtered look-ups of the tables and cursors).
 */
public class DirectEntry extends CacheEntry {
    private final IntList rows;

    public DirectEntry(String key, IntList rows, int mode) {
        super(key, mode, 0);
        this.rows = rows;
    }

    /** An entry with no rows. */
    public static DirectEntry empty(String key) {
        return new DirectEntry(key, new IntList(0), 0);
    }

    public int size() {
        return rows.size();
    }

    public int getLength() {
        return rows.size() * 4;
    }

    public ResultSetHandle getStream(int capacity) {
        IntBitmap bitmap = new IntBitmap(capacity);
        bitmap.addAll(rows);
        return new BitmapCursor(bitmap, false);
    }

    public void flush() {
    }

    public boolean isDirty() {
        return false;
    }

    protected byte[] getBytes() {
        byte[] b = new byte[rows.size() * 4];
        for (int i = 0; i < rows.size(); i++) {
            System.arraycopy(ByteUtil.toBytes(rows.get(i)), 0, b, i * 4, 4);
        }
        return b;
    }

    public int next() {
        return rows.get(position);
    }

    public byte[] current() {
        return ByteUtil.toBytes(next());
    }

    public void write(int index, byte[] bookmark) {
        rows.set(index, ByteUtil.toInt(bookmark));
    }

    public void append(byte[] bookmark) {
        rows.add(ByteUtil.toInt(bookmark));
    }

    public void remove(int index) {
        rows.remove(index);
    }
}
