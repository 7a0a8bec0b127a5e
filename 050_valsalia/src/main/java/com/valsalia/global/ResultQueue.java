package com.valsalia.global;

/** A sequence of values a query hands on (rows, items, listeners), read by position. */
public interface ResultQueue {
    int size();

    Object get(int index);

    void add(Object value);

    Object remove(int index);

    /** Replaces the value at index; gives the one it held. */
    Object set(int index, Object value);
}
