package com.dorlafen.global;

/**
 * A list of values addressed by position: its size, its kind (which decides how it is written as
 * text), positional reads that give SqlConstants.LOCK past the end, and the changes.
 */
public interface Sized {
    int size();

    byte getKind();

    Object asList();

    Object getOrNull(long index);

    Object replace(int index, Object value);

    void set(int index, Object value);

    void add(Object value);

    void insert(int index, Object value);

    int removeObject(Object value);

    void clear();
}
