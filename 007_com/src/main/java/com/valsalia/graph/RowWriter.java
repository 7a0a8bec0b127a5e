package com.valsalia.graph;

import com.dorlafen.global.IntList;

/**
 * The quote positions of the fields of a text record: for each field, the offsets of the quote
 * characters inside it, so reading the field can drop them.
 */
public class RowWriter implements java.io.Serializable {
    private IntList[] fields;

    public RowWriter(int count) {
        fields = new IntList[Math.max(count, 1)];
    }

    private void ensure(int field) {
        if (field >= fields.length) {
            IntList[] b = new IntList[Math.max(field + 1, fields.length * 2)];
            System.arraycopy(fields, 0, b, 0, fields.length);
            fields = b;
        }
        if (fields[field] == null) {
            fields[field] = new IntList(2);
        }
    }

    /** The quote positions of field (null when it has none, so its bytes are read as they stand). */
    public IntList get(int field) {
        return field < fields.length ? fields[field] : null;
    }

    /** Records a quote at position in field. */
    public void add(int field, int position) {
        ensure(field);
        fields[field].add(position);
    }
}
