package com.valsalia.util;

import java.util.ArrayList;

/**
 * A list of byte arrays: the bodies of the CONTINUE records that follow a record.
 */
public class ByteArrayList {
    private final ArrayList arrays = new ArrayList();

    public void add(byte[] array) {
        arrays.add(array);
    }

    public void insert(int index, byte[] array) {
        arrays.add(index, array);
    }

    public byte[] get(int index) {
        return (byte[]) arrays.get(index);
    }

    public byte[] getArray(int index) {
        return get(index);
    }

    public void removeArray(int index) {
        arrays.remove(index);
    }

    public int size() {
        return arrays.size();
    }

    public int count() {
        return arrays.size();
    }
}
