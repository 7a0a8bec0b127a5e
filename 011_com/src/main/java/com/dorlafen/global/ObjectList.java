package com.dorlafen.global;

/**
 * A list of objects read and changed by position.
 */
public interface ObjectList {
    int size();

    Object get(int pos);

    Object getChecked(int pos);

    void add(Object value);

    void insert(int pos, Object value);

    void set(int pos, Object value);

    Object replace(int pos, Object value);

    Object removeAt(int pos);

    void deleteAt(int pos);

    int removeObject(Object value);

    void clear();

    Object[] toArray();
}
