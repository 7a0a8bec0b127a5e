package com.valsalia.global;

import java.util.ArrayList;

/**
 * A growable list of objects.
 */
public class ObjectList {
    private final ArrayList<Object> items;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        items = new ArrayList<>(Math.max(capacity, 0));
    }

    public void add(Object value) {
        items.add(value);
    }

    public Object get(int index) {
        return items.get(index);
    }

    public void set(int index, Object value) {
        items.set(index, value);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Position of the first element equal to value, or -1.
     */
    public int indexOf(Object value) {
        return items.indexOf(value);
    }

    public Object[] toArray() {
        return items.toArray();
    }
}
