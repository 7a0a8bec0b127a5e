package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.global.IntBitmap;
import com.valsalia.global.IntList;

/**
 * A search step's rows as a bitmap of record numbers, in ascending order, written from its caller
 * (the text table's index search when it evaluates into a bitmap).
 */
public class BitmapEntry extends CacheEntry {
    private final IntBitmap bitmap;

    /** The rows in ascending order, made on the first iteration. */
    private IntList rows;

    public BitmapEntry(String key, IntBitmap bitmap) {
        super(key, 0, 0);
        this.bitmap = bitmap;
    }

    public int size() {
        return bitmap.getLength();
    }

    public int getLength() {
        return bitmap.getSize() * 4;
    }

    /** The bitmap is the entry's own, so the stream copies it before its first change. */
    public ResultSetHandle getStream(int capacity) {
        return new BitmapCursor(bitmap, true);
    }

    public void flush() {
    }

    public boolean isDirty() {
        return false;
    }

    protected byte[] getBytes() {
        int[] words = bitmap.getRows();
        byte[] b = new byte[words.length * 4];
        for (int i = 0; i < words.length; i++) {
            System.arraycopy(ByteUtil.toBytes(words[i]), 0, b, i * 4, 4);
        }
        return b;
    }

    public int next() {
        if (rows == null) {
            rows = new IntList(size());
            bitmap.writeTo(rows);
        }
        return rows.get(position);
    }

    public byte[] current() {
        return ByteUtil.toBytes(next());
    }

    /** The rows stay in ascending order: the row at index leaves, the changed row comes in. */
    public void write(int index, byte[] bookmark) {
        bitmap.remove(index);
        append(bookmark);
    }

    public void append(byte[] bookmark) {
        bitmap.add(ByteUtil.toInt(bookmark));
        rows = null;
    }

    public void remove(int index) {
        bitmap.remove(index);
        rows = null;
    }
}
