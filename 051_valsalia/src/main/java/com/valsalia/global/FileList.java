package com.valsalia.global;

import java.util.ArrayList;

/**
 * Growable list of objects in insertion order.
 */
public class FileList extends CountedList {

    private final ArrayList<Object> items;

    public FileList() {
        this(10);
    }

    public FileList(int initialCapacity) {
        items = new ArrayList<Object>(initialCapacity);
    }

    public void add(Object o) {
        items.add(o);
        size = items.size();
    }

    /** Puts o at index, moving the elements from there one place on. */
    public void insert(int index, Object o) {
        items.add(index, o);
        size = items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    public boolean contains(Object o) {
        return items.contains(o);
    }

    /** Removes the first element equal to o; true when one was there. */
    public boolean remove(Object o) {
        boolean removed = items.remove(o);
        size = items.size();
        return removed;
    }

    public void clear() {
        items.clear();
        size = 0;
    }
}
