package com.valsalia.sql;

import java.util.Arrays;

/**
 * The bytes of one record of a table.
 */
public class RecordKey implements Cloneable {
    private byte[] bytes;

    public RecordKey(int length) {
        bytes = new byte[length];
    }

    public RecordKey(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    /** Copies the bytes in. */
    public void setBytes(byte[] source) {
        System.arraycopy(source, 0, bytes, 0, Math.min(source.length, bytes.length));
    }

    public void copyFrom(RecordKey other) {
        setBytes(other.bytes);
    }

    public Object clone() {
        return new RecordKey(bytes.clone());
    }

    public boolean equals(Object o) {
        return o instanceof RecordKey && Arrays.equals(bytes, ((RecordKey) o).bytes);
    }

    public int hashCode() {
        return Arrays.hashCode(bytes);
    }
}
