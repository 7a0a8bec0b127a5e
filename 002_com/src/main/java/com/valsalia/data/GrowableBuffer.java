package com.valsalia.data;

import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.ObjectList;

/**
 * A growing list of byte strings (a column's key bytes, one entry per row), as IntList and
 * LongList hold ints and longs.
 */
public class GrowableBuffer {
    private final ObjectList entries;

    public GrowableBuffer(int capacity) {
        entries = new ObjectList(Math.max(capacity, 1));
    }

    /** A copy of the list; the byte strings themselves are shared. */
    public GrowableBuffer(GrowableBuffer other) {
        this(other.size());
        addAll(0, other);
    }

    public synchronized int size() {
        return entries.size();
    }

    public synchronized byte[] get(int index) {
        return (byte[]) entries.get(index);
    }

    public synchronized void set(int index, byte[] value) {
        entries.set(index, value);
    }

    public synchronized void append(byte[] value) {
        entries.add(value);
    }

    public void add(byte[] value) {
        append(value);
    }

    public synchronized void remove(int index) {
        entries.remove(index);
    }

    /** The entries in their order. */
    public synchronized byte[][] array() {
        byte[][] values = new byte[entries.size()][];
        for (int i = 0; i < values.length; i++)
            values[i] = (byte[]) entries.get(i);
        return values;
    }

    /** Inserts the other list's entries at index, in their order. */
    public synchronized void addAll(int index, GrowableBuffer other) {
        for (int i = 0, n = other.size(); i < n; i++)
            entries.insert(index + i, other.get(i));
    }

    /** The position of each entry, keyed by its bytes (a later equal entry wins). */
    public synchronized ColumnIndex buildIndex() {
        ColumnIndex index = new ColumnIndex(Math.max(entries.size(), 1), false);
        for (int i = 0; i < entries.size(); i++) {
            byte[] value = (byte[]) entries.get(i);
            if (value != null)
                index.put(new String(value, java.nio.charset.StandardCharsets.ISO_8859_1), i);
        }
        return index;
    }

    /** A new list of a's entries followed by b's. */
    public static GrowableBuffer concat(GrowableBuffer a, GrowableBuffer b) {
        GrowableBuffer m = new GrowableBuffer(a);
        m.addAll(m.size(), b);
        return m;
    }

    public static GrowableBuffer merge(GrowableBuffer a, GrowableBuffer b) {
        return concat(a, b);
    }
}
