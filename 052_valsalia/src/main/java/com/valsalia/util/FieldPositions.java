package com.valsalia.util;

import java.util.ArrayList;

/**
 * The fields of one parsed text record: for each field an inclusive (start, end) pair of byte
 * positions in the record buffer, in field order. The pairs are handed out mutable, so a parser
 * can stretch the last one.
 */
public class FieldPositions {
    private final ArrayList fields;

    public FieldPositions(int capacity) {
        fields = new ArrayList(capacity);
    }

    public void add(int start, int end) {
        fields.add(new int[] {start, end});
    }

    public int[] get(int index) {
        return (int[]) fields.get(index);
    }

    public int size() {
        return fields.size();
    }

    public void clear() {
        fields.clear();
    }
}
