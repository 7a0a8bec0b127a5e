package com.dorlafen.io;

/**
 * A value a SwappingObjectList keeps that can be swapped out to its record store: its index is
 * the stamp of its last access, isValid swaps it out (false where it already was), and getValue
 * gives it back, reading it in again where needed.
 */
public interface Indexed {
    int getIndex();

    void setIndex(int index);

    boolean isValid();

    Object getValue();
}
