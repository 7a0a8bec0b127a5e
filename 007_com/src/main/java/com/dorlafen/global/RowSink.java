package com.dorlafen.global;

/** The rows of a result, each an Object[], in order. */
public interface RowSink {
    int size();

    Object get(int index);

    void add(Object row);

    Object set(int index, Object row);

    Object removeAt(int index);

    void clear();
}
