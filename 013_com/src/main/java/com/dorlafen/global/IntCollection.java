package com.dorlafen.global;

/**
 * Row numbers or other ints held in order, addressed by position.
 */
public interface IntCollection {
    int size();

    int get(int index);

    void add(int value);

    int removeAt(int index);

    /** The bytes the collection keeps. */
    int byteSize();
}
