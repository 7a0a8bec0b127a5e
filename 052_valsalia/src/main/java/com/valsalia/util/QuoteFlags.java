package com.valsalia.util;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The quote bytes to drop from the fields of one parsed text record: for a field index, the byte
 * positions marked in it, in the order marked; null for a field with none.
 */
public class QuoteFlags {
    private final HashMap marks;

    public QuoteFlags(int capacity) {
        marks = new HashMap(capacity);
    }

    public void mark(int field, int position) {
        Integer key = Integer.valueOf(field);
        int[] old = (int[]) marks.get(key);
        int[] now = old == null ? new int[1] : Arrays.copyOf(old, old.length + 1);
        now[now.length - 1] = position;
        marks.put(key, now);
    }

    public int[] get(int field) {
        return (int[]) marks.get(Integer.valueOf(field));
    }

    public void clear() {
        marks.clear();
    }
}
