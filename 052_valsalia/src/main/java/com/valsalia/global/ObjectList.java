package com.valsalia.global;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Growable list of objects, the drivers' general list: index access, append, insert, removal and
 * search, with the cursor of IndexedCursorList (count follows the elements).
 */
public class ObjectList extends IndexedCursorList {
    private final ArrayList items;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int capacity) {
        items = new ArrayList(Math.max(capacity, 0));
    }

    private ObjectList(ArrayList items) {
        this.items = items;
        count = items.size();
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
        count = items.size();
    }

    public void addAll(Object[] newItems) {
        addAllFrom(newItems, 0);
    }

    public void insert(int index, Object o) {
        items.add(index, o);
        count = items.size();
    }

    public Object set(int index, Object o) {
        return items.set(index, o);
    }

    public Object remove(int index) {
        Object o = items.remove(index);
        count = items.size();
        return o;
    }

    public Object removeAt(int index) {
        return remove(index);
    }

    /**
     * Removes the first element equal to o; true when one was removed.
     */
    public boolean remove(Object o) {
        boolean removed = items.remove(o);
        count = items.size();
        return removed;
    }

    public boolean removeElement(Object o) {
        return remove(o);
    }

    public int indexOf(Object o) {
        return items.indexOf(o);
    }

    public int lastIndexOf(Object o) {
        return items.lastIndexOf(o);
    }

    public void clear() {
        items.clear();
        count = 0;
    }

    public Object clone() {
        return new ObjectList(new ArrayList(items));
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

    /** Appends the elements of a from index from on. */
    public void addAllFrom(Object[] a, int from) {
        for (int i = from; i < a.length; i++) {
            items.add(a[i]);
        }
        count = items.size();
    }

    /** Appends a value that indexOf(value, format) finds. */
    public void addIndexed(Object value, String format) {
        add(value);
    }

    /** Where the list holds a value equal to key (arrays compared element by element), or -1. */
    public int indexOf(Object key, String format) {
        return ArrayUtils.indexOf(items.toArray(), key, format);
    }
}
