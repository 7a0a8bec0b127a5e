package com.valsalia.util;

/**
 * Growable list of byte arrays.
 */
public class ByteArrayList {
    private final java.util.ArrayList<byte[]> list;

    public ByteArrayList(int capacity) {
        list = new java.util.ArrayList<>(Math.max(0, capacity));
    }

    public void add(byte[] bytes) {
        list.add(bytes);
    }

    public byte[] get(int index) {
        return list.get(index);
    }

    public int size() {
        return list.size();
    }
}
