package com.dorlafen.global;

/**
 * A collection of objects: the drivers' lists.
 */
public interface ObjectCollection {
    int getSize();

    Object[] toArray();

    void add(Object x);

    boolean contains(Object x);

    /** A copy of the collection whose elements are copies too. */
    Object deepCopy();
}
