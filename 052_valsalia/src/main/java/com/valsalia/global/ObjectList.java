package com.valsalia.global;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Growable list of objects, the drivers' general list: index access, append, insert, removal and
 * search.
 */
public class ObjectList {
    private final ArrayList items;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        items = new ArrayList(Math.max(capacity, 0));
    }

    public int size() {
        return items.size();
    }

    public Object get(int index) {
        return items.get(index);
    }

    public Object elementAt(int index) {
        return items.get(index);
    }

    public void add(Object o) {
        items.add(o);
    }

    public void insert(int index, Object o) {
        items.add(index, o);
    }

    public void set(int index, Object o) {
        items.set(index, o);
    }

    public Object remove(int index) {
        return items.remove(index);
    }

    public Object removeAt(int index) {
        return items.remove(index);
    }

    /**
     * Removes the first element equal to o; true when one was removed.
     */
    public boolean remove(Object o) {
        return items.remove(o);
    }

    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    public boolean contains(Object o) {
        return items.contains(o);
    }

    public void clear() {
        items.clear();
    }

    public Object[] toArray() {
        return items.toArray();
    }

    /**
     * Copies the elements into the given array (which must be large enough) and returns it.
     */
    public Object[] toArray(Object[] target) {
        for (int i = 0; i < items.size(); i++) {
            target[i] = items.get(i);
        }
        return target;
    }

    public String toString() {
        return Arrays.toString(items.toArray());
    }
}
