package com.dorlafen.global;

/**
 * A view of part of an array.
 */
public final class ArraySlice {
    public final Object[] array;
    public final int offset;
    public final int length;

    private ArraySlice(Object[] array, int offset, int length) {
        this.array = array;
        this.offset = offset;
        this.length = length;
    }

    public static ArraySlice of(Object[] array, int offset, int length) {
        return new ArraySlice(array, offset, length);
    }

    public Object get(int i) {
        if (i < 0 || i >= length) {
            throw new IndexOutOfBoundsException(i + " of " + length);
        }
        return array[offset + i];
    }
}
